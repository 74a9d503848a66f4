// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.bill.BillUnifyService, written from the project's callers.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.util.Tuple;

/** Bill operations started from a bill list run on the list's bill form; the user's own attendance files. */
public final class BillUnifyService {
    /** Operations a bill list hands to its bill form, with the text shown when they succeed. */
    private static final Map<String, String> BILL_OPS = new HashMap<>();

    static {
        BILL_OPS.put("submit", ResManager.loadKDString("提交成功。", "BillUnifyService_0", "wtc-wtbs-business"));
        BILL_OPS.put("unsubmit", ResManager.loadKDString("撤销成功。", "BillUnifyService_1", "wtc-wtbs-business"));
        BILL_OPS.put("delete", ResManager.loadKDString("删除成功。", "BillUnifyService_2", "wtc-wtbs-business"));
        BILL_OPS.put("discard", ResManager.loadKDString("废弃成功。", "BillUnifyService_3", "wtc-wtbs-business"));
        BILL_OPS.put("audit", ResManager.loadKDString("审核成功。", "BillUnifyService_4", "wtc-wtbs-business"));
        BILL_OPS.put("unaudit", ResManager.loadKDString("反审核成功。", "BillUnifyService_5", "wtc-wtbs-business"));
    }

    private BillUnifyService() {
    }

    /**
     * A bill operation (submit, unsubmit, delete, discard, audit, unaudit) clicked on a bill list runs on the
     * selected bills of the list's bill form: (true, its result). Other operations are left to the list: (false, null).
     */
    public static Tuple<Boolean, OperationResult> opTargetBillForm(BeforeDoOperationEventArgs args, ListView listView,
                                                                   OperateOption option) {
        if (!(args.getSource() instanceof FormOperate)) {
            return Tuple.of(Boolean.FALSE, null);
        }
        FormOperate operate = (FormOperate) args.getSource();
        String opKey = operate.getOperateKey();
        if (!BILL_OPS.containsKey(opKey) && !BILL_OPS.containsKey(operate.getType())) {
            return Tuple.of(Boolean.FALSE, null);
        }
        ListShowParameter parameter = (ListShowParameter) listView.getFormShowParameter();
        String billFormId = parameter.getBillFormId() != null ? parameter.getBillFormId() : listView.getEntityId();
        ListSelectedRowCollection selected = args.getListSelectedData() != null ? args.getListSelectedData() : listView.getSelectedRows();
        Object[] pks = selected == null ? new Object[0] : Arrays.stream(selected.getPrimaryKeyValues()).distinct().toArray();
        if (pks.length == 0) {
            String message = ResManager.loadKDString("请选择要执行的数据。", "BillUnifyService_6", "wtc-wtbs-business");
            return Tuple.of(Boolean.TRUE, new OperationResult(new ValidateResultCollection(), new ArrayList<>(), message,
                    new InteractionContext(new HashMap<>())));
        }
        DynamicObject[] bills = new HRBaseServiceHelper(billFormId).loadDynamicObjectArray(pks);
        OperateOption opt = option != null ? option : operate.getOption();
        return Tuple.of(Boolean.TRUE, OperationServiceHelper.executeOperate(opKey, billFormId, bills, opt));
    }

    /** The text shown after a bill operation succeeded, null for other operations. */
    public static String getOpSuccessTip(String billFormId, String opKey) {
        return BILL_OPS.get(opKey);
    }

    /**
     * The current versions of the user's (= attendance person's) usable attendance files, oldest first; the
     * last is the one a self-service bill starts with.
     */
    public static List<Long> getCurrUserAttFileTop1Ver(Long userId, String appId, String entityId, String propKey) {
        DynamicObject[] files = BillCommonService.queryValidAttFiles(userId, true, "id", "bsed,id");
        return Arrays.stream(files).map(file -> file.getLong("id")).collect(Collectors.toList());
    }
}

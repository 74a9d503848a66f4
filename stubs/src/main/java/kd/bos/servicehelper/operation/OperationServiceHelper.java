// Stand-in for Kingdee Cosmic kd.bos.servicehelper.operation.OperationServiceHelper: the operation host.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.operate.interaction.InteractionContext;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.ValidateContext;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.exception.KDException;
import kd.bos.mvc.FormMeta;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtbs.business.history.service.WTCCommonHisService;

public final class OperationServiceHelper {

    private OperationServiceHelper() {
    }

    /**
     * Runs operation {@code operationKey} of form/entity {@code entityNumber} (metadata/<id>.json, "form.operations"):
     * the validators the operation's metadata names ("validators") and those op plug-ins add in onAddValidators,
     * then in one transaction beginOperationTransaction and the save (type save/submit/unsubmit/discard; hissave: the history
     * save of a non-time-sliced history entity) or delete (type delete) of the entities that passed, each through its
     * own entity type (validators may swap them). A bill (an entity with billstatus) saved new is A with the code
     * rule's billno; submit makes it B, unsubmit A again, discard F. The option's variables come back in the result's
     * interaction context.
     */
    public static OperationResult executeOperate(String operationKey, String entityNumber, DynamicObject[] dataEntities,
            OperateOption option) {
        OperateOption opt = option == null ? OperateOption.create() : option;
        JSONObject operation = FormMeta.of(entityNumber).getOperation(operationKey);
        String type = operation == null ? operationKey : operation.getString("type");
        List<HRDataBaseOp> plugins = new ArrayList<>();
        if (operation != null && operation.getJSONArray("plugins") != null) {
            for (String className : operation.getJSONArray("plugins").toJavaList(String.class)) {
                HRDataBaseOp plugin = (HRDataBaseOp) newInstance(className);
                plugin.setOption(opt);
                plugins.add(plugin);
            }
        }
        ExtendedDataEntitySet entitySet = new ExtendedDataEntitySet();
        List<ExtendedDataEntity> rows = new ArrayList<>();
        DynamicObject[] entities = dataEntities == null ? new DynamicObject[0] : dataEntities;
        for (int i = 0; i < entities.length; i++) {
            rows.add(new ExtendedDataEntity(entities[i], i, 0));
        }
        entitySet.getExtDataEntityMap().put(entityNumber, rows);

        AddValidatorsEventArgs validatorArgs = new AddValidatorsEventArgs();
        if (operation != null && operation.getJSONArray("validators") != null) {
            operation.getJSONArray("validators").toJavaList(String.class)
                    .forEach(className -> validatorArgs.addValidator((HRDataBaseValidator) newInstance(className)));
        }
        // onAddValidators is raised here and beginOperationTransaction below, and this stub raises
        // no other plug-in event. The platform also raises events such as onPreparePropertys,
        // beforeExecuteOperationTransaction, endOperationTransaction and
        // afterExecuteOperationTransaction around the operation.
        plugins.forEach(plugin -> plugin.onAddValidators(validatorArgs));
        ValidateContext context = new ValidateContext(operation == null ? new HashMap<>() : operation);
        for (HRDataBaseValidator validator : validatorArgs.getValidators()) {
            validator.initialize(entityNumber, operationKey, opt, entitySet, context);
            validator.validate();
        }
        ValidateResultCollection errors = context.getValidateResults();
        DynamicObject[] passed = entitySet.getExtDataEntityMap().get(entityNumber).stream()
                .filter(row -> !errors.hasError(row)).map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);

        List<Object> successPkIds = new ArrayList<>();
        String message = null;
        if (passed.length > 0 || errors.isSuccess()) {
            TXHandle tx = TX.required();
            try {
                BeginOperationTransactionArgs args = new BeginOperationTransactionArgs();
                // Plug-ins get an empty BeginOperationTransactionArgs here, with no data entities
                // in it. They only see entities through their own validators, as
                // RosterTableImportOp does.
                plugins.forEach(plugin -> plugin.beginOperationTransaction(args));
                if ("save".equals(type) || "submit".equals(type) || "unsubmit".equals(type) || "discard".equals(type)
                        || "hissave".equals(type)) {
                    Arrays.stream(passed).forEach(entity -> billState(entity, type));
                    store(passed, false, "hissave".equals(type));
                } else if ("delete".equals(type)) {
                    store(passed, true, false);
                }
                Arrays.stream(passed).map(DynamicObject::getPkValue).forEach(successPkIds::add);
            } catch (RuntimeException ex) {
                tx.markRollback();
                if (!(ex instanceof KDException)) {
                    throw ex;
                }
                message = ex.getMessage();
                successPkIds.clear();
            } finally {
                tx.close();
            }
        }
        return new OperationResult(errors, successPkIds, message, new InteractionContext(new HashMap<>(opt.getVariables())));
    }

    private static void billState(DynamicObject bill, String type) {
        Map<String, ?> props = bill.getDataEntityType().getProperties();
        if (!props.containsKey("billstatus")) {
            return;
        }
        if (StringUtils.isEmpty(bill.getString("billstatus"))) {
            bill.set("billstatus", "A");
        }
        if (props.containsKey("billno") && StringUtils.isEmpty(bill.getString("billno"))) {
            bill.set("billno", CodeRuleServiceHelper.getNumber(bill.getDataEntityType().getName(), bill, null));
        }
        if ("submit".equals(type)) {
            bill.set("billstatus", "B");
        } else if ("unsubmit".equals(type)) {
            bill.set("billstatus", "A");
        } else if ("discard".equals(type)) {
            bill.set("billstatus", "F");
        }
    }

    // saves or deletes the entities, each through the service of its own entity
    private static void store(DynamicObject[] entities, boolean delete, boolean history) {
        Map<String, List<DynamicObject>> byEntity = new LinkedHashMap<>();
        for (DynamicObject entity : entities) {
            byEntity.computeIfAbsent(entity.getDynamicObjectType().getName(), k -> new ArrayList<>()).add(entity);
        }
        byEntity.forEach((name, list) -> {
            HRBaseServiceHelper helper = new HRBaseServiceHelper(name);
            if (delete) {
                helper.delete(list.stream().map(DynamicObject::getPkValue).toArray());
            } else if (history) {
                WTCCommonHisService.saveNotTimeHisModelData(list.toArray(new DynamicObject[0]), name);
            } else {
                helper.save(list.toArray(new DynamicObject[0]));
            }
        });
    }

    private static Object newInstance(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("cannot create " + className, ex);
        }
    }
}

/*
 * Backs a bill list view. Operations on selected bills are first handed to BillUnifyService, and
 * any that it handles are cancelled here. A query-date filter is redirected onto the entry date
 * field, and the list is sorted newest first. For each page, the shift records behind the
 * before/after shift ids are loaded once in beforePackageData; packageData then reads that map to
 * render the two shift-time columns. On search, a date range in the common filter is checked
 * against the shift system parameter range, and discard gets a confirmation naming how many bills
 * are selected.
 */
package kd.wtc.wts.formplugin.web.swshift;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilter.QFilterNest;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
import kd.wtc.wtbs.common.enums.BillSystemParamConfigEnum;
import kd.wtc.wtbs.common.model.bill.BillSystemParamRange;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.formplugin.util.WTCBillViewUtils;
import kd.wtc.wts.business.web.swshift.SwShiftBillDataService;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * 班次调整申请列表插件
 *
 */
public class SwShiftBillList extends HRCoreBaseBillList {
    private static final Log LOG = LogFactory.getLog(SwShiftBillList.class);

    /**
     * 查询时间字段
     */
    private static final String QUERY_DATE_FIELD = "swshiftquerydate";

    /**
     * 班次关联数据
     */
    private Map<Long, DynamicObject> shiftDyMap =  Maps.newHashMap();

    /**
     * Runs the base option setup first, then handleOpInit adds the discard confirmation on top of
     * it.
     */
    @Override
    public void initOperateOption(InitOperateOptionEventArgs args) {
        super.initOperateOption(args);
        handleOpInit(args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        ListShowParameter listShowParameter = (ListShowParameter) getView().getFormShowParameter();
        FormOperate formOperate = (FormOperate) args.getSource();
        // A true key means BillUnifyService has already run the operation against the target bill
        // form, with the result in the value; a false key leaves the operation to run normally on
        // the list.
        Tuple<Boolean, OperationResult> booleanOperationResultTuple = BillUnifyService.opTargetBillForm(args, (ListView) getView(), null);
        if (booleanOperationResultTuple.getKey()) {
            OperationResult operationResult = booleanOperationResultTuple.getValue();
            if (operationResult != null) {
                if (operationResult.isSuccess()) {
                    // The tip is looked up by bill form id and operate key; if none is configured,
                    // a successful operation shows nothing and the list is not refreshed.
                    String opSuccessTip = BillUnifyService.getOpSuccessTip(listShowParameter.getBillFormId(), formOperate.getOperateKey());
                    if (HRStringUtils.isNotEmpty(opSuccessTip)) {
                        getView().showSuccessNotification(opSuccessTip);
                        getView().invokeOperation("refresh");
                    }
                } else {
                    getView().showOperationResult(operationResult);
                }
            }
            // Cancelled whenever the operation was handled, including when the result is null, so
            // the list does not run it a second time.
            args.setCancel(true);
        }

    }

    @Override
    public void setFilter(SetFilterEvent evt) {
        super.setFilter(evt);
        // The date filter is rewritten before the sort order is set; the order puts the newest
        // created, then newest modified bills first, and entry rows in sequence.
        setQueryDate(evt);
        //排序
        evt.setOrderBy("createtime desc,modifytime desc,entryentity.seq");
    }

    /**
     * Mutates the event's filters in place so conditions on the query-date field test
     * entryentity.swdate, which makes a bill match when one of its entry dates matches. A
     * top-level filter on the field is renamed whatever its value is, while a nested one is
     * renamed only when its value is a Date.
     */
    private void setQueryDate(SetFilterEvent evt) {
        List<QFilter> qFilters = evt.getQFilters();
        for (QFilter qFilter : qFilters) {
            if (QUERY_DATE_FIELD.equals(qFilter.getProperty())) {
                qFilter.__setProperty("entryentity.swdate");
            }
            List<QFilterNest> nests = qFilter.getNests(true);
            for (QFilterNest nest : nests) {
                if (!QUERY_DATE_FIELD.equals(nest.getFilter().getProperty())) {
                    continue;
                }
                if (nest.getFilter().getValue() instanceof Date) {
                    nest.getFilter().__setProperty("entryentity.swdate");
                }
            }
        }

    }

    @Override
    public void beforePackageData(BeforePackageDataEvent evt) {
        super.beforePackageData(evt);
        //班次查询
        List<Long> shiftIds = Lists.newArrayListWithCapacity(evt.getPageData().size() * 2);
        for (DynamicObject pageDatum : evt.getPageData()) {
            long beforeShiftId = pageDatum.getLong("beforeshift_id");
            long afterShiftId = pageDatum.getLong("aftershift_id");
            shiftIds.add(beforeShiftId);
            shiftIds.add(afterShiftId);
        }
        // Replaces the map for each page, so packageData only finds shifts for rows of the page
        // just prepared.
        shiftDyMap = SwShiftBillDataService.getInstance().queryShiftDyMap(shiftIds);
    }

    @Override
    public void packageData(PackageDataEvent evt) {
        super.packageData(evt);
        // Only column cells are formatted; other sources are left as the base class set them.
        if (evt.getSource() instanceof AbstractColumnDesc) {
            AbstractColumnDesc columnDesc = (AbstractColumnDesc) evt.getSource();
            if ("beforeshifttime".equals(columnDesc.getFieldKey())) {
                long beforeShiftId = evt.getRowData().getLong("beforeshift_id");
                DynamicObject shiftDy = shiftDyMap.get(beforeShiftId);
                // A shift id that is absent from the loaded map renders as an empty cell, not as
                // an error.
                if (shiftDy == null) {
                    evt.setFormatValue("");
                } else {
                    evt.setFormatValue(getShiftTime(shiftDy));
                }
            } else if ("aftershifttime".equals(columnDesc.getFieldKey())) {
                long afterShiftId = evt.getRowData().getLong("aftershift_id");
                DynamicObject shiftDy = shiftDyMap.get(afterShiftId);
                if (shiftDy == null) {
                    evt.setFormatValue("");
                } else {
                    evt.setFormatValue(getShiftTime(shiftDy));
                }
            }
        }
    }

    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
        Map<String, List<Object>> currentCommonFilter = args.getCurrentCommonFilter();
        // A search without a common filter only logs a line and skips the date-range check.
        if (WTCCollections.isEmpty(currentCommonFilter)) {
            LOG.info("filterContainerAfterSearchClick.no.commonFilter");
            return;
        }
        List<Object> fieldNameList = currentCommonFilter.get("FieldName");
        if (fieldNameList == null) {
            return;
        }
        // The range check runs once for each occurrence of the query-date field name in the list.
        for (Object fieldName : fieldNameList) {
            // 调班日期字段过滤
            if (QUERY_DATE_FIELD.equals(fieldName)) {
                handleBTDateFilter(args, currentCommonFilter);
            }
        }
    }

    private void handleOpInit(InitOperateOptionEventArgs args) {
        if (args.getSource() instanceof FormOperate) {
            FormOperate formOperate = (FormOperate) args.getSource();
            if ("discard".equals(formOperate.getOperateKey())) {
                ListSelectedRowCollection selectedRows = this.getSelectedRows();
                // Counts distinct Long primary keys, so several selected rows of one bill count
                // once; for example, keys 5, 5 and 7 give 2. Non-Long keys are dropped, and a null
                // selection gives 0.
                long billCount = selectedRows == null ? 0 : selectedRows.stream()
                        .map(ListSelectedRow::getPrimaryKeyValue)
                        .filter(pkId -> pkId instanceof Long)
                        .distinct()
                        .count();

                formOperate.setConfirmMessage(String.format(ResManager.loadKDString(
                        "废弃选中的%s条记录后将无法恢复\r\n确定要废弃该记录吗？",
                        "SwShiftBillList_0", "wtc-wts-formplugin", new Object[0]), billCount));
                // Marks the operation so that it is treated as already confirmed once the user
                // accepts the message.
                formOperate.getOption().setVariableValue("op_afterconfirm", "true");
            }
        }
    }

    /**
     * 处理 调班日期字段 过滤
     *
     * @param args                  -
     * @param currentCommonFilter   -
     */
    private void handleBTDateFilter(FilterContainerSearchClickArgs args, Map<String, List<Object>> currentCommonFilter) {
        Date startDate = null, endDate = null;
        // The start date comes from the first filter on the query-date field. The end date comes
        // from the last of that filter's nested filters; either stays null if nothing matches.
        List<QFilter> qFilters = args.getFilterModel().getFilterObject().getFilterResult().getQFilters();
        for (QFilter qFilter : qFilters) {
            if (!StringUtils.equals(QUERY_DATE_FIELD, qFilter.getProperty())) {
                continue;
            }
            startDate = (Date) qFilter.getValue();
            for (QFilterNest nest : qFilter.getNests(true)) {
                endDate = (Date) nest.getFilter().getValue();
            }
            break;
        }

        List<Object> values = currentCommonFilter.get("Value");
        // The check runs only when more than one value was submitted, and it is skipped if no
        // shift parameter range is configured.
        if (values != null && values.size() > 1) {
            BillSystemParamRange range = SystemParamQueryUtil.getBillSystemParamRange(BillSystemParamConfigEnum.SHIFT);
            if(Objects.nonNull(range)) {
                Tuple<Boolean, String> result = WTCBillViewUtils.dateCheckSuccess(range, startDate, endDate);
                if (!result.getKey()) {
                    getView().showTipNotification(result.getValue());
                    // On a failed check the submitted values are replaced with the single code
                    // "63" after the tip is shown.
                    values.clear();
                    values.add("63");
                }
            }
        }
    }

    /**
     * Builds "start-end" from the shiftstart and shiftend seconds, each formatted with the "h:m"
     * pattern; a bracketed end-day label is appended only for next-day shifts.
     */
    private String getShiftTime(DynamicObject shiftDy) {
        String shiftTimeDesc = "%1$s-%2$s%3$s";
        int startTime = shiftDy.getInt("shiftstart");
        int endTime = shiftDy.getInt("shiftend");
        String endDayDesc = "";
        String refEndDay = shiftDy.getString("referenceendday");
        // For a next-day shift, the suffix text is the combo item that matches the stored code of
        // the referenceendday property, placed in the bracket format.
        if (RefDateType.NEXTDAY.code.equals(refEndDay)) {
            ComboProp endDayProp = (ComboProp) shiftDy.getDataEntityType().getProperties().get("referenceendday");
            endDayDesc = String.format(WTCBaseKDString.bracket(), endDayProp.getItemByName(refEndDay));
        }
        return String.format(shiftTimeDesc,
                WTCDateUtils.secondToTime(startTime, "h:m"),
                WTCDateUtils.secondToTime(endTime, "h:m"),
                endDayDesc
        );
    }
}

/*
 * Validates shift-swap application bills against a caller-chosen list of check items. Each item in
 * SwShiftValidateEnum carries a code and a lambda that calls one method of the shared INS bean.
 * validate runs the items in list order against one SwShiftBillContext, and each check returns
 * SwValidateMsgVo entries tagged with its code. The checks read entry fields such as swdate,
 * fromattfilebo, todate and toattfilebo, and look up base settings, file versions, rosters and
 * shifts through the context. The context is shared state: fillBillEntryInfo runs before the first
 * check, and in non-interrupting runs each check's messages are appended to the context's message
 * list. validateShiftOverLap reads that list to skip failed bills, so items placed before
 * SHIFT_OVERLAP change what it checks. Submit-time checks go through BillBaseStateLessService, and
 * overlap checks go through RosterValidateService after the rosters a bill would create are built.
 */
package kd.wtc.wts.business.web.swshift;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.swshift.model.SwShiftBillContext;
import kd.wtc.wts.business.web.swshift.model.SwValidateMsgVo;
import kd.wtc.wts.common.constants.swshift.SwShiftBillKDString;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.RosterValidateResult;
import kd.wtc.wts.common.model.roster.ShiftInfoVo;

/**
 * 调班申请单校验服务
 */
public class SwShiftBillValidateService {

    /**
     * Logger used for the parameter trace in validate, for the error logged before rethrowing, and
     * for the note written when the submit-time check cannot find the initiator's file.
     */
    private static final Log LOG = LogFactory.getLog(SwShiftBillValidateService.class);

    /**
     * Bean instance taken from the application context when the class loads. The enum lambdas call
     * their checks on it, so every item runs on this one instance, and getInstance hands out the
     * same object.
     */
    private static final SwShiftBillValidateService INS = WTCAppContextHelper.getBean(SwShiftBillValidateService.class);
    /**
     * For each submit-time kind (earliest advance, latest advance, after-the-fact), holds the
     * names of the base-setting fields for its on/off flag, its offset and its unit. The whole map
     * is passed to checkAdvanceAfter. It is filled only in the static block below, and each inner
     * map is immutable.
     */
    private static final Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> SW_ADVANCE_MAP = Maps.newHashMapWithExpectedSize(3);
    /**
     * 仅由提交时间校验内部产生的校验项
     */
    private static final Set<SwShiftValidateEnum> SINGLE_VALIDATE_ENUM_SET;
    /**
     * 通用校验项（不含提交时间子项）
     */
    public static final List<SwShiftValidateEnum> COMMON_VALIDATE_ENUM;
    static {
        SW_ADVANCE_MAP.put(BillAdvanceAfterEnum.ADVANCE, ImmutableMap.of(BillAdvanceAfterFieldEnum.CTRL, "isahead", BillAdvanceAfterFieldEnum.OFFSET, "maxaheadtime", BillAdvanceAfterFieldEnum.UNIT, "aheadperiod"));
        SW_ADVANCE_MAP.put(BillAdvanceAfterEnum.MAX_ADVANCE, ImmutableMap.of(BillAdvanceAfterFieldEnum.CTRL, "isaheadmax", BillAdvanceAfterFieldEnum.OFFSET, "aheadmaxval", BillAdvanceAfterFieldEnum.UNIT, "aheadmaxunit"));
        SW_ADVANCE_MAP.put(BillAdvanceAfterEnum.AFTER, ImmutableMap.of(BillAdvanceAfterFieldEnum.CTRL, "isrepair", BillAdvanceAfterFieldEnum.OFFSET, "maxrepairtime", BillAdvanceAfterFieldEnum.UNIT, "repairperiod"));
        // The sub-codes 801, 802 and 803 have no validator of their own. They only label the
        // messages that validatePreOrRepairSubmit produces while running as PRE_AFTER_SUBMIT.
        SINGLE_VALIDATE_ENUM_SET = Sets.newHashSet(SwShiftValidateEnum.EARLIEST_PRE_SUBMIT,
                SwShiftValidateEnum.LATEST_PRE_SUBMIT, SwShiftValidateEnum.REPAIR_SUBMIT);
        // Holds every enum item except those three sub-codes, in declaration order. Each element
        // of this read-only list therefore has a non-null validator and can be passed straight to
        // validate.
        COMMON_VALIDATE_ENUM = Collections.unmodifiableList(Arrays.stream(SwShiftValidateEnum.values())
                .filter(em -> !SINGLE_VALIDATE_ENUM_SET.contains(em)).collect(Collectors.toList()));
    }

    /**
     * Returns the bean captured in INS, not a new object, so callers share the same instance the
     * enum lambdas use.
     */
    public static SwShiftBillValidateService getInstance() {
        return INS;
    }

    /**
     * 校验项枚举
     */
    public enum SwShiftValidateEnum {
        /**
         * 数据完整性校验
         */
        DATA_COMPLETE("10", context -> INS.validateDataComplete(context)),
        /**
         * 匹配基础设置
         */
        MATCH_BASESET("20", context -> INS.validateConfig(context)),
        /**
         * 调班类型匹配基础设置
         */
        MATCH_SW_SHIFT_TYPE("30", context -> INS.validateSwShiftType(context)),
        /**
         * 档案 - 发起人
         */
        FROM_FILE("40", context -> INS.validateAttFile(context, true)),
        /**
         * 档案 - 交换人
         */
        TO_FILE("50", context -> INS.validateAttFile(context, false)),
        /**
         * 重复调班校验
         */
        REPEAT_BILL("60", context -> INS.validateRepeat(context)),
        /**
         * 排班数据校验
         */
        ROSTER_DATA("70", context -> INS.validateRosterData(context)),
        /**
         * 交换班提交时间校验
         */
        PRE_AFTER_SUBMIT("80", context -> INS.validatePreOrRepairSubmit(context)),
        /**
         * 最早提交时间
         */
        EARLIEST_PRE_SUBMIT("801", null),
        /**
         * 最晚提交时间
         */
        LATEST_PRE_SUBMIT("802", null),
        /**
         * 补提交时间
         */
        REPAIR_SUBMIT("803", null),
        /**
         * 允许调整的排班类型
         */
        ALLOWROSTERTYPE("90", context -> INS.validateAllowRosterType(context)),
        /**
         * 排班计划锁定
         */
        PLAN_ROSTER_COMPLETE("100", context -> INS.validateRosterPlanComplete(context)),
        /**
         * 排班锁定
         */
        ROSTER_LOCK("110", context -> INS.validateRosterLock(context)),
        /**
         * 是否同一个行政组织
         */
        SAME_ADMINORG("120", context -> INS.validateAffiliationAdminOrg(context)),
        /**
         * 调入班次是否生效
         */
        SHIFT_EFFECTIVE("130", context -> INS.validateShiftEffective(context)),
        /**
         * 调入班次是否有使用权限
         */
        SHIFT_USE_RIGHT("140", context -> INS.validateShiftRight(context)),
        /**
         * 其他日期类型管控设置
         */
        ALLOW_DATETYPE_ADJ("150", context -> INS.validateAllowAdjDateType(context)),
        /**
         * 法定节假日例外
         */
        HOLIDAY_EX("160", context -> INS.validateHoliday(context)),
        /**
         * 事由必填校验
         */
        REASON_MUST("170", context -> INS.validateReasonMust(context)),
        /**
         * 调班后班次重叠校验
         */
        SHIFT_OVERLAP("180", context -> INS.validateShiftOverLap(context)),
        /**
         * 附件必填校验
         */
        ATTACH_MUST("190", context -> INS.validateAttachmentMust(context));

        /**
         * Code stored on every message this item produces, such as 10 for data completeness. The
         * submit-time sub-items use three-digit codes that start with 80, the code of their parent
         * item.
         */
        private final String validateType;
        /**
         * Check run by validateInTypes. It is null for the three submit-time sub-items, which is
         * why COMMON_VALIDATE_ENUM leaves them out.
         */
        private final SwShiftBillValidate swShiftBillValidate;

        SwShiftValidateEnum(String validateType, SwShiftBillValidate swShiftBillValidate) {
            this.validateType = validateType;
            this.swShiftBillValidate = swShiftBillValidate;
        }

        /**
         * Returns the code that the checks pass to getFailMsgVo or SwValidateMsgVo.of, so callers
         * can tell which item raised a message.
         */
        public String getValidateType() {
            return validateType;
        }
    }

    /**
     * 校验项接口
     */
    public interface SwShiftBillValidate {
        /**
         * One check: reads the shared context and returns its failure messages, or an empty list
         * when nothing fails. validateInTypes calls isEmpty and addAll on the result, so it must
         * not be null.
         */
        List<SwValidateMsgVo> valdiate(SwShiftBillContext swShiftBillContext);
    }

    /**
     * 交换班校验
     *
     * @param swShiftBillContext 申请单数据
     * @param validateEnums      待校验枚举
     * @param isInterrupt        是否中断校验
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validate(SwShiftBillContext swShiftBillContext, final List<SwShiftValidateEnum> validateEnums, boolean isInterrupt) {
        // The trace lists only bill primary keys, the chosen items and the interrupt flag. It is
        // built only when info logging is on, because it streams over every bill.
        if (LOG.isInfoEnabled()) {
            LOG.info("SwShiftBillValidateService.validate.params:{},{},{}", swShiftBillContext.getBillDys().stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()), validateEnums, isInterrupt);
        }
        try {
            return validateInTypes(swShiftBillContext, validateEnums, isInterrupt);
        } catch (Exception ex) {
            LOG.error("SwShiftBillValidateService.validate.error", ex);
            throw new KDBizException(ex.getMessage());
        }
    }

    /**
     * 传入的校验项枚举校验
     *
     * @param swShiftBillContext 申请单数据
     * @param validateEnums      待校验枚举
     * @param isInterrupt        是否中断校验
     * @return 校验结果
     */
    private List<SwValidateMsgVo> validateInTypes(SwShiftBillContext swShiftBillContext, final List<SwShiftValidateEnum> validateEnums, boolean isInterrupt) {
        // With no bills there is nothing to check. This early return also skips fillBillEntryInfo.
        if (swShiftBillContext.getBillDys().isEmpty()) {
            return new ArrayList<>(0);
        }
        // Called once before the loop, so every check in this run sees the same filled entry data.
        swShiftBillContext.fillBillEntryInfo();
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        // Items run in list order. Order matters because later checks, SHIFT_OVERLAP in
        // particular, read the messages that earlier items left in the context.
        for (SwShiftValidateEnum validateEnum : validateEnums) {
            List<SwValidateMsgVo> currFailMsgs = validateEnum.swShiftBillValidate.valdiate(swShiftBillContext);
            // With isInterrupt, the first item that yields any message ends the run, and only that
            // item's messages are returned. Every earlier item produced none. The returned
            // messages are not appended to the context's list.
            if (!currFailMsgs.isEmpty() && isInterrupt) {
                return currFailMsgs;
            }
            failMsgs.addAll(currFailMsgs);
            // Messages go into the context as well as the result, so checks later in the list can
            // see which bills have already failed.
            swShiftBillContext.getSwValidateMsgVos().addAll(currFailMsgs);
        }
        return failMsgs;
    }

    /**
     * 调班后班次重叠校验
     *
     * @param context 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateShiftOverLap(SwShiftBillContext context) {
        // Ids of bills that earlier checks in this run already failed. Bill-level and entry-level
        // messages both carry a bill id, so any earlier failure removes the whole bill from the
        // overlap check.
        Set<Long> alreadyFailBillIdSet = context.getSwValidateMsgVos().stream().map(SwValidateMsgVo::getBillId).collect(Collectors.toSet());
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        Map<Long, List<DynamicObject>> groupByBillMap = context.getGroupByBillMap();
        Map<Long, DynamicObject> billDyMap = context.getBillDyMap();

        // Existing rosters to compare against: every roster array for every file and date the
        // context holds, flattened, with empty slots and shift-less rosters dropped.
        DynamicObject[] existRosterDys = context.getFileRosterDyMap().values().stream().flatMap(map -> map.values().stream()).flatMap(Arrays::stream)
                .filter(Objects::nonNull).filter(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "shift") != 0L).toArray(DynamicObject[]::new);

        // Shift history for every shift id known to the context. It is fetched once before the
        // loop and shared by all bills.
        List<ShiftInfoVo> shiftInfoVos = RosterDataService.getInstance().queryShiftHisInfoByBoId(context.getShiftDyMap().keySet());

        List<FailMsgVo> failList = new ArrayList<>(0);
        for (Map.Entry<Long, List<DynamicObject>> billEntry : groupByBillMap.entrySet()) {
            // Skips bills with an earlier failure and bill ids that have no bill object in the
            // context. Their entries get no overlap results from this loop.
            if (alreadyFailBillIdSet.contains(billEntry.getKey()) || !billDyMap.containsKey(billEntry.getKey())) {
                continue;
            }

            if (shiftInfoVos == null) {
                shiftInfoVos = RosterDataService.getInstance().queryShiftHisInfoByBoId(context.getShiftDyMap().keySet());
            }

            // 校验前主动构造将要插入的新排班
            List<DynamicObject> detailDys = new ArrayList<>(billEntry.getValue().size() * 2);
            // Detail rows for all entries of one bill are collected first, so one genRosterDys
            // call and one overlap check cover the whole bill. The starting capacity of two per
            // entry is only a size hint.
            for (DynamicObject billEntryDy : billEntry.getValue()) {
                detailDys.addAll(SwShiftBillService.getInstance().genDetailDys(billDyMap.get(billEntry.getKey()), billEntryDy, null));
            }

            // The rosters the bill would create go in as the success list. validShiftOverLap
            // compares them with the existing rosters and the shift history and fills the fail
            // list, which is gathered across all checked bills.
            List<DynamicObject> rosterDys = SwShiftBillService.getInstance().genRosterDys(context, detailDys);
            RosterValidateResult rosterValidateResult = new RosterValidateResult();
            rosterValidateResult.setSuccessList(rosterDys);
            RosterValidateService.getInstance().validShiftOverLap(rosterValidateResult, existRosterDys, new ArrayList<>(0), shiftInfoVos);
            failList.addAll(rosterValidateResult.getFailList());
        }

        if (!failList.isEmpty()) {
            // Groups failures by file id and roster date joined with an underscore, so each entry
            // side can find its own. For file 1001 the key is 1001_ followed by the date text. It
            // only matches when getRosterDate renders the date in the yyyy-MM-dd form that
            // addShiftOverLapMsg builds.
            Map<String, List<FailMsgVo>> failMsgMap = failList.stream()
                    .collect(Collectors.groupingBy(msg -> msg.getAttFileBaseBoId() + "_" + msg.getRosterDate()));

            // Matches every entry in the context, not only entries of the bills checked above.
            // Each of an entry's two sides is looked up separately, so one entry can receive
            // messages for both people.
            for (DynamicObject billEntryDy : context.getBillEntryDys()) {
                // 发起人
                Date swDate = billEntryDy.getDate("swdate");
                long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
                addShiftOverLapMsg(failMsgs, failMsgMap, billEntryDy, swDate, fromFileBoId);
                // 交换人
                Date toDate = billEntryDy.getDate("todate");
                long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
                addShiftOverLapMsg(failMsgs, failMsgMap, billEntryDy, toDate, toFileBoId);
            }
        }

        return failMsgs;
    }

    /**
     * Despite its parameter names, serves both the initiator and the exchange side. A side with no
     * date or a file id of 0 is ignored. Each failure stored under the side's key becomes one
     * SHIFT_OVERLAP message on the entry, so two failures for the same person and day give two
     * messages.
     */
    private void addShiftOverLapMsg(List<SwValidateMsgVo> failMsgs, Map<String, List<FailMsgVo>> failMsgMap, DynamicObject billEntryDy, Date toDate, long toFileBoId) {
        if (toDate != null && toFileBoId != 0) {
            List<FailMsgVo> failMsgVos = failMsgMap.get(toFileBoId + "_" + WTCDateUtils.date2Str(toDate, "yyyy-MM-dd"));
            if (failMsgVos != null) {
                for (FailMsgVo failMsgVo : failMsgVos) {
                    failMsgs.add(this.getFailMsgVo(billEntryDy, failMsgVo.getFailMsg(), SwShiftValidateEnum.SHIFT_OVERLAP.getValidateType()));
                }
            }
        }
    }

    /**
     * 数据完整性校验
     *
     * @param context 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateDataComplete(SwShiftBillContext context) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        // Every entry is checked for all its missing fields at once. One entry can therefore
        // produce several messages, each naming one field by its display label.
        for (DynamicObject billEntryDy : context.getBillEntryDys()) {
            // 调前日期
            Date swDate = billEntryDy.getDate("swdate");
            if (swDate == null) {
                addEmptyFieldTip(failMsgs, billEntryDy, "swdate");
            }
            // 调前排班类型
            String fromRosterType = billEntryDy.getString("fromrostertype");
            if (HRStringUtils.isEmpty(fromRosterType)) {
                addEmptyFieldTip(failMsgs, billEntryDy, "fromrostertype");
            }
            // 调班类型
            String swType = billEntryDy.getString("swtype");
            // An empty swap type stops the field checks for that entry. Type 1 then requires only
            // the after shift and after date type. Any other non-empty type requires the exchange
            // date, exchange file, swap scope, incoming shift and incoming date type.
            if (HRStringUtils.isEmpty(swType)) {
                addEmptyFieldTip(failMsgs, billEntryDy, "swtype");
            } else {
                // 修改排班时，调后班次、调后日期类型不能为空
                if ("1".equals(swType)) {
                    // 调后班次
                    Object afterShift = billEntryDy.get("aftershift");
                    // 调后日期类型
                    Object afterDateType = billEntryDy.get("afterdatetype");
                    if (afterShift == null) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "aftershift");
                    }
                    if (afterDateType == null) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "afterdatetype");
                    }
                } else {
                    // 交换人
                    Date toDate = billEntryDy.getDate("todate");
                    if (toDate == null) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "todate");
                    }
                    long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
                    if (toFileBoId == 0) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "toattfilebase");
                    }
                    // 交换范围
                    String swapScope = billEntryDy.getString("swapscope");
                    if (HRStringUtils.isEmpty(swapScope)) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "swapscope");
                    }
                    // 调入班次
                    Object toShift = billEntryDy.get("toshift");
                    // 调入日期类型
                    Object toDateType = billEntryDy.get("todatetype");
                    if (toShift == null) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "toshift");
                    }
                    if (toDateType == null) {
                        addEmptyFieldTip(failMsgs, billEntryDy, "todatetype");
                    }
                }
            }
        }

        // 校验单据分录数
        Map<Long, List<DynamicObject>> groupByBillMap = context.getGroupByBillMap();
        // Bill-level check: a bill with no entries in the grouped map gets a message that carries
        // only its bill id, with no entry id or sequence.
        for (DynamicObject billDy : context.getBillDys()) {
            long billId = billDy.getLong("id");
            if (!groupByBillMap.containsKey(billId)) {
                failMsgs.add(SwValidateMsgVo.of(billId, SwShiftBillKDString.minEntryNumTip(), SwShiftValidateEnum.DATA_COMPLETE.getValidateType()));
            }
        }
        return failMsgs;
    }

    /**
     * Looks the field up in the entry's entity type to get its localized display name. A property
     * with no display name gives an empty label inside the fill-in tip.
     */
    private void addEmptyFieldTip(List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, String field) {
        IDataEntityProperty property = billEntryDy.getDataEntityType().getProperties().get(field);
        String displayName = property.getDisplayName() == null ? "" : property.getDisplayName().getLocaleValue();
        failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.fillFieldTip(displayName), SwShiftValidateEnum.DATA_COMPLETE.getValidateType()));
    }

    /**
     * 交换班提交时间校验
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validatePreOrRepairSubmit(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        List<BillServiceBaseNewSetInfo> baseSetInfos = new ArrayList<>(swShiftBillContext.getBillEntryDys().size());
        List<DynamicObject> billEntryDys = new ArrayList<>(swShiftBillContext.getBillEntryDys().size());
        // Builds two parallel lists: one request per entry whose initiator has a swap base setting
        // on the swap date, and the entry itself at the same position. Entries without a base
        // setting are left out of both lists, so they can never raise a submit-time message.
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Map<Long, DynamicObject> attFileBoDyMap = swShiftBillContext.getAttFileBoDyMap();
            // Person id stays 0 when the initiator's file is not loaded. The request is still
            // built; only an info line is logged.
            long personId = 0;
            if (attFileBoDyMap != null && attFileBoDyMap.get(fromFileBoId) != null) {
                DynamicObject attFileBoDy = attFileBoDyMap.get(fromFileBoId);
                personId = WTCDynamicObjectUtils.getBaseDataId(attFileBoDy, "attperson");
            } else {
                LOG.info("SwShiftBillValidateService_validatePreOrRepairSubmit fromFileBoId = {}，档案为空。", fromFileBoId);
            }
            DynamicObject baseSetDy = swShiftBillContext.getSwShiftBaseSetDy(fromFileBoId, swDate);
            if (baseSetDy != null) {
                BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                baseSetInfo.setAttFileBoId(fromFileBoId);
                baseSetInfo.setBaseSetDy(baseSetDy);
                baseSetInfo.setPersonId(personId);
                // Each request checks a single date, the initiator's swap date.
                LinkedHashSet<LocalDate> checkDate = new LinkedHashSet<>(16);
                checkDate.add(WTCDateUtils.toLocalDate(swDate));
                baseSetInfo.setCheckDates(checkDate);
                baseSetInfos.add(baseSetInfo);
                billEntryDys.add(billEntryDy);
            }
        }
        // One call covers all requests. The field-name map tells the service which base-setting
        // fields to read for each kind, and the result holds one response list per kind.
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> resMap = BillBaseStateLessService.getInstance().checkAdvanceAfter(baseSetInfos, SW_ADVANCE_MAP);

        // 最早提交时间
        List<BillServiceAdvAfterResp> advanceReps = resMap.get(BillAdvanceAfterEnum.ADVANCE);
        // Responses are paired with entries by position. A list whose size differs from the entry
        // list is ignored entirely. With three entries and three responses, the response at index
        // 1 belongs to the second entry. Earliest-advance failures carry code 801.
        if (advanceReps != null && advanceReps.size() == billEntryDys.size()) {
            for (int i = 0; i < advanceReps.size(); i++) {
                BillServiceAdvAfterResp resp = advanceReps.get(i);
                if (!resp.isPassCheck()) {
                    addRespIntoFailMsgs(billEntryDys.get(i), failMsgs, resp, SwShiftValidateEnum.EARLIEST_PRE_SUBMIT);
                }
            }
        }
        // 最晚提交时间
        List<BillServiceAdvAfterResp> maxAdvanceReps = resMap.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        // Latest-advance responses use the same positional pairing, and their failures carry code
        // 802.
        if (maxAdvanceReps != null && maxAdvanceReps.size() == billEntryDys.size()) {
            for (int i = 0; i < maxAdvanceReps.size(); i++) {
                BillServiceAdvAfterResp resp = maxAdvanceReps.get(i);
                if (!resp.isPassCheck()) {
                    addRespIntoFailMsgs(billEntryDys.get(i), failMsgs, resp, SwShiftValidateEnum.LATEST_PRE_SUBMIT);
                }
            }
        }
        // 补提交时间
        List<BillServiceAdvAfterResp> afterReps = resMap.get(BillAdvanceAfterEnum.AFTER);
        // After-the-fact responses use the same positional pairing, and their failures carry code
        // 803.
        if (afterReps != null && afterReps.size() == billEntryDys.size()) {
            for (int i = 0; i < afterReps.size(); i++) {
                BillServiceAdvAfterResp resp = afterReps.get(i);
                if (!resp.isPassCheck()) {
                    addRespIntoFailMsgs(billEntryDys.get(i), failMsgs, resp, SwShiftValidateEnum.REPAIR_SUBMIT);
                }
            }
        }

        return failMsgs;
    }

    /**
     * Chooses the tip text. For period-based limits it comes from the attendance-period response;
     * for other units it is built from the limit number and unit.
     */
    private void addRespIntoFailMsgs(DynamicObject billEntryDy, List<SwValidateMsgVo> failMsgs, BillServiceAdvAfterResp resp, SwShiftValidateEnum swShiftValidateEnum) {
        String tip;
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(resp.getLimitUnit())) {
            BillPeriodInfoResp billPeriodInfoResp = resp.getBillPeriodInfoResp();
            // A period-based limit without period data cannot yield a tip. The whole validation
            // then stops with a business exception instead of returning a message.
            if (billPeriodInfoResp == null) {
                throw new KDBizException(ResManager.loadKDString("考勤期间信息返回为空，请联系管理员。", "SwShiftBillValidateService_0", "wtc-wts-business", new Object[0]));
            }
            tip = billPeriodInfoResp.getTipInfo();
            // Applies only to the latest-advance check: when the period-existence check did not
            // pass and there is no tip, the entry gets no message at all.
            if (swShiftValidateEnum == SwShiftValidateEnum.LATEST_PRE_SUBMIT && !billPeriodInfoResp.isPassPeriodExistCheck() && HRStringUtils.isEmpty(tip)) {
                return;
            }
            // Any other period-based failure must carry a tip, and an empty one stops the
            // validation with a business exception.
            if (HRStringUtils.isEmpty(tip)) {
                throw new KDBizException(ResManager.loadKDString("考勤期间信息返回为空，请联系管理员。", "SwShiftBillValidateService_0", "wtc-wts-business", new Object[0]));
            }
        } else {
            tip = getDefaulPreSubmitTip(resp, swShiftValidateEnum);
        }
        failMsgs.add(this.getFailMsgVo(billEntryDy, tip, swShiftValidateEnum.getValidateType()));
    }

    /**
     * Picks the tip template by sub-item. Anything other than the earliest or latest advance item
     * falls through to the after-the-fact template. The limit number and unit are first combined
     * by buildUnitInfoByBaseSet.
     */
    private String getDefaulPreSubmitTip(BillServiceAdvAfterResp resp, SwShiftValidateEnum swShiftValidateEnum) {
        String tip;
        if (SwShiftValidateEnum.EARLIEST_PRE_SUBMIT == swShiftValidateEnum) {
            tip = SwShiftBillKDString.advance(SwShiftBillKDString.buildUnitInfoByBaseSet(resp.getLimitNum(), resp.getLimitUnit()));
        } else if (SwShiftValidateEnum.LATEST_PRE_SUBMIT == swShiftValidateEnum) {
            tip = SwShiftBillKDString.maxAdvance(SwShiftBillKDString.buildUnitInfoByBaseSet(resp.getLimitNum(), resp.getLimitUnit()));
        } else {
            tip = SwShiftBillKDString.after(SwShiftBillKDString.buildUnitInfoByBaseSet(resp.getLimitNum(), resp.getLimitUnit()));
        }
        return tip;
    }


    /**
     * 附件必填校验
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateAttachmentMust(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billDy : swShiftBillContext.getBillDys()) {
            // Works per bill on the bill's own entryentity collection, not on the context's entry
            // list.
            DynamicObjectCollection dyColl = billDy.getDynamicObjectCollection("entryentity");
            // 任意一行满足条件时，必填
            boolean isMust = false;
            for (DynamicObject billEntryDy : dyColl) {
                Date swDate = billEntryDy.getDate("swdate");
                long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
                DynamicObject baseSetDy = swShiftBillContext.getSwShiftBaseSetDy(fromFileBoId, swDate);
                // Attachments are required for the whole bill when the initiator base setting of
                // any one entry has attachmentmust on. Entries with no base setting never make
                // them required.
                isMust |= baseSetDy != null && baseSetDy.getBoolean("attachmentmust");
            }
            if (isMust) {
                // 无附件时提示
                long pkId = billDy.getLong("id");
                // Skips the bill whose id matches the PkId of the attachment operation in
                // progress. Both ids are compared as text, so bill 42 matches a PkId of 42 whether
                // it is stored as a number or as a string.
                Object pkIdObj = swShiftBillContext.getCurrOpAttachmentMap().get("PkId");
                if (pkIdObj != null && HRStringUtils.equals(Long.toString(pkId), pkIdObj.toString())) {
                    continue;
                }
                // Otherwise the bill needs at least one attachment record in the context. A
                // missing or empty list gives a bill-level message with no entry id.
                List<Map<String, Object>> maps = swShiftBillContext.getAttachmentDataMap().get(pkId);
                if (maps == null || maps.isEmpty()) {
                    failMsgs.add(SwValidateMsgVo.of(pkId, SwShiftBillKDString.attachmentMustTip(), SwShiftValidateEnum.ATTACH_MUST.getValidateType()));
                }
            }
        }
        return failMsgs;
    }

    /**
     * 事由必填校验
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateReasonMust(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String reason = billEntryDy.getString("reason");
            // An entry that already has a reason never fails. An empty reason fails only when the
            // initiator's base setting on the swap date has reasonmust on; entries with no base
            // setting pass.
            if (HRStringUtils.isNotEmpty(reason)) {
                continue;
            }
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            DynamicObject baseSetDy = swShiftBillContext.getSwShiftBaseSetDy(fromFileBoId, swDate);
            if (baseSetDy != null && baseSetDy.getBoolean("reasonmust")) {
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.reasonMustTip(), SwShiftValidateEnum.REASON_MUST.getValidateType()));
            }
        }
        return failMsgs;
    }

    /**
     * 调换日期类型中如果存在法定假日，需要提示不可调改
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateHoliday(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String swapScopes = billEntryDy.getString("swapscope");
            // Only entries whose swap scope contains B are checked; an empty scope skips the
            // entry.
            if (HRStringUtils.isEmpty(swapScopes) || !swapScopes.contains("B")) {
                continue;
            }
            long beforeDateTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforedatetype");
            long afterDateTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "afterdatetype");
            // An unchanged date type, including both ids being 0, is not an adjustment, so the
            // entry passes.
            if (beforeDateTypeId == afterDateTypeId) {
                continue;
            }
            DateType beforeDateType = swShiftBillContext.getDateTypeMap().get(beforeDateTypeId);
            DateType afterDateType = swShiftBillContext.getDateTypeMap().get(afterDateTypeId);
            // The before date type is tested first. When it is a holiday the message shows the
            // swap date and the after type is not examined, so an entry gets at most one holiday
            // message. Otherwise a holiday after type is reported with the exchange date. Date
            // types missing from the context's map count as non-holiday.
            if (beforeDateType != null && beforeDateType.getDateAttribute() == DateAttribute.HOLIDAY) {
                Date date = billEntryDy.getDate("swdate");
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.unAllowDateTypeAdjInHolidayTip(WTCDateUtils.date2Str(date, "yyyy-MM-dd")), SwShiftValidateEnum.HOLIDAY_EX.getValidateType()));
            } else if (afterDateType != null && afterDateType.getDateAttribute() == DateAttribute.HOLIDAY) {
                Date date = billEntryDy.getDate("todate");
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.unAllowDateTypeAdjInHolidayTip(WTCDateUtils.date2Str(date, "yyyy-MM-dd")), SwShiftValidateEnum.HOLIDAY_EX.getValidateType()));
            }
        }
        return failMsgs;
    }


    /**
     * 日期类型调改校验
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateAllowAdjDateType(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String swapScopes = billEntryDy.getString("swapscope");
            // First pass, for scope B entries only. When the initiator's base setting forbids
            // date-type adjustment, the entry fails unless it is type 1 with matching before and
            // after date types. Entries with no base setting pass.
            if (HRStringUtils.isEmpty(swapScopes) || !swapScopes.contains("B")) {
                continue;
            }
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            DynamicObject baseSetDy = swShiftBillContext.getSwShiftBaseSetDy(fromFileBoId, swDate);
            if (baseSetDy != null && !baseSetDy.getBoolean("allowdatetypeadj")) {
                if ("1".equals(billEntryDy.getString("swtype"))) {
                    long beforeDateTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforedatetype");
                    long afterDateTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "afterdatetype");
                    if (beforeDateTypeId == afterDateTypeId) {
                        continue;
                    }
                }
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.unAllowDateTypeAdjTip(), SwShiftValidateEnum.ALLOW_DATETYPE_ADJ.getValidateType()));
            }
        }

        // 修改排班不能与当前排班一致
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String swType = billEntryDy.getString("swtype");
            if (!"1".equals(swType)) {
                continue;
            }
            long beforeDateTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforedatetype");
            long afterDateTypeId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "afterdatetype");

            long beforeShiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforeshift");
            long afterShiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "aftershift");
            if (beforeDateTypeId == afterDateTypeId && beforeShiftId == afterShiftId && beforeShiftId != 0) {
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.modRosterNoChangeTip(), SwShiftValidateEnum.ALLOW_DATETYPE_ADJ.getValidateType()));
            }
        }
        return failMsgs;
    }

    /**
     * 调入班次权限校验
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateShiftRight(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        // Global switch for shift-group permission control. When it is off, no entry is checked.
        boolean shiftGrpAuth = RosterService.getInstance().getShiftGrpAuth();
        // 未开启班次控制不校验
        if (!shiftGrpAuth) {
            return failMsgs;
        }
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            // 交换范围包含 A 时，需要校验调入、调出班次权限
            String swapScopes = billEntryDy.getString("swapscope");
            // Only entries whose swap scope contains A are checked.
            if (HRStringUtils.isEmpty(swapScopes) || !swapScopes.contains("A")) {
                continue;
            }
            // 调入班次
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            // 调出班次
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            if (swDate != null || fromFileBoId != 0) {
                // The initiator side tests the after shift against the initiator's file version on
                // the swap date. The exchange side tests the before shift against the exchange
                // person's version on the exchange date.
                long toShiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "aftershift");
                DynamicObject fileVersion = swShiftBillContext.getFileVersion(fromFileBoId, swDate);
                addNoShiftRightMsg(swShiftBillContext, failMsgs, billEntryDy, toShiftId, fileVersion);
            }
            // The exchange side is tested only when both its date and its file are present.
            if (toDate != null && toFileBoId != 0) {
                long shiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforeshift");
                DynamicObject toFileVersion = swShiftBillContext.getFileVersion(toFileBoId, toDate);
                addNoShiftRightMsg(swShiftBillContext, failMsgs, billEntryDy, shiftId, toFileVersion);
            }
        }
        return failMsgs;
    }

    /**
     * A shift id of 0 or a missing file version gives no message. Otherwise the shift is allowed
     * when the shift-group map lists it under the version's affiliated admin org; an org missing
     * from the map allows nothing. The message names the person and the shift, with an empty shift
     * name when the shift is not in the context.
     */
    private void addNoShiftRightMsg(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, long toShiftId, DynamicObject fileVersion) {
        if (toShiftId == 0) {
            return;
        }
        if (fileVersion != null) {
            long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg");
            Set<Long> shiftIdSet = swShiftBillContext.getShiftGrpMap().get(adminOrgId);
            if (shiftIdSet != null && shiftIdSet.contains(toShiftId)) {
                return;
            }
            DynamicObject shiftDy = swShiftBillContext.getShiftDyMap().get(toShiftId);
            failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.shiftNoRightTip(fileVersion.getString("attperson.name"), shiftDy == null ? "" : shiftDy.getString("name")), SwShiftValidateEnum.SHIFT_USE_RIGHT.getValidateType()));
        }
    }

    /**
     * 调入班次生效校验
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateShiftEffective(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            // 交换范围包含 A 时，需要校验调入、调出班次是否生效
            String swapScopes = billEntryDy.getString("swapscope");
            // Only entries whose swap scope contains A are checked.
            if (HRStringUtils.isEmpty(swapScopes) || !swapScopes.contains("A")) {
                continue;
            }
            // 调入班次
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            // On the initiator side, the after shift is tested at the swap date. On the exchange
            // side, the before shift is tested at the exchange date. Each side is tested only when
            // its date and file are both present.
            long toShiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "aftershift");

            if (swDate != null && fromFileBoId != 0) {
                addUnEffectiveMsgs(swShiftBillContext, failMsgs, billEntryDy, swDate, toShiftId);
            }

            // 调出班次
            long shiftId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "beforeshift");
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            if (toDate != null && toFileBoId != 0) {
                addUnEffectiveMsgs(swShiftBillContext, failMsgs, billEntryDy, toDate, shiftId);
            }
        }
        return failMsgs;
    }

    /**
     * A shift not found in the context, including id 0, raises nothing. A shift whose firstbsed is
     * strictly after the checked date is not yet in force. If firstbsed falls on the day after the
     * swap date the entry fails; if it equals the swap date the entry passes.
     */
    private void addUnEffectiveMsgs(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, Date swDate, long toShiftId) {
        DynamicObject toShiftDy = swShiftBillContext.getShiftDyMap().get(toShiftId);
        if (toShiftDy != null) {
            Date firstBsed = toShiftDy.getDate("firstbsed");
            if (firstBsed != null && firstBsed.after(swDate)) {
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.shiftUnEffectiveTip(toShiftDy.getString("name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")), SwShiftValidateEnum.SHIFT_EFFECTIVE.getValidateType()));
            }
        }
    }

    /**
     * 是否同一个行政组织
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateAffiliationAdminOrg(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            // An entry is compared only when both sides have a date and a file and both file
            // versions exist for those dates. Otherwise it passes silently.
            if (swDate != null && fromFileBoId != 0 && toDate != null && toFileBoId != 0) {
                DynamicObject fileVersion = swShiftBillContext.getFileVersion(fromFileBoId, swDate);
                DynamicObject toFileVersion = swShiftBillContext.getFileVersion(toFileBoId, toDate);
                if (fileVersion != null && toFileVersion != null) {
                    long adminOrgId = WTCDynamicObjectUtils.getBaseDataId(fileVersion, "affiliateadminorg");
                    long toAdminOrgId = WTCDynamicObjectUtils.getBaseDataId(toFileVersion, "affiliateadminorg");
                    // Each person's affiliated admin org comes from their own version on their own
                    // date. Differing org ids fail, and the message names both people.
                    if (adminOrgId != toAdminOrgId) {
                        failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.notSameAdminOrgTip(fileVersion.getString("attperson.name"), toFileVersion.getString("attperson.name")), SwShiftValidateEnum.SAME_ADMINORG.getValidateType()));
                    }
                }
            }
        }
        return failMsgs;
    }

    /**
     * 排班锁定校验
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateRosterLock(SwShiftBillContext swShiftBillContext) {
        // When the context allows swapping inside locked rosters, the whole check is skipped.
        if (swShiftBillContext.isAllowSwInLock()) {
            return new LinkedList<>();
        }
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String rosterType = billEntryDy.getString("fromrostertype");
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            // Both sides use the initiator's roster type, so a lock on that type's roster for
            // either person fails the entry.
            addRosterLockMsg(swShiftBillContext, failMsgs, billEntryDy, rosterType, swDate, fromFileBoId);
            addRosterLockMsg(swShiftBillContext, failMsgs, billEntryDy, rosterType, toDate, toFileBoId);
        }
        return failMsgs;
    }

    /**
     * A side with no date or file is ignored. Roster type 0 reads slot 0 of the person's roster
     * array for that date, and any other type reads slot 1. A missing array or slot passes. A
     * roster flagged islock fails with the person's name and date.
     */
    private void addRosterLockMsg(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, String rosterType, Date swDate, long fromFileBoId) {
        if (swDate != null && fromFileBoId != 0) {
            DynamicObject[] rosterDys = swShiftBillContext.getRosterDys(fromFileBoId, swDate);
            int index = "0".equals(rosterType) ? 0 : 1;
            if (rosterDys != null && rosterDys[index] != null && rosterDys[index].getBoolean("islock")) {
                DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(fromFileBoId);
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.lockRosterTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")), SwShiftValidateEnum.ROSTER_LOCK.getValidateType()));
            }
        }
    }

    /**
     * 校验是否锁定计划排班
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateRosterPlanComplete(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String rosterType = billEntryDy.getString("fromrostertype");
            // Only entries whose roster type is 0 are checked. Both sides then look at slot 0 of
            // their roster array.
            if (!"0".equals(rosterType)) {
                continue;
            }
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            addRosterPlanCompleteMsg(swShiftBillContext, failMsgs, billEntryDy, swDate, fromFileBoId);
            addRosterPlanCompleteMsg(swShiftBillContext, failMsgs, billEntryDy, toDate, toFileBoId);
        }
        return failMsgs;
    }

    /**
     * Reads the context's file-to-date roster map directly, keyed by file id and then by the
     * yyyy-MM-dd text of the date. A missing file, date or slot 0 passes; a slot-0 roster marked
     * plancomplete fails.
     */
    private void addRosterPlanCompleteMsg(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, Date swDate, long fromFileBoId) {
        if (swDate != null && fromFileBoId != 0) {
            Map<Long, Map<String, DynamicObject[]>> fileRosterDyMap = swShiftBillContext.getFileRosterDyMap();
            Map<String, DynamicObject[]> rosterDyMap = fileRosterDyMap.get(fromFileBoId);
            if (rosterDyMap == null) {
                return;
            }
            DynamicObject[] rosterDys = rosterDyMap.get(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
            if (rosterDys != null && rosterDys[0] != null && rosterDys[0].getBoolean("plancomplete")) {
                DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(fromFileBoId);
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.planCompleteTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")), SwShiftValidateEnum.PLAN_ROSTER_COMPLETE.getValidateType()));
            }
        }
    }

    /**
     * 允许调整的排班类型校验
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateAllowRosterType(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String rosterType = billEntryDy.getString("fromrostertype");
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            DynamicObject swShiftBaseSetDy = swShiftBillContext.getSwShiftBaseSetDy(fromFileBoId, swDate);
            if (swShiftBaseSetDy != null) {
                // Without a base setting the entry passes. Because && binds tighter than ||, the
                // entry fails when it uses type 0 with allowplan off, or type 1 with allowactual
                // off. Any other roster type never fails here.
                boolean isIllegal = !swShiftBaseSetDy.getBoolean("allowplan") && "0".equals(rosterType) ||
                        !swShiftBaseSetDy.getBoolean("allowactual") && "1".equals(rosterType);
                if (isIllegal) {
                    String typeName = "";
                    // The roster type's label comes from the combo item of the fromrostertype
                    // property, and stays empty if that property is not a combo.
                    IDataEntityProperty rosterTypeProp = billEntryDy.getDataEntityType().getProperties().get("fromrostertype");
                    if (rosterTypeProp instanceof ComboProp) {
                        typeName = ((ComboProp) rosterTypeProp).getItemByName(rosterType);
                    }
                    DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(fromFileBoId);
                    failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.unAllowSwShiftTypeTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"), typeName), SwShiftValidateEnum.ALLOWROSTERTYPE.getValidateType()));
                }
            }
        }
        return failMsgs;
    }

    /**
     * 排班数据校验
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateRosterData(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            // 发起人
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            // 交换人
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            // Both sides use the same helper, and each side is checked only when its date and file
            // are present.
            addNoRosterDataTipMsg(swShiftBillContext, failMsgs, billEntryDy, swDate, fromFileBoId);
            addNoRosterDataTipMsg(swShiftBillContext, failMsgs, billEntryDy, toDate, toFileBoId);
        }
        return failMsgs;
    }

    private void addNoRosterDataTipMsg(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, Date swDate, long fromFileBoId) {
        if (swDate != null && fromFileBoId != 0) {
            DynamicObject[] rosterDys = swShiftBillContext.getRosterDys(fromFileBoId, swDate);
            // Missing roster data means no array for that file and date, no roster in slot 0, or a
            // slot-0 roster without a shift. Slot 0 is read whatever the entry's roster type is.
            boolean noHasRoster = rosterDys == null || rosterDys[0] == null || WTCDynamicObjectUtils.getBaseDataId(rosterDys[0], "shift") == 0;
            if (noHasRoster) {
                DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(fromFileBoId);
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.noRosterDataTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")), SwShiftValidateEnum.ROSTER_DATA.getValidateType()));
            }
        }
    }

    /**
     * 重复日期校验
     *
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateRepeat(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        // Three sub-checks share one list and one code, in this order: same-day self exchange,
        // duplicates among current bills, then clashes with bills already in approval.
        validateSelfRepeat(swShiftBillContext, failMsgs);
        validateCurrRepeatDate(swShiftBillContext, failMsgs);
        validateInAuditWayRepeatDate(swShiftBillContext, failMsgs);
        return failMsgs;
    }

    /**
     * 校验与审批中数据重复
     *
     * @param swShiftBillContext 申请单数据
     * @param failMsgs           校验结果
     */
    private void validateInAuditWayRepeatDate(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs) {
        // 重复校验
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            // For each entry, both the initiator pair (swap date, from file) and the exchange pair
            // (exchange date, to file) are checked against the dates of files in bills being
            // approved.
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date toDate = billEntryDy.getDate("todate");
            long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
            // 审批流中的单据日期
            Map<Long, Set<String>> inAuditWayMap = swShiftBillContext.getInAuditWayMap();
            // 发起人、交换人校验
            Stream.of(Tuple.of(swDate, fromFileBoId), Tuple.of(toDate, toFileBoId)).forEach(dateFileTp ->
                    addInAuditWayMsgs(swShiftBillContext, failMsgs, billEntryDy, inAuditWayMap, dateFileTp));
        }
    }

    /**
     * A pair with no date or a file of 0 is skipped. The date is formatted as yyyy-MM-dd and
     * looked up in that file's in-approval date set, and a hit fails with the person's name and
     * date. Unlike the current-bill check, the exchange side is checked for every swap type.
     */
    private void addInAuditWayMsgs(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, DynamicObject billEntryDy, Map<Long, Set<String>> inAuditWayMap, Tuple<Date, Long> dateFileTp) {
        if (dateFileTp.getKey() != null && dateFileTp.getValue() != 0) {
            Set<String> dateStrs = inAuditWayMap.get(dateFileTp.getValue());
            String dateStr = WTCDateUtils.date2Str(dateFileTp.getKey(), "yyyy-MM-dd");
            if (dateStrs != null && !dateStrs.isEmpty()) {
                if (dateStrs.contains(dateStr)) {
                    DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(dateFileTp.getValue());
                    failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.inAuditRepeatDateTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(dateFileTp.getKey(), "yyyy-MM-dd")), SwShiftValidateEnum.REPEAT_BILL.getValidateType()));
                }
            }
        }
    }

    /**
     * 校验单据内数据重复
     *
     * @param swShiftBillContext 申请单数据
     * @param failMsgs           校验结果
     */
    private void validateCurrRepeatDate(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs) {
        // 重复校验
        Map<Long, Map<String, List<DynamicObject>>> countMap = Maps.newHashMapWithExpectedSize(swShiftBillContext.getBillEntryDys().size() * 2);
        // The count map indexes this context's entries together with those from
        // getOtherCurrBillEntryDys, first by file id, then by yyyy-MM-dd date. The initiator side
        // is always indexed; the exchange side only when the swap type is not 1.
        Stream.concat(swShiftBillContext.getBillEntryDys().stream(), swShiftBillContext.getOtherCurrBillEntryDys().stream()).forEach(billEntryDy -> {
            Date swDate = billEntryDy.getDate("swdate");
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            addCountMap(countMap, billEntryDy, swDate, fromFileBoId);
            String swType = billEntryDy.getString("swtype");
            if (!"1".equals(swType)) {
                Date toDate = billEntryDy.getDate("todate");
                long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
                addCountMap(countMap, billEntryDy, toDate, toFileBoId);
            }
        });
        // 重复校验
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            // 发起人校验
            Date swDate = billEntryDy.getDate("swdate");
            // Only this context's entries receive messages; entries from other current bills only
            // add to the counts.
            long fromFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            addCountRepeatFailMsgs(swShiftBillContext, failMsgs, countMap, billEntryDy, swDate, fromFileBoId);
            String swType = billEntryDy.getString("swtype");
            if (!"1".equals(swType)) {
                // 交换人校验
                Date toDate = billEntryDy.getDate("todate");
                long toFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
                addCountRepeatFailMsgs(swShiftBillContext, failMsgs, countMap, billEntryDy, toDate, toFileBoId);
            }
        }
    }

    /**
     * A side fails when more than one indexed side shares its file and date. If entries E1 and E2
     * both have initiator file 1001 on the same swap date, the list under that key has size 2 and
     * each entry gets a message. A single entry whose two sides share file and date is also
     * counted twice.
     */
    private void addCountRepeatFailMsgs(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs, Map<Long, Map<String, List<DynamicObject>>> countMap,
                                        DynamicObject billEntryDy, Date swDate, long fromFileBoId) {
        if (fromFileBoId != 0 && swDate != null) {
            Map<String, List<DynamicObject>> dateCountMap = countMap.get(fromFileBoId);
            if (dateCountMap != null) {
                List<DynamicObject> dys = dateCountMap.get(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"));
                if (dys != null && dys.size() > 1) {
                    DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(fromFileBoId);
                    failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.currBillRepeatDateTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")), SwShiftValidateEnum.REPEAT_BILL.getValidateType()));
                }
            }
        }
    }

    /**
     * Sides with file 0 or no date are not indexed. Each date list keeps insertion order and may
     * hold the same entry more than once.
     */
    private void addCountMap(Map<Long, Map<String, List<DynamicObject>>> countMap, DynamicObject billEntryDy, Date swDate, long fromFileBoId) {
        if (fromFileBoId != 0 && swDate != null) {
            Map<String, List<DynamicObject>> dateCountMap = countMap.computeIfAbsent(fromFileBoId, key -> new HashMap<>());
            List<DynamicObject> lists = dateCountMap.computeIfAbsent(WTCDateUtils.date2Str(swDate, "yyyy-MM-dd"), dateStr -> new LinkedList<>());
            lists.add(billEntryDy);
        }
    }

    /**
     * 调班、排班 中自重复校验
     *
     * @param swShiftBillContext 申请单数据
     * @param failMsgs           校验结果
     */
    private void validateSelfRepeat(SwShiftBillContext swShiftBillContext, List<SwValidateMsgVo> failMsgs) {
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String swType = billEntryDy.getString("swtype");
            // Only type 2 entries are checked. Date.equals compares exact millisecond values, so
            // the swap and exchange dates must be the same instant. A null exchange date never
            // matches.
            if ("2".equals(swType)) {
                Date swDate = billEntryDy.getDate("swdate");
                Date toDate = billEntryDy.getDate("todate");
                // 调班校验，交换人日期与调前日期一致时
                if (swDate != null && swDate.equals(toDate)) {
                    failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.selfRepeatDateTip(), SwShiftValidateEnum.REPEAT_BILL.getValidateType()));
                }
            }
        }
    }


    /**
     * 档案校验
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateAttFile(SwShiftBillContext swShiftBillContext, boolean isFrom) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            // isFrom picks the side and its code: 40 for the initiator file with swdate, 50 for
            // the exchange file with todate. Each helper message becomes one entry-level message.
            // Both sides call the helper with isSelf false, so the version-permission test runs
            // for each.
            if (isFrom) {
                // 发起人校验
                long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
                Date swDate = billEntryDy.getDate("swdate");
                List<String> selfMsgs = validateAttFile(attFileBoId, swDate, swShiftBillContext, false);
                if (selfMsgs != null && !selfMsgs.isEmpty()) {
                    failMsgs.addAll(selfMsgs.stream().map(msg -> this.getFailMsgVo(billEntryDy, msg, SwShiftValidateEnum.FROM_FILE.getValidateType()))
                            .collect(Collectors.toList()));
                }
            } else {
                // 交换人校验
                long toAttFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "toattfilebo");
                Date toDate = billEntryDy.getDate("todate");
                List<String> otherMsgs = validateAttFile(toAttFileBoId, toDate, swShiftBillContext, false);
                if (otherMsgs != null && !otherMsgs.isEmpty()) {
                    failMsgs.addAll(otherMsgs.stream().map(msg -> this.getFailMsgVo(billEntryDy, msg, SwShiftValidateEnum.TO_FILE.getValidateType()))
                            .collect(Collectors.toList()));
                }
            }
        }
        return failMsgs;
    }

    /**
     * 档案校验
     *
     * @param attFileBoId        档案数据
     * @param swDate             调班、换班日期
     * @param swShiftBillContext 调班数据上下文对象
     * @param isSelf             是否发起人
     * @return 校验结果
     */
    private List<String> validateAttFile(long attFileBoId, Date swDate, SwShiftBillContext swShiftBillContext, boolean isSelf) {
        // Returns null, not an empty list, when the file id is 0, the date is missing or the file
        // is not loaded. Both callers treat null as no messages.
        if (attFileBoId == 0 || swDate == null) {
            return null;
        }
        Map<Long, DynamicObject> attFileBoDyMap = swShiftBillContext.getAttFileBoDyMap();
        DynamicObject attFileBoDy = attFileBoDyMap.get(attFileBoId);
        // 不校验档案不存在
        if (attFileBoDy == null) {
            return null;
        }
        List<String> failMsgs = new LinkedList<>();
        // The file's start and end dates pass through getZeroDate before comparison. A date before
        // the start returns only the not-yet-effective message, and a date after the end returns
        // only the stopped message. The later tests are skipped in both cases.
        Date startDate = WTCDateUtils.getZeroDate(attFileBoDy.getDate("startdate"));
        if (swDate.before(startDate)) {
            failMsgs.add(SwShiftBillKDString.fileUnEffectiveTip(attFileBoDy.getString("attperson.name"), attFileBoDy.getString("number"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")));
            return failMsgs;
        }
        Date endDate = WTCDateUtils.getZeroDate(attFileBoDy.getDate("enddate"));
        if (swDate.after(endDate)) {
            failMsgs.add(SwShiftBillKDString.fileStopAttTip(attFileBoDy.getString("attperson.name"), attFileBoDy.getString("number"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")));
            return failMsgs;
        }
        // When isSelf is false, the person must have a permitted file version that covers the
        // date, as found by getAttFileVersionByDate among the versions in
        // getAttFileHasRightVersionDyMap. Having no versions at all for the file also fails.
        if (!isSelf) {
            Map<Long, List<DynamicObject>> attFileHasRightVersionDyMap = swShiftBillContext.getAttFileHasRightVersionDyMap();
            List<DynamicObject> attFileVersionDys = attFileHasRightVersionDyMap.get(attFileBoId);
            if (attFileVersionDys == null || BillAttFileService.getInstance().getAttFileVersionByDate(attFileVersionDys, swDate) == null) {
                failMsgs.add(SwShiftBillKDString.fileNoHasVersionRightTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(swDate, "yyyy-MM-dd")));
            }
        }
        // 冻结期间校验
        Map<Long, Map<Date, Date>> frozenInfoMap = swShiftBillContext.getFrozenInfoMap();
        // Only the first entry in the file's frozen-period map, in that map's iteration order, is
        // used. The range is inclusive at both ends: a date equal to the frozen start or end
        // fails, as does any date between them. A missing bound disables the test.
        Map<Date, Date> dateDateMap = frozenInfoMap.get(attFileBoId);
        if (dateDateMap != null && !dateDateMap.isEmpty()) {
            Map.Entry<Date, Date> dateDateEntry = dateDateMap.entrySet().stream().findFirst().get();
            Date frozenStartDate = dateDateEntry.getKey();
            Date frozenEndDate = dateDateEntry.getValue();
            // 调班、换班、调改 时，如果日期在冻结期间之内，则认为档案冻结
            if (frozenStartDate != null && frozenEndDate != null && !swDate.before(frozenStartDate) && !swDate.after(frozenEndDate)) {
                failMsgs.add(SwShiftBillKDString.fileFrozenTip(WTCDateUtils.date2Str(frozenStartDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(frozenEndDate, "yyyy-MM-dd")));
            }
        }
        return failMsgs;
    }

    /**
     * 调班类型与排班基础设置对比
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateSwShiftType(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        // The quote format is loaded only when the first disallowed entry appears, then reused for
        // the rest of the loop.
        String quoteMark = null;

        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            String swType = billEntryDy.getString("swtype");
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date date = billEntryDy.getDate("swdate");
            // Entries missing a date, an initiator file or a swap type pass, and so do entries
            // without a base setting.
            if (date == null || attFileBoId == 0 || WTCStringUtils.isEmpty(swType)) {
                continue;
            }
            DynamicObject swShiftBaseSetDy = swShiftBillContext.getSwShiftBaseSetDy(attFileBoId, date);
            if (swShiftBaseSetDy == null) {
                continue;
            }
            boolean modifyRoster = swShiftBaseSetDy.getBoolean("modifyroster");
            boolean selfExchange = swShiftBaseSetDy.getBoolean("selfexchange");
            boolean otherExchange = swShiftBaseSetDy.getBoolean("otherexchange");
            // Type 1 needs modifyroster, type 2 needs selfexchange and type 3 needs otherexchange.
            // Any other type value never fails here.
            boolean isUnAllowSwType =
                    !modifyRoster && "1".equals(swType) ||
                            !selfExchange && "2".equals(swType) ||
                            !otherExchange && "3".equals(swType);
            if (isUnAllowSwType) {
                if (quoteMark == null) {
                    quoteMark = SwShiftBillKDString.quoteMark();
                }
                ComboProp prop = (ComboProp) billEntryDy.getDataEntityType().getProperties().get("swtype");
                // The message lists the allowed types in 1, 2, 3 order, each label passed through
                // the quote format and joined by commas. If only modifyroster is on and the entry
                // uses type 2, the list holds only the quoted label of item 1. If none are on, the
                // list is empty.
                List<String> supportTypeNames = new ArrayList<>(3);
                if (modifyRoster) {
                    supportTypeNames.add(prop.getItemByName("1"));
                }
                if (selfExchange) {
                    supportTypeNames.add(prop.getItemByName("2"));
                }
                if (otherExchange) {
                    supportTypeNames.add(prop.getItemByName("3"));
                }
                String finalQuoteMark = quoteMark;
                String supportTypes = supportTypeNames.stream()
                        .map(name -> String.format(finalQuoteMark, name))
                        .collect(Collectors.joining(","));
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.noMatchSwShiftTypeTip(
                        WTCDateUtils.date2Str(date, "yyyy-MM-dd"),
                        supportTypes,
                        prop.getItemByName(swType)
                ), SwShiftValidateEnum.MATCH_SW_SHIFT_TYPE.getValidateType()));
            }
        }
        return failMsgs;
    }

    /**
     * 查看基础设置
     *
     * @param swShiftBillContext 申请单数据
     * @return 校验结果
     */
    public List<SwValidateMsgVo> validateConfig(SwShiftBillContext swShiftBillContext) {
        List<SwValidateMsgVo> failMsgs = new LinkedList<>();
        // 查询基础设置
        for (DynamicObject billEntryDy : swShiftBillContext.getBillEntryDys()) {
            long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billEntryDy, "fromattfilebo");
            Date date = billEntryDy.getDate("swdate");
            // Entries without a date or an initiator file are skipped. A found base setting
            // passes; otherwise the message names the person from the loaded file and shows the
            // swap date.
            if (date == null || attFileBoId == 0) {
                continue;
            }
            DynamicObject swShiftBaseSetDy = swShiftBillContext.getSwShiftBaseSetDy(attFileBoId, date);
            if (swShiftBaseSetDy == null) {
                DynamicObject attFileBoDy = swShiftBillContext.getAttFileBoDyMap().get(attFileBoId);
                failMsgs.add(this.getFailMsgVo(billEntryDy, SwShiftBillKDString.noMatchBaseSetTip(attFileBoDy.getString("attperson.name"), WTCDateUtils.date2Str(date, "yyyy-MM-dd")), SwShiftValidateEnum.MATCH_BASESET.getValidateType()));
            }
        }
        return failMsgs;
    }

    /**
     * Builds an entry-level message. The bill id comes from the entry's parent when that parent is
     * a DynamicObject, and is 0 otherwise. The entry id and seq locate the row.
     */
    private SwValidateMsgVo getFailMsgVo(DynamicObject billEntryDy, String failMsg, String validateType) {
        long billId = 0;
        if (billEntryDy.getParent() instanceof DynamicObject) {
            billId = ((DynamicObject) billEntryDy.getParent()).getLong("id");
        }
        SwValidateMsgVo vo = SwValidateMsgVo.of(billId, failMsg, validateType);
        vo.setEntryId(billEntryDy.getLong("id"));
        vo.setEntrySeq(billEntryDy.getInt("seq"));
        return vo;
    }
}

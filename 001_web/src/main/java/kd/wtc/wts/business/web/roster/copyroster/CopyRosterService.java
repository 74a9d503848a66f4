/*
 * Copies one source person's roster, over an inclusive date range, onto a list of target
 * attendance files. genCopyRosterBO reads the form entity into a CopyRosterBO, and that object
 * drives both the save and the model-building methods. executeCopyRoster runs only for the person
 * category. It rejects a source that lacks a shift on any day, then creates a log entry and passes
 * it to RosterDataService.saveRosterDataWithTask. getRosterShiftModels builds one RosterShiftModel
 * per target by walking the range day by day and choosing a save type per day. It then lets
 * RosterDataService fill work-schedule data and applies the holiday rule.
 */
package kd.wtc.wts.business.web.roster.copyroster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterCategoryEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.roster.RosterBO;
import kd.wtc.wts.common.model.roster.copyroster.CopyRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.AttFileRosterVO;

/**
 * 复制排班业务接口
 */
public class CopyRosterService {

    private static final Log LOG = LogFactory.getLog(CopyRosterService.class);

    /**
     * Resolved once, when the class is initialised, through WTCAppContextHelper; getInstance hands
     * out this same object to every caller.
     */
    private static final CopyRosterService INS = WTCAppContextHelper.getBean(CopyRosterService.class);

    public static CopyRosterService getInstance() {
        return INS;
    }

    /**
     * Pure mapping from the form's fields into a new CopyRosterBO; nothing is validated here, so
     * callers must check dates and selections themselves.
     */
    public CopyRosterBO genCopyRosterBO(DynamicObject dataEntity) {
        CopyRosterBO copyRosterBO = new CopyRosterBO();
        copyRosterBO.setOrgId(dataEntity.getLong("org.id"));
        copyRosterBO.setDesc(dataEntity.getString("description"));
        copyRosterBO.setStartDate(dataEntity.getDate("startdate"));
        copyRosterBO.setEndDate(dataEntity.getDate("enddate"));
        copyRosterBO.setRosterCategory(dataEntity.getString("rostercategory"));
        copyRosterBO.setSrcAttFileBaseBoId(dataEntity.getLong("srcattfilebase.boid"));
        copyRosterBO.setSrcAdminOrgId(dataEntity.getLong("srcadminorg.id"));
        copyRosterBO.setSrcRosterType(dataEntity.getString("srcrostertype"));
        copyRosterBO.setReplaceExistShift(dataEntity.getString("replaceexistshift"));

        DynamicObjectCollection targetAttFileBaseDyColl = dataEntity.getDynamicObjectCollection("targetattfilebases");
        // Keyed by boid in selection order, so a boid chosen twice keeps its first position but
        // takes the id of its last row; e.g. rows (boid 7, id 70) and (boid 7, id 71) become the
        // single entry 7 → 71.
        LinkedHashMap<Long, Long> attFileBoIdMap = Maps.newLinkedHashMapWithExpectedSize(targetAttFileBaseDyColl != null ? targetAttFileBaseDyColl.size() : 0);
        if (targetAttFileBaseDyColl != null) {
            for (DynamicObject dy : targetAttFileBaseDyColl) {
                attFileBoIdMap.put(dy.getLong("fbasedataid.boid"), dy.getLong("fbasedataid.id"));
            }
        }
        // The target list comes from the map's keys, so it has the same order and no duplicate
        // boids.
        copyRosterBO.setTargetAttFileBaseBoIds(new ArrayList<>(attFileBoIdMap.keySet()));
        copyRosterBO.setAttFileBoIdMap(attFileBoIdMap);

        DynamicObjectCollection targetAdminOrgDyColl = dataEntity.getDynamicObjectCollection("targetadminorgs");
        List<Long> targetAdminOrgIds;
        // A missing collection yields an empty list rather than null; admin org ids are not
        // de-duplicated, unlike the attendance files.
        if (targetAdminOrgDyColl != null) {
            targetAdminOrgIds = targetAdminOrgDyColl.stream().map(dy -> dy.getLong("fbasedataid.id")).collect(Collectors.toList());
        } else {
            targetAdminOrgIds = Collections.emptyList();
        }
        copyRosterBO.setTargetAdminOrgIds(targetAdminOrgIds);

        copyRosterBO.setTargetRosterType(dataEntity.getString("targetrostertype"));
        copyRosterBO.setHandleHolidayWay(dataEntity.getString("handleholidayway"));

        return copyRosterBO;
    }

    /**
     * execute the bizOperation "CopyRoster".
     */
    public void executeCopyRoster(CopyRosterBO copyRosterParam, IFormView view, CloseCallBack closeCallBack) {

        // only person rosters are copied here
        if (RosterCategoryEnum.PERSON.getCode().equals(copyRosterParam.getRosterCategory())) {
            // get the roster info of the src attFileBaseBoId
            long srcAttFileBaseId = copyRosterParam.getSrcAttFileBaseBoId();

            // Reached only for the person category; for any other category the method returns
            // without saving or logging anything.
            QFilter srcQFilter = new QFilter("rostertype", "=", copyRosterParam.getSrcRosterType());
            LocalDate startDate = copyRosterParam.getStartLocalDate();
            LocalDate endDate = copyRosterParam.getEndLocalDate();
            Map<Long, Map<LocalDate, AttFileRosterVO>> currSrcRosterInfoMap = RosterDataService.getInstance().getCurrRosterInfoMap(Collections.singletonList(srcAttFileBaseId),
                    startDate, endDate, srcQFilter);

            // ensure that the src person is have roster info to copy.
            Map<LocalDate, AttFileRosterVO> srcCurrAttFileRosterVOMap = currSrcRosterInfoMap.get(srcAttFileBaseId);
            // The source counts as empty if it has no entry, has fewer day entries than
            // daysBetween(start, end) + 1, or has any day whose shift boid is 0. For a range of
            // the 1st to the 7th, seven shifted days are required, and six entries fail.
            boolean isEmptyOfSrcData = srcCurrAttFileRosterVOMap == null
                    || srcCurrAttFileRosterVOMap.size() < WTCDateUtils.daysBetween(copyRosterParam.getStartDate(), copyRosterParam.getEndDate()) + 1
                    || srcCurrAttFileRosterVOMap.values().stream().anyMatch(srcRoster -> {
                long shiftBoId = srcRoster.getRosterBO(copyRosterParam.getSrcRosterType()).getShiftBoId();
                return shiftBoId == 0L;
            });

            if (isEmptyOfSrcData) {
                // Thrown before saveAndLog, so a rejected copy creates no log entry and starts no
                // save.
                throw new KDBizException(RosterKDString.TIP_EMPTY_INFO_COPY_ROSTER.loadKDString());
            }

            saveAndLog(copyRosterParam, view, closeCallBack);
        }
    }

    /**
     * 获取RosterShiftModel
     *
     * @param copyRosterParam keep that you have checked the params for gen RosterShiftModel.
     */
    public List<RosterShiftModel> getRosterShiftModels(CopyRosterBO copyRosterParam) {
        // query roster and createRosterShiftModels
        LocalDate startDate = copyRosterParam.getStartLocalDate();
        LocalDate endDate = copyRosterParam.getEndLocalDate();

        long srcAttFileBaseId = copyRosterParam.getSrcAttFileBaseBoId();

        // The source is queried again here rather than passed in from executeCopyRoster, so this
        // method can build models from the BO alone.
        QFilter srcQFilter = new QFilter("rostertype", "=", copyRosterParam.getSrcRosterType());

        Map<Long, Map<LocalDate, AttFileRosterVO>> currSrcRosterInfoMap = RosterDataService.getInstance().getCurrRosterInfoMap(Collections.singletonList(srcAttFileBaseId),
                startDate, endDate, srcQFilter);

        Map<LocalDate, AttFileRosterVO> srcCurrAttFileRosterVOMap = currSrcRosterInfoMap.get(srcAttFileBaseId);

        List<Long> targetAttFileBaseIds = copyRosterParam.getTargetAttFileBaseBoIds();
        // Copied into a new list so that adding the source boid for the person lookup leaves the
        // BO's target list unchanged.
        List<Long> allAttFileBoIds = Lists.newArrayList(targetAttFileBaseIds);
        allAttFileBoIds.add(srcAttFileBaseId);
        Map<Long, RosterPersonModel> rosterPersonMap = RosterDataService.getInstance().getRosterPersonMap(allAttFileBoIds);

        QFilter targetQFilter = new QFilter("rostertype", "=", copyRosterParam.getTargetRosterType());
        // Reads each target's existing roster of the target type; a target with no rows has no
        // entry in this map.
        Map<Long, Map<LocalDate, AttFileRosterVO>> currTargetRosterInfoMap = RosterDataService.getInstance().getCurrRosterInfoMap(targetAttFileBaseIds,
                startDate, endDate, targetQFilter);

        List<RosterShiftModel> rosterShiftModels = Lists.newArrayListWithCapacity(targetAttFileBaseIds.size());
        // One model per target, in the BO's target order, including targets for which no day
        // produced a row.
        for (Long targetAttFileBaseId : targetAttFileBaseIds) {
            RosterShiftModel rosterShiftModel = getRosterShiftModel(copyRosterParam, rosterPersonMap, currTargetRosterInfoMap, srcCurrAttFileRosterVOMap, targetAttFileBaseId);
            rosterShiftModels.add(rosterShiftModel);
        }

        // handleRosterWorkSchInfoData
        RosterDataService.getInstance().handleRosterWorkSchInfoData(rosterShiftModels);

        // 处理“节假日排班处理方式”
        handleHoliday(rosterShiftModels, copyRosterParam.getHandleHolidayWay());

        return rosterShiftModels;
    }

    /**
     * Builds one target's model: its person, plus one RosterInfoModel for each day that
     * genRosterInfoModel does not skip.
     */
    private RosterShiftModel getRosterShiftModel(CopyRosterBO copyRosterParam, Map<Long, RosterPersonModel> rosterPersonMap, Map<Long, Map<LocalDate, AttFileRosterVO>> currTargetRosterInfoMap, Map<LocalDate, AttFileRosterVO> srcCurrAttFileRosterVOMap, Long targetAttFileBaseId) {
        RosterShiftModel rosterShiftModel = new RosterShiftModel();

        List<RosterInfoModel> rosterInfoModels = Lists.newLinkedList();

        // The person is null if the lookup did not return this boid; the model still gets built.
        RosterPersonModel rosterPersonModel = rosterPersonMap.get(targetAttFileBaseId);
        rosterShiftModel.setRosterPerson(rosterPersonModel);
        Map<LocalDate, AttFileRosterVO> attFileRosterInfoMap = currTargetRosterInfoMap.get(targetAttFileBaseId);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(copyRosterParam.getStartDate());
        long endTime = copyRosterParam.getEndDate().getTime();
        // The end is inclusive and the calendar steps one day at a time from the start instant.
        // With start Monday 00:00 and end Wednesday 00:00, the loop yields Monday, Tuesday and
        // Wednesday; days that return null leave gaps in the list.
        while (calendar.getTimeInMillis() <= endTime) {
            LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
            RosterInfoModel rosterInfoModel = genRosterInfoModel(copyRosterParam, copyRosterParam.isReplaceShift(), srcCurrAttFileRosterVOMap, attFileRosterInfoMap, currDate);
            if (rosterInfoModel != null) {
                rosterInfoModels.add(rosterInfoModel);
            }
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // The target roster type picks which list receives the rows. The other list is set to an
        // empty list, not null, so handleHoliday can stream both lists.
        if (RosterTypeEnum.ACTUAL.getValue().equals(copyRosterParam.getTargetRosterType())) {
            rosterShiftModel.setRealRosterList(rosterInfoModels);
            rosterShiftModel.setPlanRosterList(Lists.newLinkedList());
        } else {
            rosterShiftModel.setRealRosterList(Lists.newLinkedList());
            rosterShiftModel.setPlanRosterList(rosterInfoModels);
        }
        return rosterShiftModel;
    }

    /**
     * 处理节假日相关数据
     * 当“节假日处理方式”不为“1”时，将节假日上保存类型为“3”的排班数据改为保存类型“1”
     */
    private void handleHoliday(List<RosterShiftModel> rosterShiftModels, String handleHolidayWay) {
        // Only "1" keeps the overwrite type; any other value, null included, turns save type "3"
        // into "1" on holiday dates. Save type "3" is set only where a target shift already
        // existed and replace was on. For example, a holiday that already had a shift goes from
        // "3" to "1", while a day filled as "2" is untouched.
        boolean isReplaceShiftOfHoliday = "1".equals(handleHolidayWay);
        if (!isReplaceShiftOfHoliday) {
            for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
                rosterShiftModel.getPlanRosterList().stream()
                        .filter(rosterInfoModel -> rosterInfoModel.getDateAttribute() == DateAttribute.HOLIDAY)
                        .filter(rosterInfoModel -> "3".equals(rosterInfoModel.getSaveType()))
                        .forEach(rosterInfoModel -> rosterInfoModel.setSaveType("1"));
                rosterShiftModel.getRealRosterList().stream()
                        .filter(rosterInfoModel -> rosterInfoModel.getDateAttribute() == DateAttribute.HOLIDAY)
                        .filter(rosterInfoModel -> "3".equals(rosterInfoModel.getSaveType()))
                        .forEach(rosterInfoModel -> rosterInfoModel.setSaveType("1"));
            }
        }
    }

    private void saveAndLog(CopyRosterBO copyRosterParam, IFormView view, CloseCallBack closeCallBack) {
        // Logs the whole BO through its toString before the log entry and task are created.
        LOG.info("CopyRosterBO.saveAndLog:{}", copyRosterParam);

        RosterAddLogParam rosterAddLogParam = genRosterLogAddParam(copyRosterParam);

        // op start add log
        DynamicObject rosterLog = RosterLogService.getInstance().addRosterLog(rosterAddLogParam, false);
        // Localised job name, resolved from the resource key CopyRosterService_01.
        String jobName = ResManager.loadKDString("复制排班后台任务", "CopyRosterService_01", "wtc-wts-business");
        RosterDataService.getInstance().saveRosterDataWithTask(rosterAddLogParam, view, closeCallBack, jobName, rosterLog, "CopyRosterBO");
    }

    /**
     * generate the RosterInfoModel, or null when nothing is to be saved for the date
     */
    private RosterInfoModel genRosterInfoModel(CopyRosterBO copyRosterParam, boolean isReplaceShift, Map<LocalDate, AttFileRosterVO> srcCurrAttFileRosterVOMap, Map<LocalDate, AttFileRosterVO> attFileRosterInfoMap, LocalDate currDate) {
        // A target with no existing roster gives a null map, and each day is then treated as
        // having no shift.
        AttFileRosterVO currTarAttFileRosterVO = attFileRosterInfoMap != null ? attFileRosterInfoMap.get(currDate) : null;

        AttFileRosterVO srcAttFileRosterBo = srcCurrAttFileRosterVOMap.get(currDate);
        // Days with no source entry return null and are left out of the target's list.
        if (srcAttFileRosterBo != null) {
            RosterBO currSrcRosterBO = srcAttFileRosterBo.getRosterBO(copyRosterParam.getSrcRosterType());

            RosterBO currTarRosterBO = currTarAttFileRosterVO != null ? currTarAttFileRosterVO.getRosterBO(copyRosterParam.getTargetRosterType()) : null;

            // 未开启替换时，只填充目标人员尚未排班次的日期；已排班次的日期保持不变
            boolean shiftIsNull = currTarRosterBO == null || currTarRosterBO.getShiftBoId() == 0L;
            // With replace on, every day that has a source entry produces a row. With replace off,
            // only days where the target has no shift (no record, or a shift boid of 0) produce
            // one.
            if (isReplaceShift || shiftIsNull) {
                // 客制化保存
                String rosterSource = RosterSourceEnum.CUSTOMER.getCode();

                RosterInfoModel rosterInfoModel = new RosterInfoModel();
                // Save type "2" fills an empty day and "3" overwrites an existing shift, so an
                // empty target day gets "2" even when replace is on.
                if (shiftIsNull) {
                    rosterInfoModel.setSaveType("2");
                } else {
                    rosterInfoModel.setSaveType("3");
                }

                // The shift comes from the source, but the roster type is the target's, so copying
                // from plan to actual (or the reverse) relabels the rows.
                rosterInfoModel.setShiftBoId(String.valueOf(currSrcRosterBO.getShiftBoId()));
                rosterInfoModel.setRosterType(copyRosterParam.getTargetRosterType());
                rosterInfoModel.setRosterSource(rosterSource);

                Date date = WTCDateUtils.toDate(currDate);
                rosterInfoModel.setRosterDate(date);
                rosterInfoModel.setRosterDateStr(HRDateTimeUtils.format(date, "yyyy-MM-dd"));
                rosterInfoModel.setHasRoster(true);
                // When the target already has a record for the day, even one whose shift boid is
                // 0, its boid, work schedule id, date type, date attribute and holiday are carried
                // over. A day with no target record leaves these fields unset, and handleHoliday
                // then never sees it as a holiday.
                if (currTarAttFileRosterVO != null && currTarRosterBO != null) {
                    rosterInfoModel.setBoId(String.valueOf(currTarRosterBO.getBoid()));
                    rosterInfoModel.setWorkSchId(String.valueOf(currTarRosterBO.getWorkSchId()));
                    rosterInfoModel.setDateType(currTarRosterBO.getDateType());
                    rosterInfoModel.setDateAttribute(currTarRosterBO.getDateProp());
                    rosterInfoModel.setOriginDateType(currTarRosterBO.getOriginDateType());
                    rosterInfoModel.setOriginDateProp(currTarRosterBO.getOriginDateProp());
                    rosterInfoModel.setHoliday(currTarRosterBO.getHoliday());
                }

                return rosterInfoModel;
            }
        }
        return null;
    }

    /**
     * generate log info
     */
    private RosterAddLogParam genRosterLogAddParam(CopyRosterBO copyRosterParam) {
        // The log param records the org, the target boids, the date range, the person-copy
        // operation type and the user's description, with the BO itself also passed along.
        return RosterLogService
                .getInstance().genRosterLogAddParam(copyRosterParam.getOrgId(),
                        copyRosterParam.getTargetAttFileBaseBoIds(), copyRosterParam,
                        copyRosterParam.getStartDate(), copyRosterParam.getEndDate(),
                        RosterOpTypeEnum.COPY_ROSTER_PERSON, copyRosterParam.getDesc());
    }

}

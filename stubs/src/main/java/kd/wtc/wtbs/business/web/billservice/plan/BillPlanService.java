// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.billservice.plan.BillPlanService, written from the project's callers.
package kd.wtc.wtbs.business.web.billservice.plan;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;

public class BillPlanService {

    private static final BillPlanService INS = new BillPlanService();

    public static BillPlanService getInstance() {
        return INS;
    }

    /**
     * Fills each (file, day) with the plan version valid that day of the plan assigned to the file that day
     * (the file's assignment rows of the schedule kind, field {@code scheduleEnum.getKey()} = plan boid).
     */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> planInfos, AttFileScheduleEnum scheduleEnum,
                                         String planEntity) {
        if (planInfos == null || planInfos.isEmpty()) {
            return;
        }
        Set<Long> fileBoIds = new HashSet<>();
        planInfos.forEach(info -> fileBoIds.add(info.getAttFileBoId()));
        AttFileScheduleQueryParam queryParam = new AttFileScheduleQueryParam();
        queryParam.setFileBoIdSet(fileBoIds);
        Map<Long, List<DynamicObject>> assignMap = AttFileScheduleServiceImpl.getInstance()
                .queryAttFileSchedule(scheduleEnum, queryParam);

        Set<Long> planBoIds = new HashSet<>();
        assignMap.values().forEach(rows -> rows.forEach(row ->
                planBoIds.add(WTCDynamicObjectUtils.getBaseDataId(row, scheduleEnum.getKey()))));
        Map<Long, List<DynamicObject>> planVersionMap = WTCHisServiceHelper.queryHisVersionDyMap(planEntity, planBoIds,
                null, null);
        // the versions are whole objects, so callers can read every plan field
        for (BillDutyDatePlanInfo info : planInfos) {
            DynamicObject assignRow = WTCHisServiceHelper.getHisVersionDy(info.getQueryDate(),
                    assignMap.get(info.getAttFileBoId()));
            if (assignRow != null) {
                long planBoId = WTCDynamicObjectUtils.getBaseDataId(assignRow, scheduleEnum.getKey());
                DynamicObject version = WTCHisServiceHelper.getCurrVersionDy(planVersionMap, planBoId, info.getQueryDate());
                if (version != null) {
                    info.setPlanDy(version);
                }
            }
        }
    }
}

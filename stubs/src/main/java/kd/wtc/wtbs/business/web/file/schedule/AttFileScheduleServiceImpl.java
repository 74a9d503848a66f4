// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.file.schedule.AttFileScheduleServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.web.file.schedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.file.AttFileQueryHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.attfile.AttFileScheduleQueryParam;

/**
 * Assignments of attendance files (wtp_attfileschedule rows: the file bo "attfileid", its version
 * "attfilevid", the range bsed..bsled and the assigned object in the field named by the kind's key, e.g. "ws").
 */
public class AttFileScheduleServiceImpl {

    private static final AttFileScheduleServiceImpl INSTANCE = new AttFileScheduleServiceImpl();

    public static AttFileScheduleServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Plain rows of the kind meeting the range, by file bo id, ordered by bsed. */
    public Map<Long, List<DynamicObject>> queryAttFileSchedule(AttFileScheduleEnum scheduleEnum, AttFileScheduleQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(WTCHisServiceHelper.dataStatusValidQFilter());
        filters.add(new QFilter(scheduleEnum.getKey(), "!=", 0L));
        if (param.getFileBoIdSet() != null) {
            filters.add(new QFilter("attfileid", "in", param.getFileBoIdSet()));
        }
        filters.add(WTCHisServiceHelper.getDateQFilter(param.getStartDate(), param.getEndDate()));
        // rows are grouped by attfileid, so it is always selected (a repeated column does no harm)
        String properties = (param.getProperties() != null ? param.getProperties() : AttFileQueryHelper.getQueryField(scheduleEnum))
                + ",attfileid";
        DynamicObject[] rows = new HRBaseServiceHelper("wtp_attfileschedule").queryOriginalArray(properties,
                filters.toArray(new QFilter[0]), "bsed");
        Map<Long, List<DynamicObject>> retMap = new LinkedHashMap<>();
        for (DynamicObject row : rows) {
            retMap.computeIfAbsent(row.getLong("attfileid"), key -> new ArrayList<>()).add(row);
        }
        return retMap;
    }
}

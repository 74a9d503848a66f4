// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.web.attendperson;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Attendance people (the files' "attperson", entity hrpi_person). */
public class AttendPersonServiceImpl {

    private static final AttendPersonServiceImpl INSTANCE = new AttendPersonServiceImpl();

    public static AttendPersonServiceImpl getInstance() {
        return INSTANCE;
    }

    /** Plain rows of the asked properties of the people. */
    public DynamicObject[] queryAttendPersonByPersonIds(List<Long> personIds, String properties) {
        return new HRBaseServiceHelper("hrpi_person").queryOriginalArray(properties,
                new QFilter[]{new QFilter("id", "in", personIds)});
    }
}

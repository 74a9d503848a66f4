// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.file.AttFileQueryHelper, written from the project's callers.
package kd.wtc.wtbs.business.web.file;

import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;

/** Select lists of attendance-file queries. */
public final class AttFileQueryHelper {

    private AttFileQueryHelper() {
    }

    /** The fields of a file's assignment rows of the kind: the row, its file and version, range and the assigned object. */
    public static String getQueryField(AttFileScheduleEnum scheduleEnum) {
        String key = scheduleEnum.getKey();
        return "id,attfileid,attfileid.id,attfilevid,bsed,bsled," + key + "," + key + ".id," + key + ".number," + key + ".name";
    }
}

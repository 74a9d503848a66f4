/*
 * Names the actions, page codes, button keys and field keys of the shift-trim screens as interface
 * string constants, grouped under the marked headings; two parameter numbers repeat values from
 * RosterConstants.
 */
package kd.wtc.wts.common.constants;

public interface TrimRosterConstants {

    /***
     * 界面动作
     */
    String BAR_ADD_SINGLE = "addsingle";

    String BAR_ADD_SELF = "addself";

    String BAR_ADD_DOUBLE = "adddouble";

    String BAR_ADD_BATCH = "addbatch";

    String BAR_OK = "btnok";

    String CLICK_BATCHGEN = "batchgen";
    /***
     * 界面编码
     */
    String PAGE_WTS_SINGLETRIMROSTER = "wts_sgltrimshiftbill";

    String PAGE_WTS_SELFTRIMROSTER = "wts_selftrimshiftbill";

    String PAGE_WTS_DOUBLETRIMROSTER = "wts_dbltrimshiftbill";

    String PAGE_WTS_BATCHTRIMSINGLE = "wts_batchtrimsingle";

    /***
     * 按钮标识
     */
    String SUBMIT_AND_AUDIT = "submit-audit";

    String AUDIT_LAST = "lastaudit";

    String MESSAGE = "message";

    /***
     * 界面字段
     */
    String FIELD_TRIMWAY = "trimway";

    /**
     * These two use camelCase, "startDate" and "endDate", unlike the lowercase field keys around
     * them, so they must be written exactly so.
     */
    String FIELD_STARTDATE = "startDate";

    String FIELD_ENDDATE = "endDate";

    String FIELD_TRIMTYPE = "trimtype";

    String FIELD_TRIMTYPEBATCH = "trimtypebatch";

    String FIELD_OLDSHIFT = "oldshift";

    String FIELD_OLDSHIFTDETAIL = "oldshiftdetail";

    String FIELD_NEWSHIFT = "newshift";

    String FIELD_NEWSHIFTBATCH = "newshiftbatch";

    String FIELD_NEWSHIFTDETAIL = "newshiftdetail";

    String FIELD_TRIMDATE = "trimdate";

    /**
     * The constant is named for the att person, but its value is "personid".
     */
    String FIELD_ATTPERSON = "personid";

    /**
     * 调班模块的排班参数catch key值
     */

    String FIELD_ROSTERTRIMPARAM = "rostertrimparam";

    String FIELD_SELFTRIMDATE = "selftrimdate";

    /**
     * Same strings as RosterConstants.CHECK_BY_SHIFT_GROUP_NUMBER and SHOW_PLAN_ROSTER_NUMBER
     * respectively.
     */
    String TRIM_GROUP_PARAM_NUMBER = "PER_20210922_02";

    String TRIM_PLAN_PARAM_NUMBER = "PER_20210922_01";

    String FIELD_TRIMATTPERINF = "trimattperinf";

    String FIELD_DOUBLETRIMDATE = "doubletrimdate";

    String FIELD_RICHTEXTEDITORAP = "richtexteditorap";

    String KEY_TRIM_PAGE_STATUS_EDIT = "KEY_TRIM_PAGE_STATUS_EDIT";
}

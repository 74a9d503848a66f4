package kd.wtc.wts.common.constants.roster;

/**
 * 排班结果的一些字段定义
 */
public interface RosterOperationConst {

    /**
     * 排班人员结果界面
     */
    String PAGE_WTS_ROSTEROPRESULT = "wts_rosteropresult";
    /**
     * 排班结果明细界面
     */
    String PAGE_WTS_ROSTERRESULTDETAIL = "wts_rosterresultdetail";
    /**
     * 版本号
     */
    String VERSION = "version";
    /**
     * 个人排班结果操作类型
     */
    String OPERATETYPE = "operatetype";
    /**
     * 状态
     */
    String STATUS = "status";
    /**
     * 个人排班结果名称
     */
    String NAME = "name";
    /**
     * 个人排班结果编码
     */
    String NUMBER = "number";

    /**
     * 排班类型
     */
    String ROSTERTYPE = "rostertype";
    /**
     * 排班日期
     */
    String ROSTERDATE = "rosterdate";

    /**
     * 档案数据
     */
    String ATTFILEBASE = "attfilebase";
    /**
     * 排班信息
     */
    String MESSAGE = "message";
    /**
     * ModifyRosterTask 校验类型 (部分字段一致,校验过程不一致)
     */
    String VALIDTYPE = "validType";

}

package kd.wtc.wts.common.constants.roster;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public interface RosterLogConst {
    /**
     * 考勤排班日志主界面
     */
    String PAGE_WTS_ROSTERLOG = "wts_rosterlog";
    /**
     * 考勤排班明细界面
     */
    String PAGE_WTS_ROSTERLOGINFO = "wts_rosterloginfo";
    /**
     * 考勤排班明细查询
     */
    String PAGE_WTS_ROSTERLOGINFOQUERY = "wts_rosterloginfolistview";
    /**
     * 排班日志界面空页面
     */
    String PAGE_WTS_EMPTYLIST = "wts_emptylist";
    /**
     * 日志明细页签
     */
    String KEY_TAB = "tabap";
    /**
     * 日志明细页签
     */
    String TAB_ALL = "taball";
    /**
     * 日志明细页签
     */
    String TAB_SUCCESS = "tabsuccess";
    /**
     * 日志明细页签
     */
    String TAB_FAIL = "tabfail";
    /**
     * 日志明细页签
     */
    String TAB_UNEXE = "tabpageap";
    /**
     * 日志明细标签
     */
    String LBL_SUFFIX = "lbl";

    /**
     * 缓存下标题的Key
     */
    String CACHE_SUBLIST = "cache_sublist";
    /**
     * 缓存tab选中的key
     */
    String CACHE_TAB_SELECTED = "cache_tab_selected";
    /**
     * 档案明细状态（正在执行）
     */
    String VAL_FILE_STATUS_ING = "0";
    /**
     * 档案明细状态（执行成功）
     */
    String VAL_FILE_STATUS_SUCCESS = "1";
    /**
     * 档案明细状态（执行失败）
     */
    String VAL_FILE_STATUS_FAIL = "2";
    /**
     * 档案明细状态（未执行）
     */
    String VAL_FILE_STATUS_UNEXECUTED = "-1";
    /**
     * 任务执行状态（正在执行）
     */
    String VAL_TASK_STATUS_ING = "0";
    /**
     * 任务执行状态（执行结束）
     */
    String VAL_TASK_STATUS_FINISHED = "1";
    /**
     * 任务执行状态（正在终止）
     */
    String VAL_TASK_STATUS_ENDING = "3";
    /**
     * 任务执行状态（终止完成）
     */
    String VAL_TASK_STATUS_END = "2";
    /**
     * 业务执行状态 排班中
     */
    String BIZ_STATUS_ING = "1";
    /**
     * 业务执行状态 未执行
     */
    String BIZ_STATUS_UNEXE = "2";
    /**
     * 业务执行状态 排班成功
     */
    String BIZ_STATUS_SUCCESS = "3";
    /**
     * 业务执行状态 排班失败
     */
    String BIZ_STATUS_FAIL = "4";
    /**
     * 业务执行状态 部分成功
     */
    String BIZ_STATUS_PART_SUCCESS = "5";
    /**
     * 列表数据项状态status（排班状态）
     */
    String KEY_STATUS = "status";
    /**
     * 日志头id
     */
    String FIELD_ID = "id";
    /**
     * 日志头 单据编号
     */
    String FIELD_BILLNO = "billno";
    /**
     * 主界面核算组织
     */
    String FIELD_ORG = "org";
    /**
     * 日志头 任务状态
     */
    String FIELD_TASKSTATUS = "taskstatus";
    /**
     * 日志头 操作人
     */
    String FIELD_OPERATOR = "operator";
    /**
     * 日志头 任务开始时间
     */
    String FIELD_TASKSTARTTIME = "taskstarttime";
    /**
     * 日志头 任务结束时间
     */
    String FIELD_TASKENDTIME = "taskendtime";
    /**
     * 日志头 耗费时间
     */
    String FIELD_TAKETIMES = "taketimes";
    /**
     * 日志头 排班总数
     */
    String FIELD_ALLROSTERNUM = "allrosternum";
    /**
     * 日志头 成功排班数
     */
    String FIELD_SUCCROSTERNUM = "succrosternum";
    /**
     * 日志头 失败排班数
     */
    String FIELD_FAILROSTERNUM = "failrosternum";
    /**
     * 日志头 排班总人数
     */
    String FIELD_ALLROSTERPERSONNUM = "allrosterpersonnum";
    /**
     * 日志头 成功排班人数
     */
    String FIELD_SUCCROSTERPERSONNUM = "succrosterpersonnum";
    /**
     * 日志头 失败排班人数
     */
    String FIELD_FAILROSTERPERSONNUM = "failrosterpersonnum";
    /**
     * 日志头 正在排班总人数
     */
    String FIELD_RUNPERSONNUM = "runpersonnum";
    /**
     * 日志头 正在排班总数
     */
    String FIELD_RUNROSTERNUM = "runrosternum";
    /**
     * 日志头 未执行人数
     */
    String FIELD_UNEXEPERSONNUM = "unexepersonnum";
    /**
     * 日志头 未执行排班数
     */
    String FIELD_UNEXEROSTERNUM = "unexerosternum";
    /**
     * 日志明细 操作类型
     */
    String FIELD_OPERATETYPE = "operatetype";
    /**
     * 日志明细 操作类型明细
     */
    String FIELD_OPERATEDETAIlTYPE = "operatedetailtype";
    /**
     * 任务日志 操作详情
     */
    String FIELD_OPERATEINFO = "operateinfo";
    /**
     * 日志明细 描述
     */
    String FIELD_DESCRIPTION = "description";
    /**
     * 考勤排班记录 来源
     */
    String FIELD_SOURCE = "source";
    /**
     * 子任务 业务执行状态
     */
    String FIELD_BIZSTATUS = "bizstatus";
    /**
     * 子任务 执行档案信息（排班人员名称）
     */
    String FIELD_ATTFILEBASE = "attfilebase";
    /**
     * 子任务 人员排班信息
     */
    String FIELD_ATTFILEBASEF7 = "attfilebasef7";
    /**
     * 子任务/日志明细 开始日期
     */
    String FIELD_STARTDATE = "startdate";
    /**
     * 子任务/日志明细 结束日期
     */
    String FIELD_ENDDATE = "enddate";
    /**
     * 日志明细 状态
     */
    String FIELD_STATUS = "status";
    /**
     * 子任务 失败详情
     */
    String FIELD_FAILRESULT = "failresult";
    /**
     * 日志明细字段 排班流水id
     */
    String FIELD_LOGBILLID = "logbillid";
    /**
     * 日志明细字段 排班流水信息
     */
    String FIELD_ROSTERINFO = "rosterinfo";
    /**
     * 日志明细字段 日志创建时间
     */
    String CREATE_TIME = "createtime";
    /**
     * 右侧失败详情跳子任务详情
     */
    String FIELD_SUBTASKID = "subtaskid";
    /**
     * 客户端失败详情weblist查询加载字段
     */
    String SELECT_PROP = "id,attfilebase";
    /**
     * 日志明细界面
     */
    String PAGE_WTS_ROSTERTASK = "wts_rostertask";
    /**
     * 日志明细界面
     */
    String PAGE_WTS_ROSTERSUBTASK = "wts_rostersubtask";
    /**
     * 客户端失败详情textlist查询加载字段
     */
    String SELECT_PROP_LOGDETAIL = "id,attfilebase,status,failresult,startdate,enddate";
    /**
     * 总档案数
     */
    String ALL_FILE_NUM = "allfilenum";
    /**
     * 执行中档案数
     */
    String RUN_FILE_NUM = "runfilenum";
    /**
     * 成功档案数
     */
    String OK_FILE_NUM = "okfilenum";
    /**
     * 失败档案数
     */
    String FAIL_FILE_NUM = "failfilenum";
    /**
     * 排班中/部分排班的档案数
     */
    String HALF_FILE_NUM = "halffilenum";

    /**
     * 最大报错内容
     */
    int MAX_SIZE_ERROR_INFO = 10000;
    /**
     * 最大排班执行小时
     */
    int MAX_TASK_TIME_HOUR = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wts.roster.maxTaskTimeHour", 5);
}

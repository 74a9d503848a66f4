package kd.wtc.wts.common.constants.roster;

import kd.wtc.wtbs.common.MultiLangEnumBridge;

/**
 * @description: 考勤排班任务常见参数定义
 */
public interface TaskConstants {
    /**
     * 任务结束后回调处理方式KEY
     */
    String TASK_CLOSE_CALLBACK = "taskclosecallback";

    /**
     * 记录一下任务是否已经结束了
     */
    String TASK_END = "taskend";

    /**
     * 任务执行状态 正在排班
     */
    String TASK_INFO = "taskinfo";
    /**
     * 任务执行结果
     */
    String TASK_RESULT = "taskresult";
    /**
     * 任务执行结束
     */
    String TASK_END_TRUE = "true";
    /**
     * 定时任务ID
     */
    String JOB_ID = "jobId";
    /**
     * 所有排班数据的主键
     */
    String ALL_DATA_LIST = "allDataList";
    /**
     * 日志Param
     */
    String ROSTER_LOG_PARAM = "rosterLogParam";
    /**
     * 任务类型
     */
    String TASK_TYPE = "taskType";
    /**
     * 复制排班 参数名称
     */
    String COPY_ROSTER_BO = "CopyRosterBO";
    /**
     * 分配循环班次参数名称
     */
    String CYCLE_ROSTER_BO = "CycleRosterBO";
    /**
     * 后台任务同步排班参数
     */
    String SYNC_ROSTER_PARAM = "SyncRosterParam";

    /**
     * 后台定时任务名称
     */
    MultiLangEnumBridge JOB_NAME_ROSTER = new MultiLangEnumBridge("排班后台任务", "TaskConstants_0", "wtc-wts-common");

    /**
     * 排班任务执行提醒文字
     */
    MultiLangEnumBridge TIP_TAKS_EXECUTING = new MultiLangEnumBridge("任务执行中，若任务耗时较长，您可转为后台运行，系统在完成排班后将给您发送通知，请留意系统消息。", "TaskConstants_1", "wtc-wts-common");
}

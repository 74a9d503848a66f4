/*
 * Gathers the names of roster settings as string constants, so code that reads a setting looks it
 * up by one shared key; every key starts with kd.wtc.wts.roster, and the comment above each one
 * says what limit or policy it names.
 */
package kd.wtc.wts.common.config;

/**
 * ATTFILE_BATCH_SIZE and QUREY_ATTFILE_BATCH_SIZE carry the same description yet hold different
 * strings, so a value stored under one key is not found through the other.
 */
public class ConfigName {

    /**
     * 全天样最大出勤时长的名称
     */
    public static final String MAX_TASK_TIME_HOUR = "kd.wtc.wts.roster.maxTaskTimeHour";

    /**
     * 班表导入校验失败时行数据策略名称
     */
    public static final String IMPORT_VALIDATE_ENABLE = "kd.wtc.wts.roster.importValidateEnable";

    /**
     * 排班数据默认每页大小
     */
    public static final String TASK_BATCH_SIZE = "kd.wtc.wts.roster.taskBatchSize";

    /**
     * 排班数据每页最小的人员数
     */
    public static final String TASK_MIN_PAGE_SIZE = "kd.wtc.wts.roster.taskMinPageSize";

    /**
     * 任务中心排班导入一次性最多处理的数据量
     */
    public static final String IMPORT_MAX_SIZE = "kd.wtc.wts.roster.importMaxSize";

    /**
     * 根据档案id集合查询获取档案一次性查询的最大档案id数
     */
    public static final String ATTFILE_BATCH_SIZE = "kd.wtc.wts.roster.attFileBatchSize";

    /**
     * 根据档案id集合查询获取档案一次性查询的最大档案id数
     */
    public static final String QUREY_ATTFILE_BATCH_SIZE = "kd.wtc.wts.roster.qureyAttfileBatchSize";

    /**
     * 调休单自动提交时，班表修改数据量超过该值以后执行同步排班逻辑时根据人员分批执行
     */
    public static final String BATCH_SYNC_SIZE = "kd.wtc.wts.roster.batchSyncSize";

    /**
     * 下载查询结果文件的排班表最大人天数
     */
    public static final String API_QUERY_MAX_FILE_SIZE = "kd.wtc.wts.roster.openapi.query.maxFileSize";

    /**
     * 下载查询结果文件的排班表最大天数范围
     */
    public static final String API_QUERY_MAX_DAYS = "kd.wtc.wts.roster.openapi.query.maxDays";
    
    /**
     * 班表导出时处理的班表数据量
     */
    public static final String MAX_EXPORT_DATA_SIZE_OF_ROSTER_TABLE = "kd.wtc.wts.roster.export.rostertable.maxSize";
    
}

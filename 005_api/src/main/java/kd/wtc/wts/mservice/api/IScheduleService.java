package kd.wtc.wts.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 排班结果接口
 * 
 */
public interface IScheduleService {

    /**
     * 是否休息日
     */
    public static final String IS_OFF = "isoff";

    /**
     * 班次id
     */
    public static final String SHIFTID = "shiftid";

    /**
     * 日期类别名称
     */
    public static final String DATE_ATTRIBUTE_NAME = "dateattributename";

    /**
     * 日期类别标识
     */
    public static final String DATE_ATTRIBUTE_CODE = "dateattributecode";

    /**
     * 假日id
     */
    public static final String HOLIDAY_ID_SET = "holidayidset";

    /**
     * 假日名称
     */
    public static final String HOLIDAY_NAME_SET = "holidaynameset";

    /**
     * 排班异常
     */
    public static final String IS_EXCEPTION = "isexception";

    // single、many
    public static final String QP_BIZ_KEY = "bizKey"; 
    // start date format is yyyy-MM-dd
    public static final String QP_START_DATE = "startDate";
    // startDate work schedule id
    public static final String QP_START_DATE_WORK_SCHEDULE_ID = "startDateWorkScheduleId";
    // end date format is yyyy-MM-dd
    public static final String QP_END_DATE = "endDate";
    // endDate work schedule id
    public static final String QP_END_DATE_WORK_SCHEDULE_ID = "endDateWorkScheduleId";


    @Deprecated
    Map<String, Map<String, Object>> queryScheduleInfo(Long attFileId, String startDate, String endDate);

    /**
     * 根据区间内的所有考勤档案关联单据获取排班结果
     *
     * @param orgId
     * @param bizKey 单人可以传入single, 多人可以传入many
     * @param attFileBoIds [attFileBoId1,attFileBoId2]
     * @return [{"attFileBoId":{"2020-01-01":{"shiftid":1},{"isoff":"1"}}},{}]
     * <pre>
     * {
     *     "2601345856": {
     *          "20180510": {
     *              "shiftid": "-1",
     *              "isoff": false
     *          },
     *          "20180510_start": "20180510",
     *          "20180511": {
     *              "shiftid": "-1",
     *              "isoff": false
     *          },
     *         "20180511_start": "20180511",
     *         "20180512_1": {
     *              "shiftid": "12",
     *              "isoff": false
     *          },
     *          "20180512": {
     *              "shiftid": "12",
     *              "isoff": false
     *          },
     *          "20180512_2": {
     *              "shiftid": "-1",
     *              "isoff": false
     *          },
     *          "20180513_1": {
     *              "shiftid": "12",
     *              "isoff": false
     *          },
     *          "20180513": {
     *              "shiftid": "12",
     *              "isoff": false
     *          },
     *          "20180513_2": {
     *              "shiftid": "-1",
     *              "isoff": false
     *          },
     *          "20180513_end": "20180513"
     *      }
     *  }
     * </pre>
     */
    Map<String, Map<String, Object>> queryScheduleInfoByAttFileBoId(Long orgId, String bizKey, Set<Long> attFileBoIds);

    /**
     * 传入入离调档记录，查询排班
     *
     * @param orgId
     * @param bizKey 单人可以传入single, 多人可以传入many
     * @param attFileBoIds 要查询的考勤档案关联单据id
     */
    Map<String, Map<String, Object>> queryScheduleInfoByPersonId(
            Long orgId, String bizKey, Set<Long> attFileBoIds);

    /**
     * 传入要查询的排班日期，查询排班
     *
     * @param orgId
     * @param bizKey 单人可以传入single, 多人可以传入many
     * @param attFileBoIds 要查询的考勤档案关联单据id
     * @param queryDates 要查询的排班日期
     */
    Map<String, Map<String, Object>> queryScheduleInfoByPersonIdAndFileBoId(
            Long orgId, String bizKey, Set<Long> attFileBoIds,
            List<Long> queryDates);

    /**
     * 关联单据的考勤区间与其他日期区间无重叠
     * @param boStartDate
     * @param startShiftId
     * @param boEndDate
     * @param endShiftId
     * @return boolean
     */
    boolean isShiftPeriodOverlap(Date boStartDate, Long startShiftId,
            Date boEndDate, Long endShiftId);

    /**
     * interface to help check shift period overlap
     *
     * @param queryParam query parameters keyed by the QP_* constants
     */
    public default Map<String, Boolean> isShiftPeriodOverlap(
            List<Map<String, Object>> queryParam) {
        return null;
    }

    /**
     * 将传入的人员班次记录，同步进排班模块，
     * 
     * @param atdayNumberResultData 人员班次记录
     */
    @Deprecated
    void syncRosterData(Map<Long, Long> atdayNumberResultData);

    /**
     * 根据attfileId、开始日期和结束日期在排班结果中查询班次信息
     * @param attFileId 考勤档案
     * @param startDate 开始日期
     * @param endDate 结束日期（包括结束日期）
     * @return map格式为[人员日期维度:班次信息]
     * <pre>
     * {
     *     "1": {
     *        "20200504":{
     *                     "shiftid": "2",
     *                     "isoff": true
     *                   }
     *     }
     * }
     * </pre>
     */  
     Map<String, Map<String, Object>> queryRosterDataByFileId(Long attFileId, Date startDate, Date endDate);

    /**
     * 根据attFileIds、开始日期和结束日期在排班结果中查询班次信息
     * @param attFileIds 考勤档案
     * @param startDate 开始日期
     * @param endDate 结束日期（包括结束日期）
     * @return map格式为[attFileId:[人员日期维度:班次信息]]
     * <pre>
     * {
     *     "1": {
     *        "20200504":{
     *                     "shiftid": "2",
     *                     "isoff": true
     *                   }
     *     }
     * }
     * </pre>
     */  
    Map<Long, Map<String, Map<String, Object>>> queryRosterDataByFileIds(List<Long> attFileIds, Date startDate, Date endDate);

    /**
     * 根据personId、开始日期和结束日期在排班结果中查询班次信息
     * @param personId 人员ID
     * @param startDate 开始日期
     * @param endDate 结束日期（包括结束日期）
     * @return map格式为[人员日期维度:班次信息]
     * <pre>
     * {
     *     "1": {
     *        "20200504":{
     *                     "shiftid": "2",
     *                     "isoff": true
     *                   }
     *     }
     * }
     * </pre>
     */
    Map<String, Map<String, Object>> queryRosterDataByPersonId(Long personId, Date startDate, Date endDate);

    /**
     * 根据personIds、开始日期和结束日期在排班结果中查询班次信息
     * @param personIds 人员ID集合
     * @param startDate 开始日期
     * @param endDate 结束日期（包括结束日期）
     * @return map格式为[人员ID:[人员日期维度:班次信息]]
     * <pre>
     * {
     *     "1": {
     *        "20200504":{
     *                     "shiftid": "2",
     *                     "isoff": true
     *                   }
     *     }
     * }
     * </pre>
     */
    Map<Long, Map<String, Map<String, Object>>> queryRosterDataByPersonIds(List<Long> personIds, Date startDate, Date endDate);

    /**
     * 传入人员（标记了需要计算明细工时的）的排班结果，同步到排班模块，
     * 
     * @param isRefreshRoster ：
     *            刷新班表
     * @param rosterBoInfoList 
     *            排班结果
     * @return Map<String, Object> 同步结果
     */
     Map<String, Object> syncRosterByAttFile(boolean isRefreshRoster, List<Map<String, String>> rosterBoInfoList);
     
}

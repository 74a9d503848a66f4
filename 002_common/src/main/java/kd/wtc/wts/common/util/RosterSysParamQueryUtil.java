/*
 * Static readers for roster system parameters, mostly from the "wtp" app's cached parameters, each
 * turning a missing or unexpected value into a fixed default. No state is held between calls.
 */
package kd.wtc.wts.common.util;

import com.google.common.collect.Sets;

import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppCustomParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.wtc.wtbs.common.util.SystemParamQueryUtil;
import kd.wtc.wtbs.common.util.WTTESystemParamQueryUtil;

/**
 * 查询排班参数相关
 */
public class RosterSysParamQueryUtil {

    /**
     * 获取排班老业务中是否允许修改" 班表内已使用班次锁定方式"
     * @return 是否允许修改" 班表内已使用班次锁定方式"
     */
    public static boolean allowRosterInSws() {
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("allowrosterinswsbill", "wtp");
        if (wtpSystemParam == null) {
            return false;
        }
        // Only a real Boolean TRUE gives true. A String "true" or any other type yields false.
        return Boolean.TRUE.equals(wtpSystemParam);
    }

    /**
     * 获取老业务排班新增系统参数"允许锁定的班次"
     * @return "允许锁定的班次"的值
     */
    public static boolean allowSwInLock() {
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("allowswsinlock", "wtp");
        if (wtpSystemParam == null) {
            return false;
        }
        // Same rule as allowRosterInSws: null or anything but Boolean TRUE gives false.
        return Boolean.TRUE.equals(wtpSystemParam);
    }

    /**
     *  是否启用排班锁定功能
     * */
    public static boolean isEnableFrozen() {
        Boolean frozenOpen = SystemParamQueryUtil.isFrozenOpen();
        // A null from isFrozenOpen is not FALSE, so it falls through and the schedule parameter
        // decides. The feature is on only when the frozen switch is not FALSE and the schedule
        // parameter is Boolean TRUE.
        if (Boolean.FALSE.equals(frozenOpen)) {
            return false;
        }
        Object schedule = WTTESystemParamQueryUtil.loadAppParameterFromCache("schedule");
        //默认关闭
        Boolean isOpenSchedule = Boolean.FALSE;
        // A null or non-Boolean value keeps the default false.
        if (schedule instanceof Boolean) {
            isOpenSchedule = (Boolean) schedule;
        }
        return Boolean.TRUE.equals(isOpenSchedule);
    }

    /**
     * 排班统计方式 : "1"={排班时间以及非排班时间} 其他={只排班时间}
     * 默认为只排班时间（false）
     */
    public static boolean getRosterTimeStatisticsMode() {
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("hasrosteroffhour", "wtp");
        if (wtpSystemParam == null) {
            return false;
        }

        // Compares the string form, so both Integer 1 and String "1" give true, and "0" or "true"
        // give false.
        return StringUtils.equals("1", wtpSystemParam.toString());
    }

    public static int getAssignShiftGrpMaxNum(){
        Object wtpSystemParam = SystemParamQueryUtil.loadAppParameterFromCache("assignshiftgrpmaxnum", "wtp");
        if (wtpSystemParam == null) {
            // 5000 applies only when the parameter is absent. A present value such as "5000.0" or
            // "abc" makes parseInt throw NumberFormatException.
            return 5000;
        }

        return Integer.parseInt(wtpSystemParam.toString());
    }

    /**
     * 获取排班导出班次格式
     */
    public static String getRosterTableExportShiftFormat() {

        AppCustomParam param = new AppCustomParam();
        param.setAppId(AppMetadataCache.getAppInfo("wtp").getId());
        //设置需要查询的key
        param.setSearchKeySet(Sets.newHashSet("rostertable_export_shift_fmt"));
        Map<String, String> paramMap = SystemParamServiceHelper.loadAppCustomParameterFromCache(param);
        // Returns null when the map is null or has no entry for the key, so callers must handle a
        // missing format.
        return paramMap != null ? paramMap.get("rostertable_export_shift_fmt") : null;

    }

}

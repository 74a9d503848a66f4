package kd.wtc.wts.common.constants.roster;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

import kd.wtc.wtbs.common.MultiLangEnumBridge;
import kd.wtc.wts.common.enums.roster.RosterValidTypeEnum;

/**
 * @description: 考勤排班常量
 */
public interface RosterConst {

    /**
     * 人员排班查询、更新字段
     */
    String SELECT_PROPS = "id,shift,rosterdate,islock,plancomplete,ischange,workschedule,"
            + "rostersource,rostertype,attperson,datetype,orgindatetype,dateproperty,orgindateproperty,holiday,iswssync,attfilebase,"
            + "creator,boid,iscurrentversion,datastatus,createtime,modifier,modifytime";

    /**
     * 班次版本查询字段
     */
    String SHIFT_QUERY_PROS = "id,boid,number,name,shiftstart,shiftend,bsed,bsled,firstbsed,"
            + "referencestartday,referenceendday,offnonplan";

    /**
     * 锁定/解锁结果弹窗中不显示的校验类型：排班日期不在考勤档案生效范围内的日期（未执行，不算失败）
     */
    Set<String> NO_IGNORE_MSG_TYPE_SET_FOR_LOCK = ImmutableSet.of(
            RosterValidTypeEnum.ROSTER_BEFORE_ATTFILE_EFFDATE_VALID.getValidType(),
            RosterValidTypeEnum.ATTFILE_STATUS_VALID.getValidType());

    /**
     * 排班列表标题
     */
    MultiLangEnumBridge ROSTER_TITLE = new MultiLangEnumBridge("人员排班", "RosterConst_01", RosterKDString.PROJECT_NAME);
    /**
     * 提示-导出排班日期超过上限，参数：最大天数
     */
    MultiLangEnumBridge ROSTER_EXPORT_MESSAGE = new MultiLangEnumBridge("导出的排班日期不能超过%1$s天，请缩小日期范围后再导出。", "RosterConst_02", RosterKDString.PROJECT_NAME);
    /**
     * 提示-没有可导出的排班数据
     */
    MultiLangEnumBridge ROSTER_EXPORT_EMPTY_MESSAGE = new MultiLangEnumBridge("没有可导出的排班数据。", "RosterConst_03", RosterKDString.PROJECT_NAME);
    /**
     * 排班导入界面标题
     */
    MultiLangEnumBridge ROSTER_IMPORT_TITLE = new MultiLangEnumBridge("排班导入", "RosterConst_04", RosterKDString.PROJECT_NAME);
    /**
     * 排班导出界面标题
     */
    MultiLangEnumBridge ROSTER_EXPORT_TITLE = new MultiLangEnumBridge("排班导出", "RosterConst_05", RosterKDString.PROJECT_NAME);
}

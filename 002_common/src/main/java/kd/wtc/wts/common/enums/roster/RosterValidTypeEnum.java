/*
 * Lists the kinds of validation failure raised while rostering, each with a string code; no lookup
 * by code exists here, so callers compare getValidType themselves.
 */
package kd.wtc.wts.common.enums.roster;

public enum RosterValidTypeEnum {
    //0（排班周期与考勤）、1（排班周期与离职）、2（排班周期与档案权限/绑定考勤期间起止）、3（排班起始时间在考勤档案设定的排班起始时间之前），
    //4（考勤档案在排班周期内任意一天为试用期/离职冻结）、5（班次配置：根据维度的日期类型和日期属性，查找对应的默认班次）

    FROZEN_VALID("0"),//排班时间与考勤期间冻结
    CONCURRENT_VALID("1"),//排班时间与考勤档案离职日期
    ATTFILE_PERM_VALID("2"),//排班时间与考勤档案权限
    ATTFILE_USE_STATUTS_DISCARD("201"),//考勤档在使用状态为废弃
    ROSTER_BEFORE_ATTFILE_EFFDATE_VALID("3"),//排班起止时间在档案起止时间之前
    ATTFILE_STATUS_VALID("4"),//考勤档案在排班周期内任意一天为试用期/离职冻结
    DATETYPE_AND_DATEATTR_VALID("5"),//根据维度的日期类型和日期属性，无法查询到默认班次
    RELATED_WORKSCH_VALID("501"),//没有关联班次
    HOLIDAY_VALID("502"),//没有绑定假期期间
    LOCK_STATUS_VALID("6"),//锁定排班完成排班校验
    COMPLETE_STATUS_VALID("7"),//完成计划排班校验
    REPLACE_SHIFT_VALID("8"),//替换成特定规则的班次，不能进行该项操作
    SHIFT_GROUP_PERM_VALID("9"),//该班次定义的分组授权，不能进行该项操作
    SHIFT_GROUP_FILE_PERM_VALID("902"),//该班次在人员所处组织未被授权
    SHIFT_FIRST_BSED_VALID("10"),//该替换班次对应基础班次非常用班次，不能替换
    SHIFT_OVERLAP_VALID("11"),//该班次时间存在重叠，不支持覆盖吸收
    NOT_RELATED_WORKSCH("12"),//表格导入，人员所处组织没有排班表
    VALIDATE_EXT("13"),//扩展操作校验
    VALIDATE_HOURS_EXT("14"),//排班小时数上下限校验
    SWS_BILL_IN_AUDIT("15"),//单据触发排班：存在未审核的数据
    /**
     * Codes are strings, not a sequence: this one is "-1", and three-digit codes such as "201" and
     * "902" sit among "0" to "15", so declaration order says nothing about code order.
     */
    VALIDATE_NO_ROSTER_DATA("-1"),//没有排班数据
    ;

    private String validType;

    public String getValidType() {
        return validType;
    }

    RosterValidTypeEnum(String validType){
        this.validType = validType;
    }

}

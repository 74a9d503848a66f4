/*
 * Codes for where a roster record came from, ranging from system sync ("-1") to table import
 * ("9").
 */
package kd.wtc.wts.common.enums.roster;

/**
 * @Description 排班记录表-排班来源
 */
public enum RosterSourceEnum {
    /**
     * 个税标准排班：系统（核心数据）同步排班，非人工操作
     */
    RM("-1"),
    /**
     * 手工排班
     */
    CUSTOMER("0"),
    /**
     * 周期排班接口
     */
    SCHEDULE("1"),
    /**
     * 行政组织管理处操作
     */
    ADMINORG("2"),
    /**
     * 排班批量处理接口
     */
    BATCHOP("3"),
    /**
     * 一人一天一班接口表导入
     */
    TABLE_IMPORT("9"),

    /**
     * 单据触发生成排班
     */
    SW_SHIFT_BILL(RosterOpTypeEnum.SW_SHIFT_BILL.getDetailCode());


    /**
     * SW_SHIFT_BILL borrows the "SW" detail code of RosterOpTypeEnum.SW_SHIFT_BILL, so changing
     * that code changes this source code too.
     */
    private String code;

    RosterSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

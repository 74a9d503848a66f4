package kd.wtc.wts.common.enums.roster;

public interface SheetOpTypeConst {
    String INSERT = "1";    // 插入
    String COPY = "2";      // 复制
    String PARSE = "3";     // 粘贴
    String DELETE = "4";    // 删除
    String LOCK = "5";      // 锁定
    String UNLOCK = "6";    // 解锁
    String COMPLETE = "7";  // 完成计划排班
    String CHANGE_DATETYPE = "8";  // 日期类型调整
}

package kd.wtc.wts.common.constants.swshift;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * @description: 调班单常量
 */
public interface SwShiftBillConst {

    /**
     * 调班单分录与分录弹窗之间复制的字段。
     * 按此顺序赋值：弹窗的值变更事件只会清空/重算排在其后的字段（调班日期清空申请班次类型、交换日期、对方档案，
     * 申请班次类型重算本人班次，交换日期、对方档案重算对方班次），故调班日期在前，对方日期、档案在对方班次之前。
     */
    List<String> ENTRY_FIELDS = ImmutableList.of("swdate", "swtype", "fromattfilebo", "fromrostertype",
            "fromshift", "fromdatetype", "beforeshift", "beforedatetype", "aftershift", "afterdatetype",
            "swapscope", "torostertype", "todate", "toattfilebase", "toattfilebo", "toshift", "todatetype", "reason");
}

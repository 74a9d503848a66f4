/*
 * Serializable holder for one shift-swap bill validation failure: bill id, message and type are
 * set through of(), and the entry id and sequence through setters.
 */
package kd.wtc.wts.business.web.swshift.model;

import java.io.Serializable;

/**
 * 调班单校验失败信息
 */
public class SwValidateMsgVo implements Serializable {

    private static final long serialVersionUID = 3925546190721806184L;

    /**
     * 单据 id
     */
    private long billId;
    /**
     * 分录 id
     */
    private long entryId;
    /**
     * 分录行号，0 表示单据头的信息
     */
    private int entrySeq;
    /**
     * 校验失败信息
     */
    private String failMsg;
    /**
     * 校验类型
     */
    private String validateType;

    /**
     * entryId and entrySeq stay 0 until their setters run, so a message built only with of() reads
     * as a bill-header message.
     */
    public static SwValidateMsgVo of(long billId, String failMsg, String validateType) {
        SwValidateMsgVo vo = new SwValidateMsgVo();
        vo.billId = billId;
        vo.failMsg = failMsg;
        vo.validateType = validateType;
        return vo;
    }

    public long getBillId() {
        return billId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public int getEntrySeq() {
        return entrySeq;
    }

    public void setEntrySeq(int entrySeq) {
        this.entrySeq = entrySeq;
    }

    public String getFailMsg() {
        return failMsg;
    }
}

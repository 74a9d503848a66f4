/*
 * Holds a roster validation outcome: passing records, failure and warning entries, and the id of a
 * log bill, with logBillId staying 0 until set.
 */
package kd.wtc.wts.common.model.roster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class RosterValidateResult implements Serializable {

    private static final long serialVersionUID = -8746105175463434411L;
    /**
     * 排班校验通过的数据列表
     */
    private List<DynamicObject> successList;
    /**
     * 排班校验失败的数据
     */
    private List<FailMsgVo> failList = new ArrayList<>();
    /**
     * 提示信息列表
     */
    private List<FailMsgVo> warnList = new ArrayList<>();
    /**
     * 日志单Id
     */
    private long logBillId;

    /**
     * Replaces a null success list with an empty one and stores it, so callers never get null and
     * later calls return that same list.
     */
    public List<DynamicObject> getSuccessList() {
        if(successList==null){
            this.setSuccessList(new ArrayList<DynamicObject>(0));
        }
        return successList;
    }

    public void setSuccessList(List<DynamicObject> successList) {
        this.successList = successList;
    }

    public List<FailMsgVo> getFailList() {
        return failList;
    }

    public void setFailList(List<FailMsgVo> failList) {
        this.failList = failList;
    }

    public long getLogBillId() {
        return logBillId;
    }

    public void setLogBillId(long logBillId) {
        this.logBillId = logBillId;
    }

    public RosterValidateResult() {
    }

    /**
     * failList and warnList keep their empty initial lists here, so only successList may be null
     * until first read.
     */
    public RosterValidateResult(List<DynamicObject> successList) {
        this.successList = successList;
    }

    /**
     * Unlike the one-argument form, this overwrites the initial failList with whatever is passed,
     * including null.
     */
    public RosterValidateResult(List<DynamicObject> successList, List<FailMsgVo> failList) {
        this.successList = successList;
        this.failList = failList;
    }

    public List<FailMsgVo> getWarnList() {
        return warnList;
    }

    public void setWarnList(List<FailMsgVo> warnList) {
        this.warnList = warnList;
    }
}

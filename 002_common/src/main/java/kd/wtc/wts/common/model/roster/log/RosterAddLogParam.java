/*
 * Carries the inputs for writing one roster operation log: operation type, target attendance-file
 * ids, free-form operation info, operator, date range, organization, description, source flag and
 * shift-group ids, plus per-person maps for linked file ids and reasons for not executing. All
 * fields are public and are read or written directly. The full constructor fills the common
 * fields, takes the organization from the current RequestContext and marks the source as a user
 * operation.
 */
package kd.wtc.wts.common.model.roster.log;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.model.roster.FailMsgVo;

/**
 * @Description 新增排班日志 入参对象
 */
public class RosterAddLogParam implements Serializable {

    private static final long serialVersionUID = 1343625651726097435L;
    /**
     * The two allowed values of source: user operation and system execution.
     */
    public static final String SOURCE_USER = "1";
    public static final String SOURCE_SYSTEM = "2";
    // 操作类型
    public RosterOpTypeEnum operateType;
    // 操作对象
    public List<Long> attFileBaseIds;
    // 操作记录信息
    public Object operateInfo = null;
    // 操作人
    public long operatorId;
    // 开始日期
    public Date startDate;
    // 结束日期
    public Date endDate;
    // 核算组织
    public long orgId;
    // 描述
    public String desc;
    // 来源  1-用户操作 2-系统执行
    public String source;
    // 班次组 操作的班次组 多个
    public Set<Long> shiftGrpIdSet;

    // 人员id-人员关联档案id
    public Map<Long, Long> attFileBoIdMap = null;

    // 人员Id-未执行原因信息
    public Map<Long, List<FailMsgVo>> unExeFailMsgMap = null;

    public RosterAddLogParam() {
    }

    public RosterAddLogParam(RosterOpTypeEnum operateType, List<Long> attFileBaseIds, Object operateInfo, long operatorId, Date startDate, Date endDate, Set<Long> shiftGrpIdSet) {
        this.operateType = operateType;
        this.attFileBaseIds = attFileBaseIds;
        this.operateInfo = operateInfo;
        this.operatorId = operatorId;
        this.startDate = startDate;
        this.endDate = endDate;
        // The organization is copied from the request context only when it is non-zero; otherwise
        // orgId keeps its default of 0.
        if (RequestContext.get().getOrgId() != 0){
            this.orgId = RequestContext.get().getOrgId();
        }
        this.desc = "";
        // Starts as a user operation; a system run sets source to SOURCE_SYSTEM afterwards.
        this.source = SOURCE_USER;
        this.shiftGrpIdSet = shiftGrpIdSet;
    }

    @Override
    public String toString() {
        return "RosterLogParam" +
                "{, operateType='" +
                operateType + '\'' +
                ", operatorId=" +
                operatorId +
                ", startDate=" +
                startDate +
                ", endDate=" +
                endDate +
                ", operateInfo='" +
                operateInfo + '\'' +
                ", attFileBaseIds=" +
                attFileBaseIds +
                '}';
    }
}

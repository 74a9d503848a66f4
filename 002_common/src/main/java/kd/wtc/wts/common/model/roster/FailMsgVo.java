/*
 * Carries one roster validation failure for a person, attendance file, roster date, roster type
 * and shift. It also holds the failure message, the validation type and a level string, for which
 * the class defines warning and error constants.
 */
package kd.wtc.wts.common.model.roster;

import java.io.Serializable;

public class FailMsgVo implements Serializable {

    private static final long serialVersionUID = -8746105175463434431L;

    /**
     * 预警
     */
    public static final String LEVEL_WARNING = "1";

    /**
     * 错误
     */
    public static final String LEVEL_ERROR = "2";

    /**
     * 人员 id
     */
    private Long attPersonId;
    /**
     * 考勤档案 id
     */
    private Long attFileBaseBoId;
    /**
     * 排班日期
     */
    private String rosterDate;
    /**
     * 排班类型
     */
    private String rosterType;

    /**
     * 班次 id
     */
    private Long shiftBoId;
    /**
     * 校验失败信息
     */
    private String failMsg;
    /**
     * 校验类型
     */
    private String validateType;

    /**
     * 预警级别
     */
    private String msgLevel;

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Long getAttFileBaseBoId() {
        return attFileBaseBoId;
    }

    public void setAttFileBaseBoId(Long attFileBaseBoId) {
        this.attFileBaseBoId = attFileBaseBoId;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public Long getShiftBoId() {
        return shiftBoId;
    }

    public void setShiftBoId(Long shiftBoId) {
        this.shiftBoId = shiftBoId;
    }

    public String getFailMsg() {
        return failMsg;
    }

    public void setFailMsg(String failMsg) {
        this.failMsg = failMsg;
    }

    public String getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(String rosterDate) {
        this.rosterDate = rosterDate;
    }

    public String getValidateType() {
        return validateType;
    }

    public void setValidateType(String validateType) {
        this.validateType = validateType;
    }

    public String getMsgLevel() {
        return msgLevel;
    }

    public void setMsgLevel(String msgLevel) {
        this.msgLevel = msgLevel;
    }

    /**
     * The no-argument constructor leaves every field null, including msgLevel, so the level must
     * be set explicitly.
     */
    public FailMsgVo() {

    }

    public FailMsgVo(Long attPersonId, Long attFileBaseBoId, String rosterDate, String rosterType, Long shiftBoId) {
        this.attPersonId = attPersonId;
        this.attFileBaseBoId = attFileBaseBoId;
        this.rosterDate = rosterDate;
        this.rosterType = rosterType;
        this.shiftBoId = shiftBoId;
        // Records built with the identifying fields default to the error level; setMsgLevel can
        // change it to LEVEL_WARNING afterwards.
        msgLevel = FailMsgVo.LEVEL_ERROR;
    }

    @Override
    public String toString() {
        // The text lists the identifying fields and the message but leaves out validateType and
        // msgLevel, so two records differing only in those print alike.
        return "FailMsgVo{" +
                "attPersonId=" + attPersonId +
                "attFileBaseBoId=" + attFileBaseBoId +
                ", rosterDate='" + rosterDate + '\'' +
                ", rosterType='" + rosterType + '\'' +
                ", shiftBoId=" + shiftBoId +
                ", failMsg='" + failMsg + '\'' +
                '}';
    }
}

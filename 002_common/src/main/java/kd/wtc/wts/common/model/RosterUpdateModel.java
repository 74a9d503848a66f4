/*
 * Carries one roster record's key data for an update: a repeat key, the record's boid and business
 * object id, its last modify time, date, type and shift id. It is a serializable holder with no
 * logic or checks.
 */
package kd.wtc.wts.common.model;

import java.io.Serializable;
import java.util.Date;

public class RosterUpdateModel implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 2742665415234745200L;

    /**
     * 重复性标识
     */
    private String repeatKey;
    /**
     * 排班数据主键
     */
    private Long boid;
    /**
     * 业务对象主键
     */
    private Long fileBoId;
    /**
     * 排班数据最后修改时间
     */
    private Date modifyTime;
    /**
     * 排班日期
     */
    private Date rosterDate;
    /**
     * 排班类型
     */
    private String rosterType;
    /**
     * 班次ID
     */
    private Long shiftId;

    /**
     * Leaves every field null, for callers that fill the record through setters.
     */
    public RosterUpdateModel() {

    }

    /**
     * Fills five of the seven fields; rosterDate and rosterType stay null until their setters are
     * called. The boId argument is stored in boid and read back by getBoid.
     */
    public RosterUpdateModel(String repeatKey, Long boId, Long fileBoId, Date modifyTime, Long shiftId) {
        this.repeatKey = repeatKey;
        this.boid = boId;
        this.fileBoId = fileBoId;
        this.modifyTime = modifyTime;
        this.shiftId = shiftId;
    }

    public String getRepeatKey() {
        return repeatKey;
    }

    public void setRepeatKey(String repeatKey) {
        this.repeatKey = repeatKey;
    }

    public Long getBoid() {
        return boid;
    }

    public void setBoid(Long boid) {
        this.boid = boid;
    }

    public Long getFileBoId() {
        return fileBoId;
    }

    public void setFileBoId(Long fileBoId) {
        this.fileBoId = fileBoId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public String getRosterType() {
        return rosterType;
    }

    public void setRosterType(String rosterType) {
        this.rosterType = rosterType;
    }

    public Long getShiftId() {
        return shiftId;
    }

    public void setShiftId(Long shiftId) {
        this.shiftId = shiftId;
    }
}

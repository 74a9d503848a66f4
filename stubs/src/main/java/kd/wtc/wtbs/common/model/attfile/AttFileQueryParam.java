// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.attfile.AttFileQueryParam, written from the project's callers.
package kd.wtc.wtbs.common.model.attfile;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;

/**
 * Conditions of an attendance file (wtp_attfilebase) query. A null or empty condition is not applied.
 * Defaults: permission check on, current versions only, normally attending files, usable files.
 */
public class AttFileQueryParam implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Fields every file query can ask for. */
    public static final String baseProperties = "id,boid,number,name,startdate,enddate,bsed,bsled,firstbsed,usablestatus";
    /** baseProperties plus the person and organisations. */
    public static final String usuallyProperties = baseProperties
            + ",attperson.id,attperson.number,attperson.name,org.id,org.name,affiliateadminorg.id,affiliateadminorg.name";

    private String properties = baseProperties;
    private QFilter qFilter;
    private Boolean authCheck = Boolean.TRUE;
    private Boolean beCurrent = Boolean.TRUE;
    private Set<String> attStatus = new HashSet<>(Collections.singleton(AttStatusEnum.ATT_NORMAL.getCode()));
    private Set<String> usableStatus = new HashSet<>(Collections.singleton("0"));
    private Set<Long> setBoIds;
    private Set<String> setFileNumber;
    private Long attPersonId;
    private Set<Long> attPersonSetIds;
    private Long orgId;
    private Long affiliateAdminOrgId;
    private Set<Long> affiliateAdminOrgSetIds;
    private Date startDate;
    private Date endDate;
    private String orderBy;

    public AttFileQueryParam() {
    }

    /** @param authCheck whether the query keeps to the current user's permission */
    public AttFileQueryParam(boolean authCheck) {
        this.authCheck = authCheck;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public QFilter getqFilter() {
        return qFilter;
    }

    public void setqFilter(QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public Boolean getAuthCheck() {
        return authCheck;
    }

    public void setAuthCheck(Boolean authCheck) {
        this.authCheck = authCheck;
    }

    public Boolean getBeCurrent() {
        return beCurrent;
    }

    public void setBeCurrent(Boolean beCurrent) {
        this.beCurrent = beCurrent;
    }

    /** Allowed "atttag.attendstatus" codes; null for all. */
    public Set<String> getAttStatus() {
        return attStatus;
    }

    public void setAttStatus(Set<String> attStatus) {
        this.attStatus = attStatus;
    }

    /** Allowed "usablestatus" values ("0" usable, "-1" discarded); null for all. */
    public Set<String> getUsableStatus() {
        return usableStatus;
    }

    public void setUsableStatus(Set<String> usableStatus) {
        this.usableStatus = usableStatus;
    }

    /** File bo ids. */
    public Set<Long> getSetBoIds() {
        return setBoIds;
    }

    public void setSetBoIds(Set<Long> setBoIds) {
        this.setBoIds = setBoIds;
    }

    /** File numbers. */
    public Set<String> getSetFileNumber() {
        return setFileNumber;
    }

    public void setSetFileNumber(Set<String> setFileNumber) {
        this.setFileNumber = setFileNumber;
    }

    public Long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(Long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public Set<Long> getAttPersonSetIds() {
        return attPersonSetIds;
    }

    public void setAttPersonSetIds(Set<Long> attPersonSetIds) {
        this.attPersonSetIds = attPersonSetIds;
    }

    /** Attendance management org ("org"). */
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    /** Administrative org the file belongs to ("affiliateadminorg"). */
    public Long getAffiliateAdminOrgId() {
        return affiliateAdminOrgId;
    }

    public void setAffiliateAdminOrgId(Long affiliateAdminOrgId) {
        this.affiliateAdminOrgId = affiliateAdminOrgId;
    }

    public Set<Long> getAffiliateAdminOrgSetIds() {
        return affiliateAdminOrgSetIds;
    }

    public void setAffiliateAdminOrgSetIds(Set<Long> affiliateAdminOrgSetIds) {
        this.affiliateAdminOrgSetIds = affiliateAdminOrgSetIds;
    }

    /** With endDate: only versions valid at some day of the range (bsed <= end and bsled >= start). */
    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}

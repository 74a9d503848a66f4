/*
 * Holds the roster of one administrative organization: its id and name, per-date roster entries,
 * shift models and a map of entries marked for deletion. getStartDate and getEndDate read the date
 * range from the first and last roster entry. toArray flattens the model, including nested rosters
 * and shifts, into plain Object arrays. The class is Serializable, and Jackson skips the two
 * derived date getters.
 */
package kd.wtc.wts.common.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.google.common.collect.Maps;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.orm.util.CollectionUtils;

public class RosterAdminOrgModel implements Serializable {

    private static final long serialVersionUID = 2405032904461881749L;
    /**
     * 行政组织id
     */
    private String id;
    /**
     * 行政组织名称
     */
    private String name;
    /**
     * 排班信息
     */
    private List<RosterInfoModel> adminOrgRosterList;

    /**
     * Starts as an empty mutable map, so callers can add to it without a null check, but the
     * setter can replace it, even with null.
     */
    private Map<String, String> delAdminOrgRosterMap = Maps.newHashMap();

    private List<RosterShiftModel> rosterShiftModelList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RosterInfoModel> getAdminOrgRosterList() {
        return adminOrgRosterList;
    }

    public void setAdminOrgRosterList(List<RosterInfoModel> adminOrgRosterList) {
        this.adminOrgRosterList = adminOrgRosterList;
    }

    public Map<String, String> getDelAdminOrgRosterMap() {
        return delAdminOrgRosterMap;
    }

    public RosterAdminOrgModel setDelAdminOrgRosterMap(Map<String, String> delAdminOrgRosterMap) {
        this.delAdminOrgRosterMap = delAdminOrgRosterMap;
        return this;
    }

    public List<RosterShiftModel> getRosterShiftModelList() {
        return rosterShiftModelList;
    }

    public void setRosterShiftModelList(List<RosterShiftModel> rosterShiftModelList) {
        this.rosterShiftModelList = rosterShiftModelList;
    }

    public RosterAdminOrgModel(String id, String name, List<RosterInfoModel> adminOrgRosterList, List<RosterShiftModel> rosterShiftModelList) {
        this.id = id;
        this.name = name;
        this.adminOrgRosterList = adminOrgRosterList;
        this.rosterShiftModelList = rosterShiftModelList;
    }

    /**
     * This and the id-only constructors leave the roster and shift lists null, which getStartDate,
     * getEndDate and toArray treat as absent.
     */
    public RosterAdminOrgModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public RosterAdminOrgModel() {
    }

    public RosterAdminOrgModel(String id, List<RosterInfoModel> adminOrgRosterList) {
        this.id = id;
        this.adminOrgRosterList = adminOrgRosterList;
    }

    @JsonIgnore
    public Date getStartDate() {
        // Assumes adminOrgRosterList is ordered by date, because the first entry's date is taken
        // as the start; an empty or null list gives null.
        if (!CollectionUtils.isEmpty(this.adminOrgRosterList)) {
            return this.adminOrgRosterList.get(0).getRosterDate();
        }
        return null;
    }

    @JsonIgnore
    public Date getEndDate() {
        if (!CollectionUtils.isEmpty(this.adminOrgRosterList)) {
            return this.adminOrgRosterList.get(adminOrgRosterList.size() - 1).getRosterDate();
        }
        return null;
    }

    /**
     * Produces {id, name, rosterArrays, shiftArrays}; a null list stays null while an empty one
     * becomes an empty list, and delAdminOrgRosterMap is left out.
     */
    public Object[] toArray() {
        List<RosterInfoModel> adminOrgRosterList = getAdminOrgRosterList();
        List<RosterShiftModel> rosterShiftModelList = getRosterShiftModelList();
        return new Object[]{
                getId(), getName(),
                adminOrgRosterList == null ? null : getAdminOrgRosterList().stream().map(RosterInfoModel::toArray).collect(Collectors.toList()),
                rosterShiftModelList == null ? null : rosterShiftModelList.stream().map(RosterShiftModel::toArray).collect(Collectors.toList())
        };
    }
}

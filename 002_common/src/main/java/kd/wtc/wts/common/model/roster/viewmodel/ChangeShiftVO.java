/*
 * Carries one shift edit from the roster page: file, person and org ids, the edited roster entry
 * and an operation type. changeShiftModelData writes the edit back into the rows already on screen
 * by finding the row for attFileId, picking its plan or actual list, and copying the shift ids
 * into the entry with the same date.
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterShiftModel;

public class ChangeShiftVO implements Serializable {

    private static final long serialVersionUID = 2698955441963180236L;

    public String type;
    public String attFileId;
    public String attPersonId;
    public String adminOrgId;
    // 排班信息
    public RosterInfoModel rosterInfoModel;
    // 操作类型
    public String opType;
    // 班次日期类型
    @JsonIgnore
    public long dateTypeId;

    /**
     *         修改完成后界面数据刷新
     * @param dataList 界面数据容器
     */
    public void changeShiftModelData(List<RosterShiftModel> dataList){

        // rosterInfoModel must be set before calling. Only the first row whose roster person id
        // equals attFileId is updated, because the outer loop breaks after it. Rows for other
        // files are left unchanged.
        for(RosterShiftModel rosterShiftModel : dataList) {
            if(rosterShiftModel.getRosterPerson().getId().equals(this.attFileId)) {
                List<RosterInfoModel> rosterInfoModels = null;

                // Any roster type other than the PLAN value, ACTUAL included, selects the real
                // roster list.
                if(RosterTypeEnum.PLAN.getValue().equals(this.rosterInfoModel.getRosterType())) {
                    rosterInfoModels = rosterShiftModel.getPlanRosterList();
                } else {
                    rosterInfoModels = rosterShiftModel.getRealRosterList();
                }
                for(int i=0;i<rosterInfoModels.size();i++) {
                    RosterInfoModel rosterInfoModel = rosterInfoModels.get(i);
                    // Entries match on exact date-string equality, so both sides must use the same
                    // date format. Only the first match gets the new shift BO id and shift id. If
                    // no date matches, the row is left unchanged.
                    if(rosterInfoModel.getRosterDateStr().equals(this.rosterInfoModel.getRosterDateStr())) {
                        rosterInfoModel.setShiftBoId(this.rosterInfoModel.getShiftBoId());
                        rosterInfoModel.setShiftId(this.rosterInfoModel.getShiftId());
                        break;
                    }
                }

                break;
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(String attFileId) {
        this.attFileId = attFileId;
    }

    public String getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(String attPersonId) {
        this.attPersonId = attPersonId;
    }

    public String getAdminOrgId() {
        return adminOrgId;
    }

    public void setAdminOrgId(String adminOrgId) {
        this.adminOrgId = adminOrgId;
    }

    public RosterInfoModel getRosterInfoModel() {
        return rosterInfoModel;
    }

    public void setRosterInfoModel(RosterInfoModel rosterInfoModel) {
        this.rosterInfoModel = rosterInfoModel;
    }

    public String getOpType() {
        return opType;
    }

    public void setOpType(String opType) {
        this.opType = opType;
    }
}

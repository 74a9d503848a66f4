/*
 * Top-level response of the roster query: one RosterQueryPersonModel per person, plus shift
 * definitions when they were asked for.
 */
package kd.wtc.wts.mservice.openapi.roster.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class RosterQueryResult implements Serializable {
    private static final long serialVersionUID = 3857364869356568831L;
    @ApiParam("人员排班信息")
    private List<RosterQueryPersonModel> personModels;
    /**
     * Its annotation says it is returned when shift details are requested, which RosterQueryReq
     * expresses through isGetShiftDetail, so it may be absent otherwise.
     */
    @ApiParam("班次信息,当获取班次详情时，返回")
    private Map<Long, ShiftModel> shiftModelMap;

    public List<RosterQueryPersonModel> getPersonModels() {
        return personModels;
    }

    public void setPersonModels(List<RosterQueryPersonModel> personModels) {
        this.personModels = personModels;
    }

    public Map<Long, ShiftModel> getShiftModelMap() {
        return shiftModelMap;
    }

    public void setShiftModelMap(Map<Long, ShiftModel> shiftModelMap) {
        this.shiftModelMap = shiftModelMap;
    }
}

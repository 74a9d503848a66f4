/*
 * Groups the roster days returned for one attendance file, identified by the file's bo id and
 * number together with the person's id and number. It is one element of the person list in
 * RosterQueryResult and holds its days as RosterDayModel entries.
 */
package kd.wtc.wts.mservice.openapi.roster.model;

import java.io.Serializable;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

@ApiModel
public class RosterQueryPersonModel implements Serializable {

    private static final long serialVersionUID = -2220027197096393227L;

    /**
     * Primitive long, so an unset value reads as 0 rather than null; the same holds for personId.
     */
    @ApiParam(value = "档案boid", example = "'1773396349719414785'")
    private long attFileBoId;

    @ApiParam(value = "档案编码", example = "'A-00005291'")
    private String fileNumber;

    @ApiParam(value = "考勤人员id", example = "'1773396349719414785'")
    private long personId;

    @ApiParam(value = "人员编码", example = "'05291'")
    private String personNumber;

    /**
     * Left null until setRosterDayModels is called, so readers should not assume an empty list.
     */
    @ApiParam("排班数据")
    private List<RosterDayModel> rosterDayModels;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public String getFileNumber() {
        return fileNumber;
    }

    public void setFileNumber(String fileNumber) {
        this.fileNumber = fileNumber;
    }

    public long getPersonId() {
        return personId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public String getPersonNumber() {
        return personNumber;
    }

    public void setPersonNumber(String personNumber) {
        this.personNumber = personNumber;
    }

    public List<RosterDayModel> getRosterDayModels() {
        return rosterDayModels;
    }

    public void setRosterDayModels(List<RosterDayModel> rosterDayModels) {
        this.rosterDayModels = rosterDayModels;
    }
}

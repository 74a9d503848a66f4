// Stand-in for Kingdee Cosmic kd.sdk.wtc.wts.business.roster.OnRosterValidatorEvent, written from the project's callers.
package kd.sdk.wtc.wts.business.roster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * What a RosterValidatorExtPlugin gets: the rosters to save, the rows before the change, the rows already
 * stored, and per file bo id the shift version id of each "yyyy-MM-dd". It answers with result: per file
 * bo id, per "yyyy-MM-dd", the failure message.
 */
public class OnRosterValidatorEvent {

    private List<DynamicObject> dynamicObjectList = new ArrayList<>();
    private List<DynamicObject> originalRosterData = new ArrayList<>();
    private DynamicObject[] alreadyExistPersonRosterData = new DynamicObject[0];
    private Map<Long, Map<String, Long>> fileAndRosterDateWithShiftVid = new HashMap<>();
    private Map<Long, Map<String, String>> result = new HashMap<>();

    public List<DynamicObject> getDynamicObjectList() {
        return dynamicObjectList;
    }

    public void setDynamicObjectList(List<DynamicObject> dynamicObjectList) {
        this.dynamicObjectList = dynamicObjectList;
    }

    public List<DynamicObject> getOriginalRosterData() {
        return originalRosterData;
    }

    public void setOriginalRosterData(List<DynamicObject> originalRosterData) {
        this.originalRosterData = originalRosterData;
    }

    public DynamicObject[] getAlreadyExistPersonRosterData() {
        return alreadyExistPersonRosterData;
    }

    public void setAlreadyExistPersonRosterData(DynamicObject[] alreadyExistPersonRosterData) {
        this.alreadyExistPersonRosterData = alreadyExistPersonRosterData;
    }

    public Map<Long, Map<String, Long>> getFileAndRosterDateWithShiftVid() {
        return fileAndRosterDateWithShiftVid;
    }

    public void setFileAndRosterDateWithShiftVid(Map<Long, Map<String, Long>> fileAndRosterDateWithShiftVid) {
        this.fileAndRosterDateWithShiftVid = fileAndRosterDateWithShiftVid;
    }

    public Map<Long, Map<String, String>> getResult() {
        return result;
    }

    public void setResult(Map<Long, Map<String, String>> result) {
        this.result = result;
    }
}

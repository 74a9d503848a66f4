/*
 * Collects the outcome of validating rosters per admin organization: passing records, all records,
 * failure messages keyed by org id, an org id to number/name map, and roster-date overlaps.
 * Overlaps are recorded through addTimeOverLap. They are then either flattened by getTimeOverLaps
 * or turned into messages by addTimeOverLapMsgs, which reads adminOrgNameMap and so needs it set
 * first. getFailMsgList expands failMsgMap into one row per message, so addTimeOverLapMsgs must
 * run before it for overlaps to appear. Linked maps keep orgs and dates in insertion order
 * throughout.
 */
package kd.wtc.wts.common.model.roster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.model.roster.viewmodel.TimeOverLapVO;

public class RosterOrgValidateResult implements Serializable{

    private static final long serialVersionUID = -5485431158108591594L;
    // 校验通过数据
    private List<DynamicObject> successList;
    // 所有数据
    private List<DynamicObject> allDataList;
    // 校验失败的消息
    private Map<Long,List<String>> failMsgMap = Maps.newLinkedHashMap();
    // 管理组织与名称的映射
    private Map<Long,Tuple<String,String>> adminOrgNameMap;
    // 管理组织班次/日期排班重叠数据
    private final Map<Long,LinkedHashMap<Date,List<Date>>> overLapDataMap = Maps.newLinkedHashMap();


    public List<DynamicObject> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<DynamicObject> successList) {
        this.successList = successList;
    }

    public List<DynamicObject> getAllDataList() {
        return allDataList;
    }

    public void setAllDataList(List<DynamicObject> allDataList) {
        this.allDataList = allDataList;
    }

    public Map<Long, List<String>> getFailMsgMap() {
        return failMsgMap;
    }

    public void setFailMsgMap(Map<Long, List<String>> failMsgMap) {
        this.failMsgMap = failMsgMap;
    }

    public Map<Long, Tuple<String, String>> getAdminOrgNameMap() {
        return adminOrgNameMap;
    }

    public void setAdminOrgNameMap(Map<Long, Tuple<String, String>> adminOrgNameMap) {
        this.adminOrgNameMap = adminOrgNameMap;
    }

    /**
     * Appends overLapDate under the org and roster date, creating any missing level; the same date
     * added twice is kept twice in the list.
     */
    public void addTimeOverLap(Long adminOrgId, Date rosterDate, Date overLapDate) {
        Map<Date,List<Date>> overLapMap = this.overLapDataMap.computeIfAbsent(adminOrgId,key -> Maps.newLinkedHashMap());
        List<Date> dates = overLapMap.computeIfAbsent(rosterDate,key-> Lists.newLinkedList());
        dates.add(overLapDate);
    }

    /**
     * Flattens each org's roster dates and overlapping dates into pairs of org id and yyyy-MM-dd
     * string. For example, org 100 with roster date D overlapping E and F adds (100,D), then
     * (100,E), then (100,F), in that order.
     */
    public Set<TimeOverLapVO> getTimeOverLaps() {
        Set<TimeOverLapVO> timeOverLaps = Sets.newLinkedHashSet();
        for (Map.Entry<Long, LinkedHashMap<Date, List<Date>>> overLapDataEntry : overLapDataMap.entrySet()) {
            if (overLapDataEntry.getValue() == null) {
                continue;
            }
            String adminOrgId = String.valueOf(overLapDataEntry.getKey());
            for (Map.Entry<Date, List<Date>> overLapData : overLapDataEntry.getValue().entrySet()) {
                if (overLapData.getValue() == null) {
                    continue;
                }
                // 添加排班日期和重叠日期
                timeOverLaps.add(new TimeOverLapVO(adminOrgId, WTCDateUtils.date2Str(overLapData.getKey(), "yyyy-MM-dd")));
                for (Date date : overLapData.getValue()) {
                    timeOverLaps.add(new TimeOverLapVO(adminOrgId, WTCDateUtils.date2Str(date, "yyyy-MM-dd")));
                }
            }
        }
        return timeOverLaps;
    }

    /**
     * Adds one message per org and roster date to the org's existing failMsgMap list, showing the
     * org name (blank when unmapped), the roster date and the overlap dates joined by commas;
     * calling it twice repeats the messages.
     */
    public void addTimeOverLapMsgs() {
        for (Map.Entry<Long, LinkedHashMap<Date, List<Date>>> overLapDataMap : this.overLapDataMap.entrySet()) {
            Long adminOrgId = overLapDataMap.getKey();
            List<String> failMsgs = getFailMsgMap().computeIfAbsent(adminOrgId, key -> Lists.newLinkedList());
            Tuple<String, String> adminTp = getAdminOrgNameMap().get(adminOrgId);
            for (Map.Entry<Date, List<Date>> overLapData : overLapDataMap.getValue().entrySet()) {
                failMsgs.add(String.format(RosterKDString.TIP_ORG_ROSTER_SHIFT_OVERLAP.loadKDString(),
                        adminTp != null ? adminTp.getValue() : "", WTCDateUtils.date2Str(overLapData.getKey(), "yyyy-MM-dd"),
                        overLapData.getValue().stream().map(date -> WTCDateUtils.date2Str(date, "yyyy-MM-dd")).collect(Collectors.joining(","))));
            }
        }
    }

    /**
     * Builds one map per message, holding number and name from adminOrgNameMap when the org is
     * known, plus the message text; an org with no name entry still yields rows, just without
     * number and name.
     */
    public List<Map<String, String>> getFailMsgList() {
        List<Map<String, String>> resultList = Lists.newLinkedList();
        for (Map.Entry<Long, List<String>> entry : failMsgMap.entrySet()) {
            Long adminOrgId = entry.getKey();
            Tuple<String, String> adminTp = adminOrgNameMap.get(adminOrgId);
            for (String msg : entry.getValue()) {
                Map<String, String> msgMap = Maps.newHashMapWithExpectedSize(3);
                if (adminTp != null) {
                    msgMap.put("number", adminTp.getKey());
                    msgMap.put("name", adminTp.getValue());
                }
                msgMap.put("message", msg);
                resultList.add(msgMap);
            }
        }
        return resultList;
    }
}

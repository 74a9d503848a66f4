// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.billservice.rule.BillRuleService, written from the project's callers.
package kd.wtc.wtbs.business.web.billservice.rule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;

public class BillRuleService {

    private static final BillRuleService INS = new BillRuleService();

    public static BillRuleService getInstance() {
        return INS;
    }

    /**
     * Fills each (file, day) with the rows of the calculation entry of the rule its plan names (the rule version valid
     * that day) whose scope holds: the scope is a JSON object {field: [allowed values]} over the bill entry, the bill
     * header, the file version and the file; an empty scope holds always. Rows keep their entry order; without
     * allMatch only the first matching row is kept.
     */
    public void fillRuleCalByRetrieval(List<BillDutyDateRuleInfo> ruleInfos, PlanSceneEnum scene, BillRuleField ruleField,
                                       boolean allMatch) {
        Set<Long> ruleBoIds = new HashSet<>();
        for (BillDutyDateRuleInfo info : ruleInfos) {
            if (info.getPlanDy() != null) {
                ruleBoIds.add(WTCDynamicObjectUtils.getBaseDataId(info.getPlanDy(), ruleField.getRuleInPlan()));
            }
        }
        ruleBoIds.remove(0L);
        Map<Long, List<DynamicObject>> versionMap = WTCHisServiceHelper.queryHisVersionDyMap(
                ruleField.getRuleEntityName(), ruleBoIds, null, null);
        for (BillDutyDateRuleInfo info : ruleInfos) {
            List<DynamicObject> matched = new ArrayList<>();
            DynamicObject ruleDy = info.getPlanDy() == null ? null : WTCHisServiceHelper.getCurrVersionDy(versionMap,
                    WTCDynamicObjectUtils.getBaseDataId(info.getPlanDy(), ruleField.getRuleInPlan()), info.getQueryDate());
            if (ruleDy != null) {
                DynamicObjectCollection calRows = ruleDy.getDynamicObjectCollection(ruleField.getRuleCalEntryKeyName());
                List<DynamicObject> rows = new ArrayList<>(calRows);
                rows.sort((a, b) -> Integer.compare(a.getInt("seq"), b.getInt("seq")));
                for (DynamicObject row : rows) {
                    if (inScope(row.getString(ruleField.getLimitJsonKeyName()), info)) {
                        matched.add(row);
                        if (!allMatch) {
                            break;
                        }
                    }
                }
            }
            info.setRuleCalList(matched);
        }
    }

    private static boolean inScope(String scopeJson, BillDutyDateRuleInfo info) {
        if (scopeJson == null || scopeJson.trim().isEmpty()) {
            return true;
        }
        JSONObject scope = JSON.parseObject(scopeJson);
        DynamicObject entryDy = null;
        if (info.getBillDy() != null && info.getEntryKey() != null) {
            DynamicObjectCollection entries = info.getBillDy().getDynamicObjectCollection(info.getEntryKey());
            if (entries != null && info.getEntryIndex() >= 0 && info.getEntryIndex() < entries.size()) {
                entryDy = entries.get(info.getEntryIndex());
            }
        }
        DynamicObject[] sources = {entryDy, info.getBillDy(), info.getAttFileVersionDy(), info.getCurrentAttFileBoDy()};
        for (String field : scope.keySet()) {
            Object value = null;
            for (DynamicObject source : sources) {
                if (source != null && source.getDynamicObjectType().getProperties().containsKey(field)) {
                    value = source.get(field);
                    break;
                }
            }
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            String text = value == null ? "" : String.valueOf(value);
            if (scope.getJSONArray(field).stream().noneMatch(allowed -> String.valueOf(allowed).equals(text))) {
                return false;
            }
        }
        return true;
    }
}

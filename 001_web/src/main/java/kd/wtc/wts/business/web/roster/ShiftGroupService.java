/*
 * Works out which shift groups and shifts the current user may use, based on the administrative
 * organizations the user holds permission for. Queries on the authorization entity
 * "wts_shiftauthorg" are narrowed by the permission filter from getAuthorizedAdminOrgQFilter to
 * get shift group ids. Those ids then drive reads of each group's "wts_shiftentry" shift rows in
 * "wts_shiftgroup". Results come back as flat id collections or as maps keyed by admin org id, and
 * every call queries afresh because no state is kept apart from the singleton bean and the logger.
 */
package kd.wtc.wts.business.web.roster;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.wtc.wtbs.business.util.WTCPermUtils;
import kd.wtc.wtbs.business.web.WTCInvokeServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.common.model.ShiftModel;

public class ShiftGroupService {

    /**
     * instance
     */
    private static final ShiftGroupService INSTANCE = WTCAppContextHelper.getBean(ShiftGroupService.class);

    /**
     * getInstance
     *
     * @return ShiftGroupService
     */
    public static ShiftGroupService getInstance() {
        return INSTANCE;
    }

    /**
     * log
     */
    private static final Log LOGGER = LogFactory.getLog(ShiftGroupService.class);

    /**
     * Gathers shift ids from the entry collections of every authorized group; a shift shared by
     * several groups ends up once in the returned set.
     */
    public Set<Long> getShiftsByGroupIdList() {
        Set<Long> shiftGroupIdList = getAdminShiftGroupIds();
        Set<Long> shiftIdList = new HashSet<>(10);
        HRBaseServiceHelper shiftGroupService = new HRBaseServiceHelper("wts_shiftgroup");
        DynamicObject shiftGroupDyArr[] = shiftGroupService.query("wts_shiftentry.shift", new QFilter[]{
                new QFilter("id", "in", shiftGroupIdList)});
        // A null or empty query result returns the empty set created above.
        if (null == shiftGroupDyArr || 0 == shiftGroupDyArr.length) {
            return shiftIdList;
        }
        for (DynamicObject dynamicObject : shiftGroupDyArr) {
            DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("wts_shiftentry");
            for (DynamicObject shift : collection) {
                shiftIdList.add(shift.getLong("shift.id"));
            }
        }
        return shiftIdList;
    }

    /**
     * The caller passes the field path the filter applies to; the other methods here pass
     * "adminorg.id" so that authorization rows are matched on their admin org reference.
     */
    public QFilter getAuthorizedAdminOrgQFilter(String adminOrgIdField) {
        LOGGER.info("ShiftGroupService.getAuthorizedAdminOrgIds");

        return WTCPermUtils.getPermAdminOrgIdsQFilter("wtam",
                "wtp_attfilebase", "affiliateadminorg",
                "47150e89000000ac", adminOrgIdField);
    }

    public AuthorizedOrgResult getAuthorizedAdminOrgResult() {
        // Super users get a result built with true and an empty org list, without calling the
        // permission service.
        if (PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            return new AuthorizedOrgResult(true, new ArrayList<>(0));
        }
        return WTCInvokeServiceHelper.getAuthorizedAdminOrgSet("wtam", "wtp_attfilebase", "47150e89000000ac",
                "affiliateadminorg");
    }

    /**
     * Each authorization row that passes the permission filter adds its shift group id, and the
     * set merges a group that is authorized for several orgs.
     */
    public Set<Long> getAdminShiftGroupIds() {
        HRBaseServiceHelper saoOrgService = new HRBaseServiceHelper("wts_shiftauthorg");
        DynamicObject[] saoDyArr = saoOrgService.queryOriginalArray("shiftgroup",
                new QFilter[]{this.getAuthorizedAdminOrgQFilter("adminorg.id")});
        return Arrays.stream(saoDyArr).map(dy -> dy.getLong("shiftgroup")).collect(Collectors.toSet());
    }

    public List<ShiftModel> getAuthorizedShiftModels() {
        return RosterService.getInstance().getShiftInfoByGroupId(getAdminShiftGroupIds());
    }

    /**
     * The aliased subentry field yields rows carrying a shift id, which are collected into a List
     * without deduplication, unlike the set built by getShiftsByGroupIdList.
     */
    public List<Long> getAuthorizedShiftIds() {
        HRBaseServiceHelper shiftGroupService = new HRBaseServiceHelper("wts_shiftgroup");
        DynamicObject[] shiftGroupDyArr = shiftGroupService.queryOriginalArray("wts_shiftentry.shift shift",
                new QFilter[]{new QFilter("id", "in", getAdminShiftGroupIds())});
        return Arrays.stream(shiftGroupDyArr).map(dy -> dy.getLong("shift")).collect(Collectors.toList());
    }

    /**
     * Maps each permitted admin org id to the shift group ids authorized for it, and
     * computeIfAbsent merges rows that share an org.
     */
    public Map<Long, Set<Long>> getAuthAdminOrgOfShiftGrpMap() {
        HRBaseServiceHelper saoOrgService = new HRBaseServiceHelper("wts_shiftauthorg");
        DynamicObject[] saoDyArr = saoOrgService.queryOriginalArray("shiftgroup,adminorg",
                new QFilter[]{this.getAuthorizedAdminOrgQFilter("adminorg.id")});
        Map<Long, Set<Long>> retMap = Maps.newHashMap();
        for (DynamicObject authShiftGrpDy : saoDyArr) {
            Set<Long> authSet = retMap.computeIfAbsent(authShiftGrpDy.getLong("adminorg"), key -> Sets.newHashSet());
            authSet.add(authShiftGrpDy.getLong("shiftgroup"));
        }
        return retMap;
    }

    /**
     * Rows pair a group id with one shift, so grouping by "id" rebuilds each group's shifts; for
     * example, rows (g1,s1), (g1,s2) and (g2,s1) give {g1:[s1,s2], g2:[s1]}.
     */
    private Map<Long, Set<Long>> getShiftIdOfShiftGrpMap(Collection<Long> shiftGrpIds) {
        Map<Long, Set<Long>> retMap = Maps.newHashMapWithExpectedSize(shiftGrpIds.size());
        HRBaseServiceHelper shiftGroupService = new HRBaseServiceHelper("wts_shiftgroup");
        DynamicObject[] shiftGroupDyArr = shiftGroupService.queryOriginalArray("id,wts_shiftentry.shift shift",
                new QFilter[]{new QFilter("id", "in", shiftGrpIds)});
        for (DynamicObject shiftGrpDy : shiftGroupDyArr) {
            Set<Long> shiftIdSet = retMap.computeIfAbsent(shiftGrpDy.getLong("id"), key -> Sets.newHashSet());
            shiftIdSet.add(shiftGrpDy.getLong("shift"));
        }
        return retMap;
    }

    /**
     * Works in two steps: org to groups, then one batched query of group to shifts for all groups,
     * and finally a union of shifts per org. For example, org A with {g1,g2}, where g1 maps to
     * {s1} and g2 has no rows, gives A to {s1}.
     */
    public Map<Long, Set<Long>> getAuthShiftOfAdminOrg() {
        Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap = getAuthAdminOrgOfShiftGrpMap();
        Map<Long, Set<Long>> retMap = Maps.newHashMapWithExpectedSize(authAdminOrgOfShiftGrpMap.size());
        Set<Long> shiftGrpIdSet = authAdminOrgOfShiftGrpMap.values().stream().flatMap(Collection::stream)
                .collect(Collectors.toSet());
        Map<Long, Set<Long>> shiftIdOfShiftGrpMap = getShiftIdOfShiftGrpMap(shiftGrpIdSet);
        for (Map.Entry<Long, Set<Long>> entry : authAdminOrgOfShiftGrpMap.entrySet()) {
            Set<Long> shiftIdSet = Sets.newHashSet();
            for (Long shiftGrpId : entry.getValue()) {
                Set<Long> set = shiftIdOfShiftGrpMap.get(shiftGrpId);
                // A group missing from the shift map is skipped, so a group without shift rows
                // adds nothing.
                if (set != null) {
                    shiftIdSet.addAll(shiftIdOfShiftGrpMap.get(shiftGrpId));
                }
            }
            retMap.put(entry.getKey(), shiftIdSet);
        }
        return retMap;
    }

    /**
     * Reaches the same org-to-shifts map in one query by following shiftgroup to its shift
     * entries, limited by both the permission filter and the given org ids; orgs with no matching
     * rows are absent from the map.
     */
    public Map<Long, Set<Long>> getAuthShiftOfAdminOrg(Collection<Long> adminOrgIds) {
        HRBaseServiceHelper saoOrgService = new HRBaseServiceHelper("wts_shiftauthorg");
        DynamicObject[] saoDyArr = saoOrgService.queryOriginalArray("shiftgroup,adminorg,shiftgroup.wts_shiftentry.shift shift",
                new QFilter[]{this.getAuthorizedAdminOrgQFilter("adminorg.id"), new QFilter("adminorg.id", "in", adminOrgIds)});
        return Arrays.stream(saoDyArr).collect(Collectors.groupingBy(dy -> dy.getLong("adminorg"),
                Collectors.mapping(dy -> dy.getLong("shift"), Collectors.toSet())));
    }

    /**
     * Same grouping as the previous method but filtered only by the given org ids, so no
     * permission check narrows the result.
     */
    public Map<Long, Set<Long>> getShiftIdsByAdminOrgIds(Collection<Long> adminOrgIds) {
        HRBaseServiceHelper saoOrgService = new HRBaseServiceHelper("wts_shiftauthorg");
        DynamicObject[] saoDyArr = saoOrgService.queryOriginalArray("shiftgroup,adminorg,shiftgroup.wts_shiftentry.shift shift",
                new QFilter[]{new QFilter("adminorg.id", "in", adminOrgIds)});
        return Arrays.stream(saoDyArr).collect(Collectors.groupingBy(dy -> dy.getLong("adminorg"),
                Collectors.mapping(dy -> dy.getLong("shift"), Collectors.toSet())));
    }


}

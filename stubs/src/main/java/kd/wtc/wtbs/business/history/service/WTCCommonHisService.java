// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.history.service.WTCCommonHisService, written from the project's callers.
package kd.wtc.wtbs.business.history.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * History save of a non-time-sliced history entity (wts_personroster, wts_orgroster): the current version
 * of a bo keeps id == boid. A row with a boid becomes the new current version: the old current version is
 * kept as a non-current copy under a new id and the current row takes the new values. A row without a boid
 * is a new bo (boid = id).
 */
public final class WTCCommonHisService {

    private static final Set<String> KEPT = Set.of("id", "boid", "createtime", "creator");

    private WTCCommonHisService() {
    }

    public static void saveNotTimeHisModelData(DynamicObject[] dys, String entity) {
        if (dys == null || dys.length == 0) {
            return;
        }
        HRBaseServiceHelper helper = new HRBaseServiceHelper(entity);
        Set<Long> boIds = new java.util.HashSet<>();
        for (DynamicObject dy : dys) {
            if (dy.getLong("boid") != 0L) {
                boIds.add(dy.getLong("boid"));
            }
        }
        Map<Long, List<DynamicObject>> currentMap = new HashMap<>();
        if (!boIds.isEmpty()) {
            DynamicObject[] currents = helper.loadDynamicObjectArray(new QFilter[]{
                    new QFilter("boid", "in", boIds), WTCHisServiceHelper.isCurrentVersion(true)});
            for (DynamicObject current : currents) {
                currentMap.computeIfAbsent(current.getLong("boid"), key -> new ArrayList<>()).add(current);
            }
        }
        Date now = new Date();
        List<DynamicObject> toSave = new ArrayList<>();
        for (DynamicObject dy : dys) {
            long boId = dy.getLong("boid");
            DynamicObject target = dy;
            if (boId == 0L) {
                long id = dy.getLong("id") != 0L ? dy.getLong("id") : ID.genLongId();
                dy.set("id", id);
                dy.set("boid", id);
                setIfPresent(dy, "createtime", now);
            } else {
                for (DynamicObject old : currentMap.getOrDefault(boId, new ArrayList<>())) {
                    if (old.getLong("id") == boId) {
                        DynamicObject his = helper.generateEmptyDynamicObject();
                        copyFields(old, his, Set.of("id"));
                        his.set("id", ID.genLongId());
                        his.set("iscurrentversion", Boolean.FALSE);
                        toSave.add(his);
                        copyFields(dy, old, KEPT);
                        target = old;
                    } else {
                        old.set("iscurrentversion", Boolean.FALSE);
                        toSave.add(old);
                    }
                }
                dy.set("id", boId);
                if (target == dy) {
                    setIfPresent(dy, "createtime", now);
                }
            }
            target.set("iscurrentversion", Boolean.TRUE);
            String status = target.getString("datastatus");
            if (status == null || status.isEmpty()) {
                target.set("datastatus", "1");
            }
            setIfPresent(target, "modifytime", now);
            toSave.add(target);
        }
        helper.save(toSave.toArray(new DynamicObject[0]));
        // the callers keep using their rows: give them the saved state
        Map<Long, DynamicObject> savedById = toSave.stream().filter(d -> d.getBoolean("iscurrentversion"))
                .collect(Collectors.toMap(d -> d.getLong("id"), d -> d, (a, b) -> b));
        for (DynamicObject dy : dys) {
            DynamicObject saved = savedById.get(dy.getLong("id"));
            if (saved != null && saved != dy) {
                copyFields(saved, dy, Set.of());
            }
        }
    }

    private static void setIfPresent(DynamicObject dy, String field, Object value) {
        if (dy.getDynamicObjectType().getProperties().containsKey(field)) {
            dy.set(field, value);
        }
    }

    private static void copyFields(DynamicObject from, DynamicObject to, Set<String> skip) {
        for (IDataEntityProperty prop : from.getDynamicObjectType().getProperties().values()) {
            String name = prop.getName();
            if ("entry".equals(prop.getFieldType()) || skip.contains(name)
                    || !to.getDynamicObjectType().getProperties().containsKey(name)) {
                continue;
            }
            // raw values: base data stay ids and are not loaded
            to.set(name, from.getValueMap().get(name));
        }
    }
}

// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.datetype.DateTypeService, written from the project's callers.
package kd.wtc.wtbs.business.web.datetype;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;

/** Date types (wtbd_datetype: number, name, date property). */
public class DateTypeService {

    private static final DateTypeService INSTANCE = new DateTypeService();

    public static DateTypeService getInstance() {
        return INSTANCE;
    }

    /** The date types of the ids (0 and null ignored), by id. */
    public Map<Long, DateType> getDateTypeMapByIds(Collection<Long> ids) {
        Map<Long, DateType> retMap = new HashMap<>();
        Set<Long> idSet = ids == null ? Set.of() : ids.stream().filter(Objects::nonNull).filter(id -> id != 0L)
                .collect(Collectors.toSet());
        if (idSet.isEmpty()) {
            return retMap;
        }
        DynamicObject[] dys = new HRBaseServiceHelper("wtbd_datetype").queryOriginalArray("id,number,name,dateproperty",
                new QFilter[]{new QFilter("id", "in", idSet)});
        for (DynamicObject dy : dys) {
            retMap.put(dy.getLong("id"), new DateType(dy.getLong("id"), dy.getString("number"), dy.getString("name"),
                    DateAttribute.fromById(dy.getLong("dateproperty"))));
        }
        return retMap;
    }
}

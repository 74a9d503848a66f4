// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.mservice.HRPIMServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.web.mservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** The person information service (HRPI) as the sibling app calls it. */
public class HRPIMServiceImpl {

    private static final HRPIMServiceImpl INSTANCE = new HRPIMServiceImpl();

    public static HRPIMServiceImpl getInstance() {
        return INSTANCE;
    }

    /**
     * Plain rows (the filter field plus the asked fields) of the entity whose filter field is one of the values,
     * narrowed by the extra filter when given.
     */
    public List<DynamicObject> listFieldsFilterInfoBatch(String filterField, List<Long> values, String fields,
                                                         QFilter filter, String entity) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<>();
        }
        QFilter qFilter = new QFilter(filterField, "in", values);
        if (filter != null) {
            qFilter.and(filter);
        }
        return Arrays.asList(new HRBaseServiceHelper(entity).queryOriginalArray(filterField + "," + fields,
                new QFilter[]{qFilter}));
    }
}

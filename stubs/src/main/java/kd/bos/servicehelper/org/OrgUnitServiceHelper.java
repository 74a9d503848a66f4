// Stand-in for Kingdee Cosmic kd.bos.servicehelper.org.OrgUnitServiceHelper, written from the project's callers.
package kd.bos.servicehelper.org;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class OrgUnitServiceHelper {

    /** Ids of all orgs in the org view (stand-in entity {@code bos_org_structure}), as a modifiable list. */
    public static List<Long> getAllOrg(String viewNumber) {
        return Arrays.stream(new HRBaseServiceHelper("bos_org_structure").queryOriginalArray("id,org",
                        new QFilter[]{new QFilter("view", "=", viewNumber)}))
                .map(row -> row.getLong("org")).distinct().collect(Collectors.toList());
    }
}

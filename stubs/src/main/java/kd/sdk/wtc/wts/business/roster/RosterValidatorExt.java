// Stand-in for Kingdee Cosmic kd.sdk.wtc.wts.business.roster.RosterValidatorExt, written from the project's callers.
package kd.sdk.wtc.wts.business.roster;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

/** Extension point: per file bo id, per "yyyy-MM-dd", per roster type ... the messages of days that may not be rostered. */
public interface RosterValidatorExt {

    default Map<Long, Map<String, Map<String, String>>> onValidate(Collection<Long> attFileBoIds, Date startDate, Date endDate) {
        return Collections.emptyMap();
    }
}

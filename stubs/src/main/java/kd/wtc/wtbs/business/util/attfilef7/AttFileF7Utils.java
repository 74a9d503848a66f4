// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils, written from the project's callers.
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Helpers of the attendance file F7 (which lists file versions). */
public final class AttFileF7Utils {

    private AttFileF7Utils() {
    }

    /** The distinct file bo ids of the chosen file versions, in the order of the versions' ids. */
    public static List<Long> batchQueryAttFileBoidByVid(List<Long> attFileVids) {
        if (attFileVids == null || attFileVids.isEmpty()) {
            return new ArrayList<>();
        }
        return Arrays.stream(new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray("id,boid",
                        new QFilter[]{new QFilter("id", "in", attFileVids)}, "id"))
                .map(dy -> dy.getLong("boid")).distinct().collect(java.util.stream.Collectors.toList());
    }
}

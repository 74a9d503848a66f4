// Stand-in for Kingdee kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade (upgrade run as a scheduled job), written from the project's callers.
package kd.wtc.wtbs.business.task.upgrade;

import java.util.HashMap;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public abstract class AbstractWtcTaskUpgrade {
    private static final Log LOG = LogFactory.getLog(AbstractWtcTaskUpgrade.class);

    // the schedule's entry: runs the job with its parameters (none: an empty map)
    public final boolean execute(Map<String, Object> params) {
        boolean done = process(params == null ? new HashMap<>() : params);
        LOG.info("upgrade job {} of schedule {} done: {}", getJobId(), getScheduleId(), done);
        return done;
    }

    protected abstract String getJobId();

    protected abstract String getScheduleId();

    protected abstract boolean process();

    protected boolean process(Map<String, Object> map) {
        return process();
    }
}

// Stand-in for Kingdee Cosmic kd.bos.context.RequestContext, written from the project's callers.
package kd.bos.context;

/** The current user and organisation; one per JVM (the host sets them before acting as a user). */
public class RequestContext {
    /**
     * One shared instance here; Cosmic binds a context to each thread.
     */
    private static final RequestContext CURRENT = new RequestContext();

    private volatile long currUserId = 1L;
    private volatile long orgId = 1L;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}

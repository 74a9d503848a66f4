// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.dispatch.WTCTaskDispatchRequest, written from the project's callers.
package kd.wtc.wtbs.business.task.dispatch;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** What is sent to run one sub-task: ids, its place, the request's params and its shard details as JSON. */
public class WTCTaskDispatchRequest implements Serializable {
    private static final long serialVersionUID = 1L;
    private final long mainTaskId;
    private final long subTaskId;
    private final String category;
    private final int shardingIndex;
    private final int numOfSharding;
    private final Map<String, Object> params;
    private final String shardingDetails;

    public WTCTaskDispatchRequest(long mainTaskId, long subTaskId, String category, int shardingIndex,
                                  int numOfSharding, Map<String, Object> params, String shardingDetails) {
        this.mainTaskId = mainTaskId;
        this.subTaskId = subTaskId;
        this.category = category;
        this.shardingIndex = shardingIndex;
        this.numOfSharding = numOfSharding;
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
        this.shardingDetails = shardingDetails;
    }

    public long getMainTaskId() {
        return mainTaskId;
    }

    public long getSubTaskId() {
        return subTaskId;
    }

    public String getCategory() {
        return category;
    }

    public int getShardingIndex() {
        return shardingIndex;
    }

    public int getNumOfSharding() {
        return numOfSharding;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getShardingDetails() {
        return shardingDetails;
    }
}

/*
 * Plain serializable record for one shard entry in a roster task: an archive id, a person id, an
 * optional second archive id and an optional Base64-encoded object. RosterTask parses lists of it
 * from JSON and reads its fields when it prepares and runs a shard.
 */
package kd.wtc.wts.formplugin.web.roster.task;

import java.io.Serializable;

public class RosterShardingDetail implements Serializable {
    private static final long serialVersionUID = 2242538464534506723L;

    private long attFileBoId;

    private long attPersonId;

    /**
     * A value of 0 means unset. RosterTask only maps archive ids whose attFileId is non-zero.
     */
    private long attFileId = 0L;

    /**
     * Used only for the automatic sync-from-archive operation, where RosterTask decodes it into a
     * per-archive model. An empty value is skipped.
     */
    private String objEncodeBase64;

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileId() {
        return attFileId;
    }

    public void setAttFileId(long attFileId) {
        this.attFileId = attFileId;
    }

    public String getObjEncodeBase64() {
        return objEncodeBase64;
    }

    public void setObjEncodeBase64(String objEncodeBase64) {
        this.objEncodeBase64 = objEncodeBase64;
    }
}

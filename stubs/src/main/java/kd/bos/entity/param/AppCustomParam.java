// Stand-in for Kingdee Cosmic kd.bos.entity.param.AppCustomParam, written from the project's callers.
package kd.bos.entity.param;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AppCustomParam implements Serializable {
    private static final long serialVersionUID = 1L;

    private String appId;
    private Set<String> searchKeySet = new HashSet<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Set<String> getSearchKeySet() {
        return searchKeySet;
    }

    public void setSearchKeySet(Set<String> searchKeySet) {
        this.searchKeySet = searchKeySet;
    }
}

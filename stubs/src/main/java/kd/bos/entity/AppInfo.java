// Stand-in for Kingdee Cosmic kd.bos.entity.AppInfo, written from the project's callers.
package kd.bos.entity;

public class AppInfo {
    private final String id;

    public AppInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

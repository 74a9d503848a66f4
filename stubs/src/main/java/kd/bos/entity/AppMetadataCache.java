// Stand-in for Kingdee Cosmic kd.bos.entity.AppMetadataCache, written from the project's callers.
package kd.bos.entity;

public class AppMetadataCache {

    /** The app of a number; in the stand-in an app's id is its number. */
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}

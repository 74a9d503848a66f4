// Stand-in for Kingdee Cosmic kd.sdk.wtc.wtbs.business.custom.WTCCustomControlExtPlugin, written from the project's callers.
package kd.sdk.wtc.wtbs.business.custom;

/** Extension point: sees (and may change) the data sent to a custom control. */
public interface WTCCustomControlExtPlugin {

    /** Called before the data is sent; args is the payload, which may be changed in place. */
    default void setCustomData(String pageId, String eventName, Object args) {
    }
}

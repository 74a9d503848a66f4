// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.PlanSceneEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill;

/** Scene of a bill plan lookup; the code is the plan's scene value. */
public enum PlanSceneEnum {

    SWS("sws");

    private final String code;

    PlanSceneEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

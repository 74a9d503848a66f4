// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill.unify;

/** Bill types handled by the unified bill services; the form id of the bill. */
public enum UnifyBillEnum {

    SWSHIFT("wts_swshiftbill");

    private final String formId;

    UnifyBillEnum(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }
}

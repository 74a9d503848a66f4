// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill.unify;

/** Bill types handled by the unified bill services (SWSHIFT: the swap-shift bill wts_swshiftbill). */
public enum UnifyBillEnum {

    SWSHIFT
}

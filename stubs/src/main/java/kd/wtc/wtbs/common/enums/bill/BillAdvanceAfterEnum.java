// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill;

/** Submit-time checks of a bill: earliest advance, latest advance, late (repair) submission. */
public enum BillAdvanceAfterEnum {
    ADVANCE, MAX_ADVANCE, AFTER
}

// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill;

/** Roles of the base-set fields of one submit-time check: switch, amount, unit. */
public enum BillAdvanceAfterFieldEnum {
    CTRL, OFFSET, UNIT
}

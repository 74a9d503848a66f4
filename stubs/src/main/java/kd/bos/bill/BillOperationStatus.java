// Stand-in for Kingdee Cosmic kd.bos.bill.BillOperationStatus, written from the project's callers.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW, EDIT, VIEW, SUBMIT, AUDIT
}

// Stand-in for Kingdee Cosmic kd.bos.bill.OperationStatus, written from the project's callers.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW, EDIT, VIEW
}

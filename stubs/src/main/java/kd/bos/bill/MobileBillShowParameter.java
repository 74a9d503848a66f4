// Stand-in for Kingdee Cosmic kd.bos.bill.MobileBillShowParameter, written from the project's callers.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}

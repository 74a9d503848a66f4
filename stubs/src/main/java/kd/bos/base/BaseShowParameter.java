// Stand-in for Kingdee Cosmic kd.bos.base.BaseShowParameter, written from the project's callers.
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}

// Stand-in for Kingdee Cosmic kd.bos.base.MobileBaseShowParameter, written from the project's callers.
package kd.bos.base;

public class MobileBaseShowParameter extends BaseShowParameter {
}

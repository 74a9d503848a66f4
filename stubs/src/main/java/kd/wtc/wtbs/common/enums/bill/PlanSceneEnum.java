// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.enums.bill.PlanSceneEnum, written from the project's callers.
package kd.wtc.wtbs.common.enums.bill;

/** Scene of a bill plan lookup (SWS: swap shift). */
public enum PlanSceneEnum {

    SWS
}

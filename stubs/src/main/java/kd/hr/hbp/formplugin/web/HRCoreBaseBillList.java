// Stand-in for Kingdee Cosmic kd.hr.hbp.formplugin.web.HRCoreBaseBillList, written from the project's callers.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}

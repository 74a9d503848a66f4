// Stand-in for Kingdee Cosmic kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit, written from the project's callers.
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillEdit extends HRDataBaseEdit {
}

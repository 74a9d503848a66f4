// Stand-in for Kingdee Cosmic kd.hr.hbp.formplugin.web.HRDataBaseEdit, written from the project's callers.
package kd.hr.hbp.formplugin.web;

public class HRDataBaseEdit extends HRDynamicFormBasePlugin {
}

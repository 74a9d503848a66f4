// Stand-in for Kingdee Cosmic kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin, written from the project's callers.
package kd.hr.hbp.formplugin.web;

import kd.bos.form.plugin.AbstractFormPlugin;

public class HRDynamicFormBasePlugin extends AbstractFormPlugin {
}

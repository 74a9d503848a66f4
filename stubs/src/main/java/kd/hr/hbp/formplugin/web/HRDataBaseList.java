// Stand-in for Kingdee Cosmic kd.hr.hbp.formplugin.web.HRDataBaseList, written from the project's callers.
package kd.hr.hbp.formplugin.web;

import kd.bos.list.plugin.AbstractListPlugin;

public class HRDataBaseList extends AbstractListPlugin {
}

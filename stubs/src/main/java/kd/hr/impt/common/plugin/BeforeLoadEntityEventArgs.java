// Stand-in for Kingdee Cosmic kd.hr.impt.common.plugin.BeforeLoadEntityEventArgs, written from the project's callers.
package kd.hr.impt.common.plugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/** Before existing rows are loaded to be updated by the import: filters they must meet. */
public class BeforeLoadEntityEventArgs {
    private final List<QFilter> commonFilters = new ArrayList<>();

    public List<QFilter> getCommonFilters() {
        return commonFilters;
    }
}

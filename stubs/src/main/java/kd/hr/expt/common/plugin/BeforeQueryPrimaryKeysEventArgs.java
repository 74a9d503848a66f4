// Stand-in for Kingdee Cosmic kd.hr.expt.common.plugin.BeforeQueryPrimaryKeysEventArgs, written from the project's callers.
package kd.hr.expt.common.plugin;

import kd.bos.orm.query.QFilter;

/** Before the rows to export are chosen: filters and order by of the query. */
public class BeforeQueryPrimaryKeysEventArgs {
    private final String extParams;
    private QFilter[] qFilters = new QFilter[0];
    private String orderby;

    public BeforeQueryPrimaryKeysEventArgs(String extParams) {
        this.extParams = extParams;
    }

    public String getExtParams() {
        return extParams;
    }

    public QFilter[] getqFilters() {
        return qFilters;
    }

    public void setqFilters(QFilter[] qFilters) {
        this.qFilters = qFilters;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }
}

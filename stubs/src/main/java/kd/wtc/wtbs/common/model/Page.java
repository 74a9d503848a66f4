// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.Page, written from the project's callers.
package kd.wtc.wtbs.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One page of a query result: the records, the page number (1-based), the page size and the total. */
public class Page<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private int currentPage;
    private int pageSize;
    private int totalRecord;
    private List<T> listRecords = new ArrayList<>();

    public Page() {
    }

    public Page(int currentPage, int pageSize, int totalRecord, List<T> listRecords) {
        this.currentPage = currentPage;
        this.pageSize = pageSize;
        this.totalRecord = totalRecord;
        setListRecords(listRecords);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getTotalRecord() {
        return totalRecord;
    }

    public List<T> getListRecords() {
        return listRecords;
    }

    public void setListRecords(List<T> listRecords) {
        this.listRecords = listRecords == null ? new ArrayList<>() : listRecords;
    }
}

/*
 * Paging state for a roster list: current page, rows per page, total row count and the page sizes
 * the user can choose. Constants give the defaults, and the class holds values without deriving
 * page counts.
 */
package kd.wtc.wts.common.model.roster.viewmodel;

import com.google.common.collect.ImmutableList;

import java.io.Serializable;
import java.util.List;

public class PaginationData implements Serializable {

    private static final long serialVersionUID = 900106585644007667L;

    /**
     * ImmutableList rejects add or remove with UnsupportedOperationException, so callers that take
     * this as partPageList must copy it before changing it.
     */
    public static final List<Integer> DEFAULT_PART_PAGE_LIST = ImmutableList.of(20, 50, 100, 200);

    public static final int DEFAULT_PAGE_SIZE = 20;

    public static final int DEFAULT_CURRENT_PAGE = 1;

    // 当前页
    int curPage;

    // 当前页展示数量
    int curPartPage;

    // 总条数
    int total;

    //可选展示数量
    List<Integer> partPageList;

    public PaginationData(){

    }

    /**
     * Values are stored as given, with no range checks. For example, page 3 with 20 per page and
     * total 45 shows the last 5 rows only if the caller works that out.
     */
    public PaginationData(int curPage, int curPartPage, int total, List<Integer> partPageList) {
        this.curPage = curPage;
        this.curPartPage = curPartPage;
        this.total = total;
        this.partPageList = partPageList;
    }

    public int getCurPage() {
        return curPage;
    }

    public int getCurPartPage() {
        return curPartPage;
    }

    public int getTotal() {
        return total;
    }

    public List<Integer> getPartPageList() {
        return partPageList;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    public void setCurPartPage(int curPartPage) {
        this.curPartPage = curPartPage;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setPartPageList(List<Integer> partPageList) {
        this.partPageList = partPageList;
    }
}

/*
 * Serializable paging state for a roster view, held in four fields with plain getters and setters
 * that do no checks.
 */
package kd.wtc.wts.common.model.roster;

import java.io.Serializable;

public class PageChangeDto implements Serializable {
    private static final long serialVersionUID = 8448276645722587000L;
    /**
     * 当前页码
     */
    private int curPage;
    /**
     * 当前分组id
     */
    private Long groupId;
    /**
     * 当前文件所在页
     */
    private int curPartPage;
    /**
     * 排班视图
     */
    private String rosterview;

    public int getCurPage() {
        return curPage;
    }

    public void setCurPage(int curPage) {
        this.curPage = curPage;
    }

    /**
     * Unlike the int page fields, which default to 0 when unset, the group id is a boxed Long and
     * reads as null until it is set.
     */
    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public int getCurPartPage() {
        return curPartPage;
    }

    public void setCurPartPage(int curPartPage) {
        this.curPartPage = curPartPage;
    }

    public String getRosterview() {
        return rosterview;
    }

    public void setRosterview(String rosterview) {
        this.rosterview = rosterview;
    }
}

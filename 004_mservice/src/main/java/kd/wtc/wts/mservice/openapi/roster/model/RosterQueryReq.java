/*
 * Describes a roster query: which attendance files to read, a yyyy-MM-dd date range, and whether
 * shift details should come back. The range arrives as strings, and getStartCDate and getEndCDate
 * turn them into Date values on first read and keep the result for later reads.
 */
package kd.wtc.wts.mservice.openapi.roster.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCDateUtils;

@ApiModel
public class RosterQueryReq implements Serializable {

    private static final long serialVersionUID = -7250760675751381895L;

    @ApiParam(value = "考勤档案boids", required = true, example = "[]")
    private List<Long> attFileBoIds;

    @ApiParam(value = "开始日期，格式yyyy-MM-dd", required = true, example = "'2023-01-01'", message = "开始日期不能为空")
    private String startDate;

    @ApiParam(value = "结束日期，格式yyyy-MM-dd", required = true, example = "'2023-01-31'", message = "结束日期不能为空")
    private String endDate;

    /**
     * Primitive boolean, so a request that omits it means false.
     */
    @ApiParam(value = "是否获取班次详情", required = false, example = "'false'")
    private boolean isGetShiftDetail;

    private Date startCDate;
    private Date endCDate;

    public List<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(List<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Parses startDate once and caches it, and an empty or null string yields null. A later
     * setStartDate does not clear the cache, so the string must be set before the first call.
     */
    public Date getStartCDate() {
        if (startCDate == null && HRStringUtils.isNotEmpty(startDate)) {
            startCDate = WTCDateUtils.str2Date(startDate, "yyyy-MM-dd");
        }
        return startCDate;
    }

    /**
     * Same lazy parse and caching as getStartCDate, applied to endDate.
     */
    public Date getEndCDate() {
        if (endCDate == null && HRStringUtils.isNotEmpty(endDate)) {
            endCDate = WTCDateUtils.str2Date(endDate, "yyyy-MM-dd");
        }
        return endCDate;
    }

    public boolean isGetShiftDetail() {
        return isGetShiftDetail;
    }

    public void setGetShiftDetail(boolean getShiftDetail) {
        isGetShiftDetail = getShiftDetail;
    }
}

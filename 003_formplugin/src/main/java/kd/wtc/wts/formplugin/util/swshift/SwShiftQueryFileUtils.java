/*
 * Counts the current attendance file records of one attendance person. It builds a query parameter
 * for current versions only, with no attendance-status restriction, only the "id" property and the
 * auth check flag off. It adds the level-exclusion filter from BillCommonService on "boid", then
 * returns the size of the list that AttFileQueryServiceImpl returns.
 */
package kd.wtc.wts.formplugin.util.swshift;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * desc: 调班单查询工具类
 */
public final class SwShiftQueryFileUtils {

    /**
     * 获取考勤人员员工有效任职记录size
     *
     * @param attPersonId 考勤人员Id
     * @return 考勤人员员工有效任职记录size
     */
    public static int getAttFileBoSize(Long attPersonId) {

        // A null or zero id returns 0 without running any query.
        if (null == attPersonId || attPersonId == 0) {
            return 0;
        }
        AttFileQueryParam attFileQueryParam = new AttFileQueryParam(false);
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        attFileQueryParam.setAttStatus(null);
        attFileQueryParam.setAttPersonId(attPersonId);
        attFileQueryParam.setProperties("id");
        attFileQueryParam.setAuthCheck(Boolean.FALSE);

        BillCommonService billCommonService = BillCommonService.getInstance();
        // The exclusion filter is built from the same person id and is attached as the parameter's
        // extra filter, so it narrows the result that gets counted.
        QFilter excludeAttFileLevelFilter = billCommonService.getExcludeAttFileLevelFilter(null, attPersonId, "boid");

        attFileQueryParam.setqFilter(excludeAttFileLevelFilter);

        //本次查询结果
        List<DynamicObject> allAttFileF7Version = AttFileQueryServiceImpl.getInstance().queryAttFiles(attFileQueryParam);

        // Only the size of the result is used, which is why fetching just the id property is
        // enough.
        return allAttFileF7Version.size();
    }
}

/*
 * Makes sure every given attendance file id has one row per roster type, PLAN and ACTUAL, in the
 * wts_rostertableimpt table. It reads the rows that already exist and inserts only the missing
 * pairs. The read-then-insert runs under the distributed lock "exportrostertable", so concurrent
 * calls are serialized and cannot both see a pair as missing and both add it.
 */
package kd.wtc.wts.business.web.roster.impt;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dlock.DLock;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;

/**
 * 排班导入导出服务
 */
@SingletonBean
public class RosterImportExportService {
    private static final Log LOG = LogFactory.getLog(RosterImportExportService.class);

    private static final RosterImportExportService INS = WTCAppContextHelper.getBean(RosterImportExportService.class);

    public static RosterImportExportService getInstance() {
        return INS;
    }

    /**
     * 同步数据到排班表临时表中
     */
    public void syncDataToTmpTable(List<Long> fileBoIds) {
        // The lock is released in the finally block and again closed by try-with-resources, so an
        // exception in the query or save still frees it.
        try (DLock dLock = DLock.create("exportrostertable")) {
            dLock.lock();
            try {
                HRBaseServiceHelper helper = new HRBaseServiceHelper("wts_rostertableimpt");
                DynamicObject[] tempDys = helper.queryOriginalArray("attfilebase,rostertype", new QFilter[]{new QFilter("attfilebase", "in", fileBoIds)});
                // Keys are "attfilebase_rostertype" strings, built the same way at the check
                // below, so file 100 with the PLAN value gives "100_" plus that value in both
                // places.
                Set<String> existTempSet = Sets.newHashSetWithExpectedSize(tempDys.length);
                for (DynamicObject tempDy : tempDys) {
                    existTempSet.add(tempDy.getString("attfilebase") + "_" + tempDy.getString("rostertype"));
                }
                // Sized for the worst case of two new rows (plan and actual) per file id.
                List<DynamicObject> newTempDys = Lists.newArrayListWithExpectedSize(fileBoIds.size() * 2);
                for (Long fileBoId : fileBoIds) {
                    for (RosterTypeEnum rosterTypeEnum : Lists.newArrayList(RosterTypeEnum.PLAN, RosterTypeEnum.ACTUAL)) {
                        String key = fileBoId + "_" + rosterTypeEnum.getValue();
                        if (!existTempSet.contains(key)) {
                            DynamicObject tempDy = helper.generateEmptyDynamicObject();
                            tempDy.set("attfilebase", fileBoId);
                            tempDy.set("rostertype", rosterTypeEnum.getValue());
                            newTempDys.add(tempDy);
                        }
                    }
                }
                // When every pair already exists, no save call is made.
                if (!newTempDys.isEmpty()) {
                    helper.save(newTempDys.toArray(new DynamicObject[0]));
                }
            } catch (Exception ex) {
                // The exception is logged and rethrown, so the caller still sees the failure.
                LOG.warn("syncExportRosterTableData.error", ex);
                throw ex;
            } finally {
                dLock.unlock();
            }
        }
    }
}

// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.billservice.attfile.BillAttFileService, written from the project's callers.
package kd.wtc.wtbs.business.web.billservice.attfile;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

public class BillAttFileService {

    private static final BillAttFileService INS = new BillAttFileService();

    public static BillAttFileService getInstance() {
        return INS;
    }

    /** The attendance-file version whose [bsed, bsled] holds the date's day, or null. */
    public DynamicObject getAttFileVersionByDate(List<DynamicObject> attFileVersionDys, Date date) {
        return WTCHisServiceHelper.getHisVersionDy(date, attFileVersionDys);
    }
}

// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.WTCAttFileService, written from the project's callers.
package kd.wtc.wtbs.business.web;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.model.attfileauth.AttFileAuthBase;
import kd.wtc.wtbs.common.model.attfileauth.AttFileInfo;

/** Attendance file summaries (file and its attendance management org). */
public final class WTCAttFileService {

    private WTCAttFileService() {
    }

    /** The current versions of the files (by bo id) with their org. */
    public static List<AttFileInfo> queryAttFileInfoByIds(List<Long> attFileBoIds) {
        List<AttFileInfo> infos = new ArrayList<>();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return infos;
        }
        DynamicObject[] dys = new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(
                "id,boid,number,name,org,org.number,org.name", new QFilter[]{new QFilter("boid", "in", attFileBoIds),
                        WTCHisServiceHelper.isCurrentVersion(true)});
        for (DynamicObject dy : dys) {
            AttFileInfo info = new AttFileInfo();
            AttFileInfo.AttFile attFile = new AttFileInfo.AttFile();
            attFile.setId(dy.getLong("id"));
            attFile.setBoid(dy.getLong("boid"));
            attFile.setNumber(dy.getString("number"));
            attFile.setName(dy.getString("name"));
            long orgId = dy.getLong("org");
            attFile.setOrg(new AttFileAuthBase(orgId, orgId, dy.getString("org.number"), dy.getString("org.name")));
            info.setAttFile(attFile);
            infos.add(info);
        }
        return infos;
    }
}

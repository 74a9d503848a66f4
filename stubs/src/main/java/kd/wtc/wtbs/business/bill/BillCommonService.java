// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.bill.BillCommonService, written from the project's callers.
package kd.wtc.wtbs.business.bill;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;

/** Common parts of the attendance bills: the app whose permissions apply, the files a person may apply for. */
public class BillCommonService {
    private static final BillCommonService INSTANCE = new BillCommonService();
    /** App of the attendance bills when the form was opened without one. */
    private static final String DEFAULT_APP = "wtam";

    public static BillCommonService getInstance() {
        return INSTANCE;
    }

    /** The app whose permissions the form checks: its checkRightAppId, else its app; kept on the parameter. */
    public String getAuthAppIdForFormPlugin(FormShowParameter parameter) {
        String appId = parameter.getCheckRightAppId();
        if (appId == null || appId.isEmpty()) {
            appId = parameter.getAppId() == null || parameter.getAppId().isEmpty() ? DEFAULT_APP : parameter.getAppId();
            parameter.setCheckRightAppId(appId);
        }
        return appId;
    }

    public String getAuthAppIdForFormPlugin(IFormView view) {
        return getAuthAppIdForFormPlugin(view.getFormShowParameter());
    }

    /**
     * Filter on {@code boIdField}: the files (boid) of the person (all people when null) that a bill may use,
     * i.e. not discarded, less {@code excludeFileBoIds}.
     */
    public QFilter getExcludeAttFileLevelFilter(Collection<Long> excludeFileBoIds, Long attPersonId, String boIdField) {
        DynamicObject[] files = queryValidAttFiles(attPersonId, false, "boid", null);
        List<Long> boIds = Arrays.stream(files).map(file -> file.getLong("boid"))
                .filter(boId -> excludeFileBoIds == null || !excludeFileBoIds.contains(boId))
                .distinct().collect(Collectors.toList());
        return new QFilter(boIdField, "in", boIds);
    }

    /** The person's (all people when null) valid attendance files, only current versions if asked. */
    public static DynamicObject[] queryValidAttFiles(Long attPersonId, boolean currentOnly, String props, String orderBy) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(WTCHisServiceHelper.dataStatusValidQFilter());
        if (attPersonId != null) {
            filters.add(new QFilter("attperson", "=", attPersonId));
        }
        if (currentOnly) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(true));
        }
        return new HRBaseServiceHelper("wtp_attfilebase").queryOriginalArray(props, filters.toArray(new QFilter[0]), orderBy);
    }
}

// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl, written from the project's callers.
package kd.wtc.wtbs.business.web.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.auth.WTCBizDataPermissionServiceImpl;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.enums.file.AttStatusEnum;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;

/**
 * Attendance files (wtp_attfilebase, a history entity: one row per version, the current version's id is
 * its boid) queried by the conditions of an AttFileQueryParam; results are plain rows of the asked properties,
 * read by their field paths ("position.name"): a name written after a path is not a key.
 */
public class AttFileQueryServiceImpl {

    static final String ENTITY = "wtp_attfilebase";
    private static final String PERM_ITEM = "47150e89000000ac";
    private static final AttFileQueryServiceImpl INSTANCE = new AttFileQueryServiceImpl();

    public static AttFileQueryServiceImpl getInstance() {
        return INSTANCE;
    }

    public List<DynamicObject> queryAttFiles(AttFileQueryParam param) {
        return Arrays.asList(helper().queryOriginalArray(paths(param.getProperties()),
                buildFilters(param).toArray(new QFilter[0]), param.getOrderBy()));
    }

    /** One page (pageIndex from 0) of the files, ordered by number unless the param orders them. */
    public Page<DynamicObject> queryAttFile(AttFileQueryParam param, int pageIndex, int pageSize) {
        String orderBy = param.getOrderBy() != null ? param.getOrderBy() : "number,id";
        List<DynamicObject> all = Arrays.asList(helper().queryOriginalArray(paths(param.getProperties()),
                buildFilters(param).toArray(new QFilter[0]), orderBy));
        int from = Math.min(Math.max(pageIndex, 0) * pageSize, all.size());
        int to = pageSize <= 0 ? all.size() : Math.min(from + pageSize, all.size());
        return new Page<>(Math.max(pageIndex, 0) + 1, pageSize, all.size(), new ArrayList<>(all.subList(from, to)));
    }

    /** As queryAttFile, always within the current user's permission. */
    public Page<DynamicObject> queryAttFileF7WithPerm(AttFileF7QueryParam param, int pageIndex, int pageSize) {
        param.setAuthCheck(Boolean.TRUE);
        return queryAttFile(param, pageIndex, pageSize);
    }

    /** File versions by version id. */
    public List<DynamicObject> queryAttFileByIds(String properties, List<Long> ids) {
        return Arrays.asList(helper().queryOriginalArray(properties, new QFilter[]{new QFilter("id", "in", ids)}));
    }

    /** One file version by id (a bo id names its current version); null when none. */
    public DynamicObject queryOneAttFile(String properties, long id) {
        DynamicObject[] dys = helper().queryOriginalArray(properties, new QFilter[]{new QFilter("id", "=", id)});
        return dys.length == 0 ? null : dys[0];
    }

    /** The file versions whose [bsed, bsled] meets [startDate, endDate]. */
    public List<DynamicObject> filterAttFileByDateRange(List<DynamicObject> attFileDys, Date startDate, Date endDate) {
        if (attFileDys == null) {
            return new ArrayList<>();
        }
        return attFileDys.stream().filter(dy -> {
            Date bsed = dy.getDate("bsed");
            Date bsled = dy.getDate("bsled");
            return (bsed == null || endDate == null || !bsed.after(endDate))
                    && (bsled == null || startDate == null || !bsled.before(startDate));
        }).collect(Collectors.toList());
    }

    List<QFilter> buildFilters(AttFileQueryParam param) {
        List<QFilter> filters = new ArrayList<>();
        filters.add(WTCHisServiceHelper.dataStatusValidQFilter());
        boolean dateRange = param.getStartDate() != null || param.getEndDate() != null;
        // a date range asks for the versions valid in it, current or not
        if (Boolean.TRUE.equals(param.getBeCurrent()) && !dateRange) {
            filters.add(WTCHisServiceHelper.isCurrentVersion(true));
        }
        addIn(filters, "boid", param.getSetBoIds());
        addIn(filters, "number", param.getSetFileNumber());
        addIn(filters, "attperson", param.getAttPersonSetIds());
        addIn(filters, "affiliateadminorg", param.getAffiliateAdminOrgSetIds());
        if (param.getAttPersonId() != null) {
            filters.add(new QFilter("attperson", "=", param.getAttPersonId()));
        }
        if (param.getOrgId() != null) {
            filters.add(new QFilter("org", "=", param.getOrgId()));
        }
        if (param.getAffiliateAdminOrgId() != null) {
            filters.add(new QFilter("affiliateadminorg", "=", param.getAffiliateAdminOrgId()));
        }
        if (dateRange) {
            filters.add(WTCHisServiceHelper.getDateQFilter(param.getStartDate(), param.getEndDate()));
        }
        filters.add(statusFilter("atttag.attendstatus", param.getAttStatus(), AttStatusEnum.ATT_NORMAL.getCode()));
        filters.add(statusFilter("usablestatus", param.getUsableStatus(), "0"));
        if (param.getqFilter() != null) {
            filters.add(param.getqFilter());
        }
        if (Boolean.TRUE.equals(param.getAuthCheck())) {
            filters.addAll(permFilters());
        }
        filters.removeIf(Objects::isNull);
        return filters;
    }

    /** The current user's data rule and org permission on files; none for a super user. */
    static List<QFilter> permFilters() {
        List<QFilter> filters = new ArrayList<>();
        long userId = RequestContext.get().getCurrUserId();
        if (PermissionServiceHelper.isSuperUser(userId)) {
            return filters;
        }
        QFilter rule = WTCDataPermissionServiceImpl.getInstance().getDataRule(userId, "wtam", ENTITY, PERM_ITEM, new HashMap<>());
        if (rule != null) {
            filters.add(rule);
        }
        HasPermOrgResult orgResult = WTCBizDataPermissionServiceImpl.getInstance().getAllPermOrgs("wtam", ENTITY);
        if (orgResult != null && !orgResult.hasAllOrgPerm()) {
            filters.add(new QFilter("org", "in", orgResult.getHasPermOrgs()));
        }
        return filters;
    }

    /** Values allowed (null: any); a missing value counts as the default one. */
    private static QFilter statusFilter(String field, Set<String> values, String defaultValue) {
        if (values == null || values.isEmpty()) {
            return null;
        }
        QFilter filter = new QFilter(field, "in", values);
        return values.contains(defaultValue) ? filter.or(QFilter.isNull(field)) : filter;
    }

    /** The field paths of a property list such as "number attfilebasenumber,job.name job". */
    private static String paths(String properties) {
        return Arrays.stream(properties.split(",")).map(String::trim).filter(p -> !p.isEmpty())
                .map(p -> p.split("\\s+")[0]).collect(Collectors.joining(","));
    }

    private static void addIn(List<QFilter> filters, String field, Collection<?> values) {
        if (values != null && !values.isEmpty()) {
            filters.add(new QFilter(field, "in", values));
        }
    }

    private static HRBaseServiceHelper helper() {
        return new HRBaseServiceHelper(ENTITY);
    }
}

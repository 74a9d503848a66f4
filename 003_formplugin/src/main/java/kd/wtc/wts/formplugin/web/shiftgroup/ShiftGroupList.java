package kd.wtc.wts.formplugin.web.shiftgroup;

import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.enums.WTCBaseLocalString;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

public class ShiftGroupList extends HRDataBaseList {

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // These custom parameters name the authorization entity, the permission item and the
        // parent F7 property used for this list.
        FormShowParameter formShowParameter = args.getFormShowParameter();
        // 关联实体
        formShowParameter.setCustomParam("customHREntityNumber", "wts_shiftauthorg");
        // 权限项
        formShowParameter.setCustomParam("customHRPermItemId", "47150e89000000ac");
        // 上级F7属性
        formShowParameter.setCustomParam("custom_parent_f7_prop", "adminorg");
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        QFilter qfilter = null;
        List<QFilter> filters = event.getQFilters();
        Iterator<QFilter> it = filters.iterator();

        boolean hasOrgFilter = false;
        while (it.hasNext()) {
            QFilter filter = it.next();
            // 拆除关于org的filter，改为按授权行政组织过滤班次组
            if (filter != null && filter.getProperty().equals("org.id")) {
                it.remove();
                Object value = filter.getValue();
                // A null value removes the org filter without adding a replacement, so the list
                // stays unfiltered by org.
                if (value != null) {
                    HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");
                    DynamicObject[] shiftAuthOrgDys = serviceHelper.query("shiftgroup", new QFilter[] { new QFilter("adminorg", "=", value) });
                    hasOrgFilter = true;
                    // Keeps the ids read from shiftgroup.id on the link rows. If several org.id
                    // filters arrive, only the last one's replacement survives.
                    qfilter = new QFilter("id", "in", Arrays.stream(shiftAuthOrgDys).map(dy -> dy.getLong("shiftgroup.id")).toArray());
                }
            }
        }
        if (hasOrgFilter){
            event.getQFilters().add(qfilter);
        }
        // The base filter is applied again after the filters and sort order are changed.
        event.setOrderBy("modifytime desc, enable asc, assignstatus asc");
        super.setFilter(event);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if ("donothing_authorg".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            if (CollectionUtils.isEmpty(listSelectedData)) {
                this.getView().showErrorNotification(ResManager.loadKDString("请选择数据。", "ShiftGroupList_1", "wtc-wts-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // Duplicate row keys are collapsed before querying.
            List<Long> selectIdList = listSelectedData.stream()
                    .map(selectData -> Long.valueOf(selectData.getPrimaryKeyValue().toString())).distinct()
                    .collect(Collectors.toList());
            HRBaseServiceHelper shiftGroupServiceHelper = new HRBaseServiceHelper("wts_shiftgroup");
            // 只需要字段 id 是不是启用状态和boid 就行了
            QFilter filter = new QFilter("id", QCP.in, selectIdList);
            // Only enabled shift groups are kept. Their boid values, not row ids, identify the
            // groups in the authorization entity.
            filter.and(new QFilter("enable", QCP.equals, "1"));
            DynamicObjectCollection collection = shiftGroupServiceHelper.queryOriginalCollection("enable,boid",
                    new QFilter[] { filter });
            if (CollectionUtils.isEmpty(collection)) {
                this.getView().showErrorNotification(ResManager.loadKDString("未启用的数据不能授权。", "ShiftGroupList_0", "wtc-wts-formplugin", new Object[0]));
                return;
            }
            List<Long> selectBoIdList = collection.stream().map(selectData -> selectData.getLong("boid")).distinct()
                    .collect(Collectors.toList());
            // cache住这个selectBoid
            getPageCache().put("shiftgroupselected", JSONArray.toJSONString(selectBoIdList));
            ListShowParameter listShowParameter = new ListShowParameter();
            listShowParameter.setBillFormId("haos_adminorghr");
            // 行政组织多选默认列表
            listShowParameter.setFormId("haos_orgtreelistf7");
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("900px");
            cssValue.setHeight("600px");
            style.setInlineStyleCss(cssValue);
            style.setShowType(ShowType.Modal);
            listShowParameter.setOpenStyle(style);
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setLookUp(true);
            listShowParameter.setHasRight(true);
            listShowParameter.setShowTitle(false);
            listShowParameter.setMultiSelect(true);
            listShowParameter.setMustInput(true);
            //查询有权限的当前版本行政组织
            List<QFilter> qFilterList = Lists.newArrayListWithExpectedSize(10);
            // The picker lists only admin orgs the user is authorized for, and only their current
            // version.
            qFilterList.add(ShiftGroupService.getInstance().getAuthorizedAdminOrgQFilter("id"));
            qFilterList.add(WTCHisServiceHelper.isCurrentVersion(true));
            // The action id must match the branch in closedCallBack that saves the links.
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "authorgcallback"));
            ListFilterParameter listFilterParameter = new ListFilterParameter(qFilterList, null);
            listShowParameter.setListFilterParameter(listFilterParameter);
            this.getView().showForm(listShowParameter);
        }
        if ("donothing_orgauthview".equals(operateKey)) {
            ListSelectedRowCollection listSelectedData = args.getListSelectedData();
            // The cast assumes the list primary keys are Long values.
            Set<Long> pkSet = listSelectedData.stream().map(dy -> (Long)dy.getPrimaryKeyValue()).collect(Collectors.toSet());
            ListShowParameter listShowParameter = new ListShowParameter();
            OpenStyle style = new OpenStyle();
            StyleCss cssValue = new StyleCss();
            cssValue.setWidth("900px");
            cssValue.setHeight("600px");
            style.setInlineStyleCss(cssValue);
            style.setShowType(ShowType.Modal);
            listShowParameter.setOpenStyle(style);
            listShowParameter.setBillFormId("wts_shiftauthorg");
            listShowParameter.setFormId("wts_authlistf7");
            listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
            listShowParameter.setHasRight(true);
            listShowParameter.setLookUp(true);
            listShowParameter.setShowTitle(false);
            listShowParameter.setMultiSelect(true);
            listShowParameter.setCloseCallBack(new CloseCallBack(this, "authcancelcallback"));
            List<QFilter> qFilters = new ArrayList<>();
            // Links are filtered by the selected row ids. The chosen link rows come back through
            // authcancelcallback.
            QFilter statusFilter = new QFilter("shiftgroup", "in", pkSet);
            qFilters.add(statusFilter);
            ListFilterParameter listFilterParameter = new ListFilterParameter(qFilters, null);
            listShowParameter.setListFilterParameter(listFilterParameter);
            this.getView().showForm(listShowParameter);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        if (actionId.equals("authorgcallback")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            // A null return means the dialog was closed without a selection, so nothing is saved.
            if (returnData == null) {
                return;
            }
            Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
            String selectBoIdListStr = getPageCache().get("shiftgroupselected");
            // Reads the boids cached when the authorization dialog was opened.
            List<Long> selectBoIdList = JSONArray.parseArray(selectBoIdListStr, Long.class);
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");

            // 一次性查一下
            DynamicObject[] authShiftGroupArr = serviceHelper.query("adminorg,shiftgroup",
                new QFilter[] { new QFilter("shiftgroup", QCP.in, selectBoIdList) });
            // Only admin orgs not yet linked to a shift group are generated here. If any group
            // would exceed the configured maximum, this throws before anything is saved.
            DynamicObjectCollection dynamicObjects = generateAuthAdmOrgDy(selectBoIdList, primaryKeyValues, serviceHelper, authShiftGroupArr);

            if (dynamicObjects.size() != 0) {
                //事务  保存数据
                try (TXHandle handle = TX.required()) {
                    try {
                        serviceHelper.save(dynamicObjects);
                        // 有了数据，单选中对应状态会变成已授权状态
                        HRBaseServiceHelper shiftService = new HRBaseServiceHelper("wts_shiftgroup");
                        // Loads every shift group row whose boid was selected. Each row is marked
                        // authorized and stamped with the current user and time.
                        DynamicObject[] shiftGroupArr = shiftService.loadDynamicObjectArray(new QFilter[] {new QFilter("boid", QCP.in, selectBoIdList)});
                        for (DynamicObject dynamicObject : shiftGroupArr) {
                            dynamicObject.set("authstatus", "1");
                            //最后更新人
                            dynamicObject.set("modifier", RequestContext.get().getCurrUserId());
                            //最后更新时间
                            dynamicObject.set("modifytime", new Date());
                        }
                        shiftService.update(shiftGroupArr);
                    } catch (Throwable throwable) {
                        handle.markRollback();
                        throw new KDBizException(throwable, new ErrorCode("", throwable.getMessage()),
                                new Object[0]);
                    }
                }
            }
            // Also shown when every chosen org was already linked and nothing was saved.
            this.getView().showSuccessNotification(WTCBaseLocalString.OPERATE_SUCCESS.getName());
            reload();
        }
        if (actionId.equals("authcancelcallback")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (returnData == null) {
                return;
            }
            Object[] primaryKeyValues = returnData.getPrimaryKeyValues();
            OperateOption operateOption = OperateOption.create();
            // The chosen link keys are serialized to Base64 and passed to the cancelauth operation
            // as the pkList variable.
            operateOption.setVariableValue("pkList", SerializationUtils.serializeToBase64(primaryKeyValues));
            this.getView().invokeOperation("cancelauth", operateOption);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // After cancelauth the list is reloaded so the changed authorization shows.
        if("cancelauth".equals(operateKey)){
            this.getView().showSuccessNotification(WTCBaseLocalString.OPERATE_SUCCESS.getName());
            reload();
        }
    }

    /**生成班次组授权行政组织数据
     * @param selectBoIdList 班次组boId 集合
     * @param primaryKeyValues 行政组织 id
     * @param serviceHelper 工具
     * @param authShiftGroupArr 班次组授权行政组织
     * @return 新增的授权数据
     */
    private DynamicObjectCollection generateAuthAdmOrgDy(List<Long> selectBoIdList, Object[] primaryKeyValues, HRBaseServiceHelper serviceHelper, DynamicObject[] authShiftGroupArr) {
        DynamicObjectCollection dynamicObjects = new DynamicObjectCollection();
        // 按班次组统计已有及新增的授权数据
        Map<Long, List<DynamicObject>> statMap = Maps.newHashMapWithExpectedSize(selectBoIdList.size());
        // With no stored links at all, every chosen org is paired with every selected group. Two
        // groups and three orgs give six new rows.
        if (authShiftGroupArr == null || authShiftGroupArr.length == 0) {
            for (Long shiftGroupId : selectBoIdList) {
                for (Object primaryKeyValue : primaryKeyValues) {
                    DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                    dynamicObject.set("id", WTCHisServiceHelper.genLongId());
                    dynamicObject.set("adminorg", Long.valueOf(primaryKeyValue.toString()));
                    dynamicObject.set("shiftgroup", shiftGroupId);
                    dynamicObjects.add(dynamicObject);
                }
            }
        } else {
            Map<Long, List<DynamicObject>> map = Arrays.stream(authShiftGroupArr).
                    collect(Collectors.groupingBy(dy -> dy.getLong("shiftgroup.id")));
            // statMap starts from the links already stored, so the limit check counts old and new
            // rows together, not only the new ones.
            statMap.putAll(map);
            for (Long shiftGroupId : selectBoIdList) {
                List<DynamicObject> list = map.get(shiftGroupId);
                if (CollectionUtils.isEmpty(list)) {
                    for (Object primaryKeyValue : primaryKeyValues) {
                        DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                        dynamicObject.set("id", WTCHisServiceHelper.genLongId());
                        dynamicObject.set("adminorg", Long.valueOf(primaryKeyValue.toString()));
                        dynamicObject.set("shiftgroup", shiftGroupId);
                        dynamicObjects.add(dynamicObject);
                    }
                } else {
                    // A chosen org already linked to this group is skipped, so repeating an
                    // authorization adds no duplicate rows.
                    Set<Long> adminOrgIds = list.stream().map(dy -> dy.getLong("adminorg.id")).collect(Collectors.toSet());
                    for (Object primaryKeyValue : primaryKeyValues) {
                        // 之前没有过 就插入这个数据
                        if (!adminOrgIds.contains(Long.valueOf(primaryKeyValue.toString()))){
                            DynamicObject dynamicObject = serviceHelper.generateEmptyDynamicObject();
                            dynamicObject.set("id", WTCHisServiceHelper.genLongId());
                            dynamicObject.set("adminorg", Long.valueOf(primaryKeyValue.toString()));
                            dynamicObject.set("shiftgroup", shiftGroupId);
                            dynamicObjects.add(dynamicObject);
                        }
                    }
                }
            }
        }
        for (DynamicObject authDy : dynamicObjects) {
            long shiftGrpId = WTCDynamicObjectUtils.getBaseDataId(authDy, "shiftgroup");
            //统计班次组授权的行政组织数量
            List<DynamicObject> list = statMap.computeIfAbsent(shiftGrpId, key -> Lists.newArrayList());
            list.add(authDy);
        }
        int assignShiftGrpMaxNum = RosterSysParamQueryUtil.getAssignShiftGrpMaxNum();
        //收集授权行政组织数量超过最大值的班次组
        List<Long> exceedGrpIds = Lists.newArrayList();
        // Compares existing plus new links per group against the system parameter. With a maximum
        // of 5, 3 existing links and 4 chosen orgs (1 already linked), the group gets 3 new rows,
        // totals 6, and the whole authorization is rejected.
        for (Map.Entry<Long, List<DynamicObject>> entry : statMap.entrySet()) {
            if (entry.getValue().size() > assignShiftGrpMaxNum) {
                exceedGrpIds.add(entry.getKey());
            }
        }
        if (!exceedGrpIds.isEmpty()) {
            // Error text joins the value part of each id-number tuple for the groups over the
            // limit, with commas.
            Map<Long, Tuple<String, String>> idNumMap = WTCDynamicObjectUtils.queryIdNumberMap("wts_shiftgroup", exceedGrpIds);
            String names = idNumMap.values().stream().map(Tuple::getValue).collect(Collectors.joining(","));
            throw new KDBizException(String.format(ResManager.loadKDString("%1$s最多可分配%2$s个行政组织。", "ShiftGroupList_3", "wtc-wts-formplugin", new Object[]{}), names, assignShiftGrpMaxNum));
        }
        return dynamicObjects;
    }

    private LocaleString getBizOrgName() {
        LocaleString orgPropertyName = null;
        ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        String orgStr = ResManager.loadKDString("行政组织", "ShiftGroupList_2", "wtc-wts-formplugin", new Object[0]);
        // In lookup mode the caption is always the fixed admin-org text.
        if (listShowParameter.isLookUp()) {
            //如果为选单据，需要固定页面为行政组织
            return new LocaleString(orgStr);
        }
        String entityType = ((AbstractListView)this.getView()).getEntityTypeId();
        // Resolves the form's entity type so the caption can come from its org property.
        entityType = FormMetadataCache.getFormConfig(entityType).getEntityTypeId();
        if (!StringUtils.isEmpty(entityType)) {
            BasedataProp orgProp = null;
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(entityType);
            orgProp = (BasedataProp)dt.getProperties().get("org");
            if (orgProp != null) {
                orgPropertyName = orgProp.getDisplayName();
            }
        }
        // Falls back to the fixed caption when the entity has no org property or no entity type is
        // found.
        if (orgPropertyName == null) {
            orgPropertyName = new LocaleString(orgStr);
        }
        return orgPropertyName;
    }

    /** @description 获取有权限的行政组织，最多20个
     * @return {@link List<DynamicObject>}
     */
    private List<DynamicObject> getAllUseOrg() {
        // Sorted by id and cut to the first 20, so the org drop-down never offers more than 20
        // entries.
        DynamicObjectCollection col = QueryServiceHelper.query("haos_adminorghr", "id,name", new QFilter[]{ShiftGroupService.getInstance().getAuthorizedAdminOrgQFilter("id")}, "id");
        int size = col.size();
        return size > 20 ? col.subList(0, 20) : col;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // 有哪些过滤信息
        List<FilterColumn> filterColumnList = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 该实体的业务组织属性名
        LocaleString orgPropertyName = this.getBizOrgName();
        // 页面配置信息
        ListShowParameter listShowParameter = (ListShowParameter)this.getView().getFormShowParameter();
        // 数据选择框没有组织
        if (!listShowParameter.isLookUp()) {
            CommonFilterColumn orgColumn = new CommonFilterColumn();
            orgColumn.setCaption(orgPropertyName);
            orgColumn.setFieldName("org.id");
            orgColumn.setMustInput(false);
            // Not an entity field, so the value is handled by setFilter instead of being applied
            // to a column directly.
            orgColumn.setEntityField(false);
            if (!filterColumnList.contains(orgColumn)) {
                List<ComboItem> combos = Lists.newArrayListWithExpectedSize(16);
                List<DynamicObject> col = getAllUseOrg();
                for (DynamicObject org : col) {
                    ComboItem item = new ComboItem();
                    item.setCaption(new LocaleString(org.getString("name")));
                    item.setValue(String.valueOf(org.get("id")));
                    combos.add(item);
                }
                orgColumn.setComboItems(combos);
                orgColumn.setType("enum");
                // Inserting at index 1 needs at least one common filter column already present,
                // otherwise add throws IndexOutOfBoundsException.
                filterColumnList.add(1, orgColumn);
            }
        }
    }
}

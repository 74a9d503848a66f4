/*
 * Backs a roster calendar form. It saves edited person and organization rosters that the page
 * cache holds as JSON, builds the shift lists the calendar shows from the shifts the current user
 * may use, and pushes event data to the page's custom controls. It also wires permission filters
 * and date scopes into attendance-file and organization F7 pickers, and opens result, list and
 * shift-detail forms. Methods share state through page cache keys: "catch_person_roster_save" and
 * "catch_adminorg_roster_save" hold unsaved edits, "cached_shift_model_list" holds permitted shift
 * ids, "org" holds a pending organization and "selectedattfilebase" holds chosen files. Callers
 * reach the class through one shared instance taken from the application context.
 */
package kd.wtc.wts.formplugin.web.roster.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.property.ComboProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtbs.business.custom.WTCCustomControlExtPlugin;
import kd.wtc.wtbs.business.auth.WTCDataPermissionServiceImpl;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.attfile.AttFileF7DateScope;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.Page;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSerializationUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.RosterConstants;
import kd.wtc.wts.common.constants.roster.RosterExtCaseConst;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterAdminOrgModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.formplugin.web.roster.manage.BatchRosterViewService;

import org.apache.commons.lang3.StringUtils;

/**
 * 排班查看数据获取的服务类
 */
public class RosterViewService implements RosterConstants {

    private static final Log LOG = LogFactory.getLog(RosterViewService.class);

    /**
     * The single instance is fetched from the application context once, when the class loads, and
     * getInstance hands out that same bean every time.
     */
    private static final RosterViewService INSTANCE =
        WTCAppContextHelper.getBean(RosterViewService.class);

    public static RosterViewService getInstance() {
        return INSTANCE;
    }

    /**
     * 保存排班日历状态下的排班数据（包括人员排班和组织排班，根据数据进行判断之后决定应该怎么保存数据）
     * 
     * @param plugin
     *            调用的插件
     * @return 是否保存成功
     */
    public boolean saveRosterData(AbstractFormPlugin plugin) {
        IFormView view = plugin.getView();
        IPageCache pageCache = view.getPageCache();
        // The cached value is a JSON map from a numeric key to RosterShiftModel; a missing or
        // empty entry skips person saving entirely.
        String cachedPersonData = pageCache.get("catch_person_roster_save");
        BatchRosterViewService instance = BatchRosterViewService.getInstance();
        /** 是否有人员排班的数据需要保存，优先保存人员排班 */
        boolean isHasPersonData = false;
        // Person rosters are saved first; if that save succeeds the method returns true at once,
        // and any cached organization edits stay for a later call.
        if (!HRStringUtils.isEmpty(cachedPersonData)) {
            // 获取人员排班需要保存的数据
            Map<Long, RosterShiftModel> fileBoRosterMap =
                JSON.parseObject(cachedPersonData, new TypeReference<Map<Long, RosterShiftModel>>() {}, new Feature[0]);
            // isHasPersonData prunes the models in place, so the lists handed to savePersonData
            // below are already filtered.
            if (isHasPersonData(fileBoRosterMap)) {
                isHasPersonData = true;
                // The finally block clears the thread-local RosterContext on every exit: after a
                // success return, after a failure, and when savePersonData throws.
                try {
                    // 保存人员排班数据并展示操作结果
                    Tuple<Long, Boolean> result =
                        instance.savePersonData(new ArrayList<>(fileBoRosterMap.values()), plugin);
                    // The result popup opens for the log id in the tuple key whether the save
                    // succeeded or not.
                    FormShowParameter rosterOpResultPopParams =
                        RosterLogService.getInstance().getRosterOpResultPopParams(result.getKey());
                    view.showForm(rosterOpResultPopParams);
                    // On failure the cache entry is kept, so the user's edits survive for a retry,
                    // and control falls through to the organization save.
                    if (result.getValue()) {
                        pageCache.remove("catch_person_roster_save");
                        return true;
                    }
                } finally {
                    RosterContext.remove();// 清除本地线程中的数据
                }

            }
        }
        // 再进行组织排班的保存
        String cachedAdminOrgData = pageCache.get("catch_adminorg_roster_save");
        // Tracks whether organization rows existed, so the "nothing to save" tip is shown only
        // when neither cache held any rows.
        boolean isHasOrgData = false;
        if (!HRStringUtils.isEmpty(cachedAdminOrgData)) {
            // 获取组织排班需要保存的数据
            Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap = JSON.parseObject(cachedAdminOrgData,
                new TypeReference<Map<Long, RosterAdminOrgModel>>() {}, new Feature[0]);
            if (isHasOrgData(adminOrgRosterModelMap)) {
                isHasOrgData = true;
                long logId = instance.saveAdminOrgRosterData(new ArrayList<>(adminOrgRosterModelMap.values()),
                    RosterOpTypeEnum.BATCH_ROSTER_ADMINORG, plugin, false);
                // A log id of 0 counts as a failed save: the cache is kept and the method returns
                // false without a popup.
                if (logId != 0) {
                    pageCache.remove("catch_adminorg_roster_save");
                    return true;
                }
            }
        }
        // If rows existed but both saves failed, no tip is shown and the method still returns
        // false.
        if (!isHasOrgData && !isHasPersonData) {
            view.showTipNotification(ResManager.loadKDString("暂无需要保存的数据。", "RosterPlugin_9", "wtc-wts-formplugin"));
        }
        return false;
    }

    /**
     * 组织排班的数据是否有值判断
     *
     * @param adminOrgRosterModelMap
     *            组织排班数据
     * @return 组织排班是否有数据的判断
     */
    private boolean isHasOrgData(final Map<Long, RosterAdminOrgModel> adminOrgRosterModelMap) {
        // A null or empty map returns false without touching anything.
        if (!CollectionUtils.isEmpty(adminOrgRosterModelMap)) {
            for (RosterAdminOrgModel rosterAdminOrgModel : adminOrgRosterModelMap.values()) {
                // 过滤掉日期排班班次没有勾选和班次也没有选择的数据
                rosterAdminOrgModel.getAdminOrgRosterList().removeIf(
                    rim -> !rim.getHasRoster() && "0".equals(rim.getShiftBoId()) && !rim.isAddOrMod());
                // Returns on the first model that still has rows, so models after it in iteration
                // order are not pruned.
                if (WTCCollections.isNotEmpty(rosterAdminOrgModel.getAdminOrgRosterList())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据传入的数据进行判断排班的人员是否有数据，如果没有，那么不再进行下一步的相关逻辑
     * 
     * @param fileBoRosterMap
     *            人员排班数据
     * @return 人员排班是否有数据的判断
     */
    private boolean isHasPersonData(final Map<Long, RosterShiftModel> fileBoRosterMap) {
        // Each model's plan and actual lists are pruned in place, dropping rows that are unticked,
        // have shift id "0" and are not marked added or modified.
        if (!CollectionUtils.isEmpty(fileBoRosterMap)) {
            for (RosterShiftModel rosterShiftModel : fileBoRosterMap.values()) {
                // 过滤掉日期排班班次没有勾选和班次也没有选择的数据
                if (rosterShiftModel.getPlanRosterList() != null) {
                    rosterShiftModel.getPlanRosterList().removeIf(
                        rim -> !rim.getHasRoster() && "0".equals(rim.getShiftBoId()) && !rim.isAddOrMod());
                }
                if (rosterShiftModel.getRealRosterList() != null) {
                    rosterShiftModel.getRealRosterList().removeIf(
                        rim -> !rim.getHasRoster() && "0".equals(rim.getShiftBoId()) && !rim.isAddOrMod());
                }
                // One non-empty list on one model is enough; as in isHasOrgData, models after the
                // first hit are left unpruned.
                if (WTCCollections.isNotEmpty(rosterShiftModel.getPlanRosterList())
                    || WTCCollections.isNotEmpty(rosterShiftModel.getRealRosterList())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 展示保存或编辑排班之后任务执行的结果
     * 
     * @param formPlugin
     *            调用的插件页
     * @param closedCallBackEvent
     *            事件
     */
    public void showTaskResultPop(final AbstractFormPlugin formPlugin, final ClosedCallBackEvent closedCallBackEvent) {
        // The closed form must return a map whose "taskinfo" entry is the JSON of a TaskInfo; the
        // task's own data is a further JSON map.
        Map<String, String> result = (Map<String, String>)closedCallBackEvent.getReturnData();
        TaskInfo taskInfo = SerializationUtils.fromJsonString(result.get("taskinfo"), TaskInfo.class);
        Map<String, Object> taskReturnData = WTCSerializationUtils.fromJsonString(taskInfo.getData(), Map.class);
        // Nothing is shown while the task is still running.
        if (taskInfo.isTaskEnd()) {
            // The main task id goes through String.valueOf before parsing, so a missing
            // "mainTaskId" becomes the text "null" and parseLong throws NumberFormatException.
            Long jobId = Long.parseLong(String.valueOf(taskReturnData.get("mainTaskId")));
            // A main task id of 0 opens no popup.
            if (jobId != 0) {
                FormShowParameter rosterOpResultPopParams =
                        RosterLogService.getInstance().getRosterOpResultPopParams(jobId);
                // The popup closes back to the calling plugin with action id "wts_rosteropresult",
                // so that plugin's closed callback can react to it.
                rosterOpResultPopParams
                        .setCloseCallBack(new CloseCallBack(formPlugin, "wts_rosteropresult"));
                formPlugin.getView().showForm(rosterOpResultPopParams);
            }
        }
    }

    /**
     * 调用扩展插件，并向自定义控件推送事件数据
     * 
     * @param view
     *            当前的表单iformview
     * @param eventName
     *            事件名称
     * @param args
     *            事件需要传递的参数
     */
    public void setCustomData(IFormView view, String eventName, Object args) {
        // Looks up extension plugins registered under the roster-view custom case number, so
        // extensions receive the event before the built-in push below.
        WTCPluginProxy<WTCCustomControlExtPlugin> hrPluginProxy =
            WTCPluginProxyFactory.create(WTCCustomControlExtPlugin.class, RosterExtCaseConst.ROSTER_VIEW_CUSTOM_CASE_NUMBER);
        // Extensions get the page id, event name and args; debug logging records which extension
        // class handled which event.
        hrPluginProxy.invokeReplace(hrPlugin -> {
            hrPlugin.setCustomData(view.getPageId(), eventName, args);
            if (LOG.isDebugEnabled()) {
                LOG.debug("RosterViewCustomExt.class:{},eventName:{}", hrPlugin.getClass().getName(), eventName);
            }
        });
        // The control receives an event/args/timestamp map, and the current time makes repeated
        // pushes of the same event and args carry different values.
        Map<String, Object> data = new HashMap(16);
        data.put("event", eventName);
        data.put("args", args);
        data.put("timestamp", System.currentTimeMillis());
        IClientViewProxy proxy = view.getService(IClientViewProxy.class);
        // Sets property "v" of the "customcontrolap" control on the client; the date-range control
        // is fed separately by setDateCustomData.
        proxy.setFieldProperty("customcontrolap", "v", data);
    }

    /**
     * 设置区间选择器的值
     * 
     * @param view
     *            当前的表单iformview
     * @param args
     *            值的部分
     */
    public void setDateCustomData(IFormView view, Object args) {
        // Unlike setCustomData, this writes the args straight into the "datecustomcontrolap"
        // control's data, with no extension call and no event wrapper.
        CustomControl customcontrol = view.getControl("datecustomcontrolap");
        customcontrol.setData(args);

    }

    /**
     * 设置排班状态默认选择的问题，根据配置决定是否展示计划排班
     * 
     * @param formView
     *            当前的表单iformview
     * @param rosterTypeField
     *            排班类型字段
     */
    public void setRosterType(final IFormView formView, final String rosterTypeField) {
        // 不展示计划排班，只保留一个实际的下拉框
        if (!RosterDataService.getInstance().isEnablePlanRoster()) {
            // Runs only when plan rosters are disabled; with plan rosters enabled, the field keeps
            // all its options and stays editable.
            ComboEdit rosterType = formView.getControl(rosterTypeField);
            ComboProp rosterTypeProp = (ComboProp)rosterType.getProperty();
            // Keeps just the combo option whose value equals the actual roster type.
            Optional<ValueMapItem> first = rosterTypeProp.getComboItems().stream()
                    .filter(dyo -> RosterTypeEnum.ACTUAL.getValue().equals(dyo.getValue())).findFirst();
            // If no actual option exists, the original options stay, but the field is still set to
            // the actual value and disabled.
            if (first.isPresent()) {
                ValueMapItem valueMapItem = first.get();
                rosterType.setComboItems(
                        Collections.singletonList(new ComboItem(valueMapItem.getName(), valueMapItem.getValue())));
            }
            // 默认选择实际排班，并锁定下拉框
            formView.getModel().setValue(rosterTypeField, RosterTypeEnum.ACTUAL.getValue());
            // Disabling the field after setting it stops the user from switching back to a plan
            // roster.
            formView.setEnable(false, rosterTypeField);
        }
    }

    /**
     * 设置传入的表单字段是否是必填项
     * 
     * @param formView
     *            当前的表单iformview
     * @param isMustInput
     *            是否必填
     * @param fields
     *            需要设置的字段
     */
    public void setFieldMustInput(final IFormView formView, final boolean isMustInput, final String... fields) {
        // With no field names given the loop does nothing; each name must resolve to a FieldEdit
        // control.
        for (String field : fields) {
            FieldEdit fieldEdit = formView.getControl(field);
            fieldEdit.setMustInput(isMustInput);
        }
    }

    /**
     * 获取当前有权限的班次信息
     * 
     * @param resultMap
     *            当前的数据
     */
    public void handleShiftGrpInfo(final Map<String, Object> resultMap) {
        // 当前有权限录入班次的班次信息
        Map<String, List<String>> shiftMap = Maps.newHashMapWithExpectedSize(2);
        // 获取当前操作人有权限的行政组织对应的班次
        Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap =
            ShiftGroupService.getInstance().getAuthShiftOfAdminOrg();
        // Shift ids from all permitted organizations are flattened into one set, so a shift shared
        // by two organizations appears once.
        Set<Long> shiftIdOfHasRightSet = authAdminOrgOfShiftGrpMap.values().stream().flatMap(Collection::stream)
                .collect(Collectors.toSet());
        // "all" lists the ids as strings in hash-set order; "popular" is always an empty list
        // here.
        shiftMap.put("all", shiftIdOfHasRightSet.stream().map(String::valueOf).collect(Collectors.toList()));
        shiftMap.put("popular", Lists.newArrayList());
        // 加载有权限的班次数据
        DynamicObject[] shiftDys = BusinessDataServiceHelper.load(shiftIdOfHasRightSet.toArray(),
                EntityMetadataCache.getDataEntityType("wtbd_shift"));
        // Each loaded shift becomes a ShiftModel and then an array under "shiftModelList", the key
        // addShiftModelInfo appends to.
        List<ShiftModel> authorizedShiftModels =
            Arrays.stream(shiftDys).map(ShiftModel::dyoConvertModel).collect(Collectors.toList());
        resultMap.put("shiftModelList",
                authorizedShiftModels.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        resultMap.put("shiftInfoMap", shiftMap);
    }

    /**
     * 更新或者获取最新的班次信息
     * 
     * @param resultMap
     *            当前的数据
     * @param formView 当前的表单
     */
    public void handleShiftGrpInfo(final Map<String, Object> resultMap, final IFormView formView) {
        // 当前有权限录入班次的班次信息
        Map<String, List<String>> shiftMap = Maps.newHashMapWithExpectedSize(2);
        // 从页面缓存中获取有权限的班次ID
        String cachedHasRightShiftModeIdListStr = formView.getPageCache().get("cached_shift_model_list");
        // 有权限的班次ID
        Set<Long> shiftIdOfHasRightSet;
        // The first call per page queries permitted shifts and caches their ids as JSON; later
        // calls reuse that cache and do not re-query permissions.
        if (HRStringUtils.isEmpty(cachedHasRightShiftModeIdListStr)) {
            // 获取当前操作人有权限的行政组织对应的班次
            Map<Long, Set<Long>> authAdminOrgOfShiftGrpMap =
                    ShiftGroupService.getInstance().getAuthShiftOfAdminOrg();
            shiftIdOfHasRightSet = authAdminOrgOfShiftGrpMap.values().stream().flatMap(Collection::stream).collect(Collectors.toSet());
            formView.getPageCache().put("cached_shift_model_list", SerializationUtils.toJsonString(shiftIdOfHasRightSet));
        } else {
            // The cached JSON is read back as a raw Set and passed straight to load as primary
            // keys.
            shiftIdOfHasRightSet = SerializationUtils.fromJsonString(cachedHasRightShiftModeIdListStr, Set.class);
        }
        // 加载有权限的班次数据
        DynamicObject[] shiftDysFromDB =
                BusinessDataServiceHelper.load(shiftIdOfHasRightSet.toArray(), EntityMetadataCache.getDataEntityType("wtbd_shift"));
        // 按上班时间排序，相同时按创建时间排序
        List<DynamicObject> shiftDys = Arrays.stream(shiftDysFromDB).sorted(Comparator.comparing(key -> key.getDate("createtime")))
                .sorted(Comparator.comparingInt(dy -> getSortShiftIntValue(dy))).collect(Collectors.toList());
        // 放入需要按班次和班次组进行筛选的数据
        shiftMap.put("all", shiftDys.stream().map(dy -> dy.getString("id")).collect(Collectors.toList()));
        // As in the other overload, "popular" is always an empty list.
        shiftMap.put("popular", Lists.newArrayList());
        // 放入班次列表中展示的班次信息
        List<ShiftModel> authorizedShiftModels =
                shiftDys.stream().map(ShiftModel::dyoConvertModel).collect(Collectors.toList());
        // Ids under "all" and arrays under "hasRightShiftModelList" share one order. Shifts are
        // sorted by create time and then stably by getSortShiftIntValue, so shifts with equal
        // start values keep create-time order, and shifts without a work period (MAX_VALUE) come
        // last, oldest first. This overload writes "hasRightShiftModelList", not "shiftModelList".
        resultMap.put("hasRightShiftModelList",
                authorizedShiftModels.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        resultMap.put("shiftInfoMap", shiftMap);
    }

    /**
     * 获取班次排序用的值
     * @param shiftDy 班次信息
     * @return 有上班时段的班次返回按参考日调整后的上班时间（秒），否则返回最大值排在最后
     */
    private int getSortShiftIntValue(final DynamicObject shiftDy) {
        boolean isOff = shiftDy.getBoolean("isoff");
        boolean offNoPlan = shiftDy.getBoolean("offnonplan");
        // A shift lacks a work period only when it is both an off shift and off-without-plan;
        // isoff=true with offnonplan=false still counts as having one.
        boolean isHasPeriod = !isOff || !offNoPlan;
        if (isHasPeriod) {
            String refStartDay = shiftDy.getString("referencestartday");
            // An unrecognized reference start day gives null, and the shift sorts last like one
            // without a period.
            RefDateType from = RefDateType.from(refStartDay);
            if (from != null) {
                // The shift start is adjusted by the reference day, so a start on a different
                // reference day sorts apart from the same clock time on the current day.
                return from.getAdjustSecond(shiftDy.getInt("shiftstart"));
            }
        }
        return Integer.MAX_VALUE;
    }

    /**
     * 往已经筛选出具有权限的班次集合追加新班次的基础信息
     * 
     * @param resultMap
     *            当前返回的信息
     * @param shiftModelListByAdd
     *            需要追加的班次信息
     */
    public void addShiftModelInfo(final Map<String, Object> resultMap, final List<ShiftModel> shiftModelListByAdd) {
        Object shiftListObj = resultMap.get("shiftModelList");
        // An existing list is appended to in place, and its elements are taken to be Object[]
        // rows; if the key is absent or holds something else, a new list replaces it.
        if (shiftListObj instanceof List) {
            List<Object[]> shiftModelList = (List<Object[]>)shiftListObj;
            shiftModelList.addAll(shiftModelListByAdd.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        } else {
            // 没有就直接放入即可
            resultMap.put("shiftModelList", shiftModelListByAdd.stream().map(ShiftModel::toArray).collect(Collectors.toList()));
        }
    }

    /**
     * 根据传入的人员信息，映射出对应的图片路径信息
     * 
     * @param personModels
     *            人员信息
     */
    public void addPersonImgInfo(final Collection<RosterPersonModel> personModels) {
        // Person ids are parsed as longs, so a non-numeric id throws NumberFormatException;
        // negative ids are left out of the image query.
        Map<Long, String> personPicMap = RosterDataService.getInstance().queryPersonImgMap(personModels.stream().map(RosterPersonModel::getAttPersonId)
                .map(Long::parseLong).filter(id -> id >= 0L).collect(Collectors.toList()));
        for (RosterPersonModel personModel : personModels) {
            // A person with no entry in the map (negative ids included) gets a null URL, and their
            // image is left unchanged.
            String imgUrl = personPicMap.get(Long.parseLong(personModel.getAttPersonId()));
            // Only this exact default-avatar path is prefixed with the domain context URL; any
            // other non-empty path is expanded by HRImageUrlUtil.
            if ("/images/pc/emotion/default_person_82_82.png".equals(imgUrl)) {
                // 默认头像是相对路径，需要拼接上域名上下文地址
                personModel.setImg(UrlService.getDomainContextUrl() + imgUrl);
            } else if (HRStringUtils.isNotEmpty(imgUrl)) {
                // 其他路径使用 HRImageUrlUtil.getImageFullUrl 获取完整链接地址
                personModel.setImg(HRImageUrlUtil.getImageFullUrl(imgUrl));
            }
        }

    }



    /**
     * 获取默认需要展示排班查看的信息
     * 
     * @param defaultPersonIdList
     *            默认的默认人员信息
     * @return 展示排班查看的界面信息
     */
    public FormShowParameter getRosterViewParams(final List<String> defaultPersonIdList) {
        FormShowParameter showParameter = new FormShowParameter();
        // The default person list goes in as JSON only when non-empty; "org" is always "0".
        if (!CollectionUtils.isEmpty(defaultPersonIdList)) {
            showParameter.setCustomParam("default_filter_persons",
                SerializationUtils.toJsonString(defaultPersonIdList));
        }
        showParameter.setCustomParam("org", "0");
        showParameter.setFormId("wts_rosterview");
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        return showParameter;
    }

    /**
     * 设置考勤档案的权限，过滤出全部有权限查看的人员档案信息
     * 
     * @param formView 当前的表单
     * @param keys 引用考勤档案的字段名称
     */
    public void setAttFileAuth(final IFormView formView, final String... keys) {
        // One listener is shared by every key. It reads the dates from the data entity each time
        // the picker opens, so it sees the current values rather than those at registration.
        final BeforeF7SelectListener beforeF7SelectListener = beforeF7SelectEvent -> {
            // 人员的权限过滤，当前操作人只能查询有权限的考勤档案
            beforeF7SelectEvent.addCustomQFilter(RosterDataService.getInstance().getAttFileAuthQFilter());
            Date startDate = null;
            Date endDate = null;
            DynamicObject dataEntity = formView.getModel().getDataEntity();
            // Forms whose entity has no startdate or enddate property leave that date null; the
            // date scope is then skipped, but permission filtering still applies.
            IDataEntityProperty startDateProp = dataEntity.getDataEntityType().getProperties().get("startdate");
            if (startDateProp != null) {
                startDate = (Date)startDateProp.getValueFast(dataEntity);
            }
            IDataEntityProperty endDateProp = dataEntity.getDataEntityType().getProperties().get("enddate");
            if (endDateProp != null) {
                endDate = (Date)endDateProp.getValueFast(dataEntity);
            }
            // Hands the unwrapped list show parameter to the date-scope and permission overload.
            getInstance().dealAttFileF7Select(
                (ListShowParameter)beforeF7SelectEvent.getFormShowParameter().getShowParameter(), startDate, endDate);
        };
        for (String key : keys) {
            BasedataEdit attFileEdit = formView.getControl(key);
            // Keys that do not resolve to a BasedataEdit control are skipped.
            if (attFileEdit != null) {
                // 人员档案的权限过滤，当前操作人只能查询有权限的考勤档案
                attFileEdit.addBeforeF7SelectListener(beforeF7SelectListener);
            }
        }
    }

    /**
     * 排班日志的信息，如果点击其中的数量，会有不同状态的数据
     * 
     * @param logView 日志的表单
     * @param fieldKey 当前点击的key
     */
    public void setLogTab(final IFormView logView, final String fieldKey) {
        String tabKey = null;
        // Each count field on the log form maps to the tab listing matching persons: all,
        // succeeded, failed or not executed.
        switch (fieldKey) {
            case "runpersonnum":
                tabKey = "taball";
                break;
            case "succrosterpersonnum":
                tabKey = "tabsuccess";
                break;
            case "failrosterpersonnum":
                tabKey = "tabfail";
                break;
            case "unexepersonnum":
                tabKey = "tabpageap";
                break;
            default:
                break;
        }
        // Any other field key leaves the active tab unchanged.
        if (tabKey != null) {
            Tab tab = logView.getControl("tabap");
            tab.activeTab(tabKey);
        }
    }

    /**
     * 考勤档案F7选择前的过滤处理，起始日期或结束日期没有值时提示并取消选择
     * 
     * @param beforeF7SelectEvent
     *            f7选择事件
     * @param name
     *            F7引用的字段名称
     * @param view
     *            F7的表单
     */
    public void dealAttFileF7Select(final BeforeF7SelectEvent beforeF7SelectEvent, final String name,
        final IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        // Reads startdate and enddate directly, so the entity must define both fields.
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        // Both dates are required; if either is missing the user sees a tip and the picker is
        // cancelled before opening.
        if (startDate != null && endDate != null) {
            // 过滤出开始和结束日期范围内有的考勤档案
            ListShowParameter listShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // Adds the date scope and, for non-super users, the permission filter before the
            // target-specific filter below.
            dealAttFileF7Select(listShowParameter, startDate, endDate);
            // 目标档案F7排除已经选择的源档案
            if ("targetattfilebases".equals(name)) {
                // 当前已经选择的剔除
                QFilter qFilter = new QFilter("id", "!=", dataEntity.getLong("srcattfilebase.id"));
                // 组织内考勤档案过滤
                qFilter.and(new QFilter("org", "=", dataEntity.getLong("org.id")));
                // For the "targetattfilebases" field only, the list excludes the chosen source
                // file's id and is limited to the form's current organization.
                listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
            }
        } else {
            view.showTipNotification(RosterKDString.TIP_SELECT_DATETIMERANGE.loadKDString());
            beforeF7SelectEvent.setCancel(true);
        }
    }

    /**
     * 传起始日期和结束日期，进入人员F7选择，获取有权限且档案在日期范围内的人员
     * 
     * @param f7ShowParameter
     *            人员选择展示的页面
     * @param startDate
     *            起始日期
     * @param endDate
     *            结束日期
     */
    public void dealAttFileF7Select(ListShowParameter f7ShowParameter, final Date startDate, final Date endDate) {
        // The date scope is added only when both dates are present, and travels to the picker as
        // JSON in the "dateScope" custom parameter.
        if (startDate != null && endDate != null) {
            // 考勤档案选择在日期范围内有的
            AttFileF7DateScope dateScope = new AttFileF7DateScope(startDate, endDate, true);
            f7ShowParameter.setCustomParam("dateScope", SerializationUtils.toJsonString(dateScope));
        }
        // Super users get neither the organization permission parameters nor the data rule filter.
        if (!PermissionServiceHelper.isSuperUser(RequestContext.get().getCurrUserId())) {
            // 控制考勤档案的权限
            f7ShowParameter.setCustomParam("orgAppId", "wtam");
            f7ShowParameter.setCustomParam("orgEntityId", "wtp_attfilebase");
            f7ShowParameter.setCustomParam("orgField", "affiliateadminorg");
            // Asks for the user's data rule on the attendance file entity, using dimension "org"
            // and the given permission item id with no extra parameters.
            QFilter dimQFilter = WTCDataPermissionServiceImpl.getInstance().getDataRule(
                RequestContext.get().getCurrUserId(), "wtam", "wtp_attfilebase",
                "org", "47150e89000000ac", Maps.newHashMap());
            // A null rule adds no filter, so the list is then limited only by the organization
            // parameters above.
            if (dimQFilter != null) {
                f7ShowParameter.getListFilterParameter().getQFilters().add(dimQFilter);
            }
        }
    }

    /**
     * 处理表单页面组织类型字段F7点选问题，权限过滤以及是否需要关闭回调的区分
     * 
     * @param beforeF7SelectEvent F7选择的时候
     * @param isNeedCloseCallBack 是否需要关闭回调
     * @param plugin F7选择的表单
     */
    public void dealOrgBeforeF7(final BeforeF7SelectEvent beforeF7SelectEvent, final boolean isNeedCloseCallBack, final IFormPlugin plugin) {
        // 当前操作人的有权限的全部组织
        HasPermOrgResult allPermOrgs = RosterDataService.getInstance().getRosterPermResult();
        // No filter is added when the permission result is null or grants every organization;
        // otherwise the picker lists only permitted organization ids.
        if (allPermOrgs != null && !allPermOrgs.hasAllOrgPerm()) {
            beforeF7SelectEvent.addCustomQFilter(new QFilter("id", "in", allPermOrgs.getHasPermOrgs()));
        }
        // Action id "org" is the one dealOrgSelectedClosed handles.
        if (isNeedCloseCallBack) {
            beforeF7SelectEvent.getFormShowParameter().setCloseCallBack(new CloseCallBack(plugin, "org"));
        }
    }

    /**
     * 对表单页面点击组织之后，关闭事件的处理
     * 
     * @param closedCallBackEvent
     *            关闭回调的事件
     * @param formPlugin
     *            关闭事件的插件
     */
    public void dealOrgSelectedClosed(final ClosedCallBackEvent closedCallBackEvent, final AbstractFormPlugin formPlugin) {
        // Other callbacks are ignored, as are empty or null selections.
        if ("org".equals(closedCallBackEvent.getActionId())) {
            ListSelectedRowCollection rows = (ListSelectedRowCollection)closedCallBackEvent.getReturnData();
            if (rows != null && !rows.isEmpty()) {
                // Only the first selected row is used. Its key is cached as the pending
                // organization before confirming, and the confirm callback reuses action id "org".
                Object newValue = rows.get(0).getPrimaryKeyValue();
                formPlugin.getPageCache().put("org", String.valueOf(newValue));
                // 确认是否切换组织
                formPlugin.getView().showConfirm(
                    ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "MainOrgEdit_5", "bos-form-metadata"),
                    MessageBoxOptions.OKCancel, new ConfirmCallBackListener("org", formPlugin));
            }
        }
    }

    /**
     * 表单进行初始化的时候，放入组织的类型
     * 
     * @param formView
     *            表单的view
     */
    public void initOrgId(final IFormView formView) {
        // A cached organization, such as one picked in dealOrgSelectedClosed, wins over the show
        // parameter.
        String orgId = formView.getPageCache().get("org");
        if (HRStringUtils.isNotEmpty(orgId)) {
            formView.getModel().setValue("org", Long.valueOf(orgId));
        } else {
            // "search_orgs" must be a Base64-serialized list of longs; only its first id is
            // applied, and an empty list leaves the field unchanged.
            String orgIdStr = (String)formView.getFormShowParameter().getCustomParam("search_orgs");
            if (orgIdStr != null) {
                List<Long> orgIds = (List<Long>)SerializationUtils.deSerializeFromBase64(orgIdStr);
                if (WTCCollections.isNotEmpty(orgIds)) {
                    formView.getModel().setValue("org", orgIds.get(0));
                }
            }
        }
    }

    /**
     * 处理跳转过来之后的人员过滤问题
     * 
     * @param view
     *            表单页面
     * @param attFileBoIds
     *            过滤筛选的人员
     */
    public void handlePersonFilter(final IFormView view, final Set<Long> attFileBoIds) {
        // 查询有权限的考勤档案
        AttFileF7QueryParam queryParam = new AttFileF7QueryParam();
        // Only id and boid are loaded, which is all the code below reads.
        queryParam.setProperties("id,boid");
        // Files are selected by business-object id, and permission is applied by the query
        // service.
        queryParam.setSetBoIds(attFileBoIds);
        // Passes 0 and 1000 as paging arguments, so only the records of that page reach the field.
        // The field gets the permitted records' ids, while the cache stores every given bo id
        // joined with commas, including ones the query left out.
        Page<DynamicObject> attFileDys =
                AttFileQueryServiceImpl.getInstance().queryAttFileF7WithPerm(queryParam, 0, 1000);
        // 默认设置的搜索的考勤人员
        view.getModel().setValue("searchattfilebase",
            attFileDys.getListRecords().stream().map(dy -> dy.getLong("id")).toArray());
        // 缓存已选择的考勤档案
        view.getPageCache().put("selectedattfilebase", StringUtils.join(attFileBoIds, ","));
    }

    /**
     * 对于使用组织排班管理员信息的时候，对组织F7容器参数进行封装
     * 
     * @param customParams F7参数的定制化
     * @param qFilters F7的过滤
     */
    public void dealAdminOrgF7CustomParam(final Map<String, Object> customParams, final List<QFilter> qFilters) {
        // HR组织权限实体
        if (customParams != null) {
            // These entries point the organization picker at attendance-file HR permissions, using
            // affiliateadminorg as the parent property; a null map is skipped.
            customParams.put("customHREntityNumber", "wtp_attfilebase");
            customParams.put("customHRPermItemId", "47150e89000000ac");
            customParams.put("custom_parent_f7_prop", "affiliateadminorg");
        }
        // 过滤有权限的管理员组织
        if (qFilters != null) {
            // A null filter list is skipped; otherwise the authorized admin-organization filter on
            // "id" is appended.
            qFilters.add(ShiftGroupService.getInstance().getAuthorizedAdminOrgQFilter("id"));
        }
    }

    /**
     * 查看班次详情信息
     * 
     * @param eventArgs
     *            事件参数
     * @param view
     *            当前的表单
     */
    public void viewShiftDetail(final String eventArgs, final IFormView view) {
        // An empty argument string does nothing; otherwise it must be a JSON object.
        if (HRStringUtils.isEmpty(eventArgs)) {
            return;
        }
        Map<String, Object> map = SerializationUtils.fromJsonString(eventArgs, Map.class);
        Object shiftId = map.get("shiftId");
        // Only a string "shiftId" is handled; a numeric JSON value or a missing key opens nothing.
        if(shiftId instanceof String) {
            getInstance().showShiftViewDetail(view, Long.parseLong(shiftId.toString()));
        }
    }

    private void showShiftViewDetail(final IFormView view, final Long shiftId) {
        BaseShowParameter baseShowParameter = new BaseShowParameter();
        // Appending the shift id to the view's page id gives each shift its own page id within
        // this view.
        baseShowParameter.setPageId(view.getPageId() + shiftId);
        // 设置当前的查看权限
        baseShowParameter.setHasRight(true);
        // 查看状态展示
        baseShowParameter.setStatus(OperationStatus.VIEW);
        // 班次查看的主键
        baseShowParameter.setPkId(shiftId);
        // The shift opens read-only, with the view right granted, in a new main tab of the shift
        // form.
        baseShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        baseShowParameter.setFormId("wtbd_shift");
        view.showForm(baseShowParameter);
    }

    /**
     * 获取计划排班与实际排班默认的展示配置
     * 
     * @param showPlan
     *            是否展示计划排班
     * @param showActual
     *            是否展示实际排班
     * @return 默认的展示配置
     */
    public Map<String, Object> getDefaultShowConfigMap(final boolean showPlan, final boolean showActual) {
        // Plan visibility is switchable while actual is always disabled; for example (false, true)
        // gives plan {visible true, disabled false, checked false}, actual {visible true, disabled
        // true, checked true}, and hideRosterType false.
        Map<String, Object> showConfigMap = Maps.newHashMapWithExpectedSize(2);
        // 放入计划排班展示与选择的参数
        Map<String, Boolean> planShowMap = new HashMap(4);
        planShowMap.put("visible", true);
        planShowMap.put("disabled", false);
        planShowMap.put("checked", showPlan);
        showConfigMap.put("plan", planShowMap);
        // 放入实际排班展示与选择的参数，实际排班始终可见且不可切换
        Map<String, Boolean> actualShowMap = new HashMap(4);
        actualShowMap.put("visible", true);
        actualShowMap.put("disabled", true);
        actualShowMap.put("checked", showActual);
        showConfigMap.put("actual", actualShowMap);
        showConfigMap.put("hideRosterType", false);
        return showConfigMap;
    }
}

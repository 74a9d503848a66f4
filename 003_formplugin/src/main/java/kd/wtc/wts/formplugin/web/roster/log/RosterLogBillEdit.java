/*
 * Shows a roster log bill read-only, labels its four tab pages with counts taken from the bill,
 * and embeds a detail list of the bill's log entries in a container. From that list the user can
 * open a roster view for the attendance archives behind the selected rows. initLogInfoList stores
 * the embedded list's page id in the page cache under "cache_sublist". tabSelected and viewRoster
 * read that id back and do nothing while it is empty, so they depend on afterBindData having run
 * first. Each tab switch also records the chosen tab key in the page cache.
 */
package kd.wtc.wts.formplugin.web.roster.log;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillEdit;
import kd.wtc.wtbs.business.util.WtbsBusinessUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

public class RosterLogBillEdit extends HRCoreBaseBillEdit implements TabSelectListener {

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        super.preOpenForm(evt);

        if (!(evt.getFormShowParameter() instanceof BillShowParameter)) {
            return;
        }
        BillShowParameter formShowParameter = (BillShowParameter) evt.getFormShowParameter();
        // The bill is forced into view status whatever status the caller asked for. A custom
        // caption is built only when a primary key is present, so a parameter without one keeps
        // its default caption.
        formShowParameter.setBillStatus(BillOperationStatus.VIEW);
        if (formShowParameter.getPkId() != null) {
            formShowParameter.setCaption(WtbsBusinessUtils.getFormCaption(
                formShowParameter.getFormId(), OperationStatus.VIEW,
                RosterLogService.getInstance().getBillNumber(formShowParameter)));
        }
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        Tab tab = getControl("tabap");
        // If the form has no "tabap" control, no tab listener is registered and tabSelected is
        // never called.
        if (tab != null) {
            tab.addTabSelectListener(this);
        }
        this.addClickListeners("viewrosterbtn");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        // The tab labels are filled from the bound data entity, so they must be set after binding.
        // initLogInfoList likewise needs the bound primary key for its filter.
        setTab();
        initLogInfoList();
        Container container = getView().getControl("fieldsetpanelap");
        container.setCollapse(true);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        //根据不同的按钮进行相应的处理
        if ("viewrosterbtn".equals(key)) {
            // 查看排班按钮点击事件
            viewRoster();
        }
    }

    private void viewRoster() {
        String subPageId = getPageCache().get("cache_sublist");
        // An empty cache entry means the detail list was never shown, and the click then does
        // nothing.
        if (HRStringUtils.isNotEmpty(subPageId)) {
            ListView subListView = (ListView) getView().getView(subPageId);
            ListSelectedRowCollection selectedRows = subListView.getSelectedRows();
            if (selectedRows.isEmpty()) {
                getView().showTipNotification(RosterKDString.TIP_CHOOSE_DATA.loadKDString());
            } else {
                // 获取选中的日志ids
                List<Long> selectedLogInfoIds = selectedRows.stream()
                        .map(row -> (Long) row.getPrimaryKeyValue())
                        .collect(Collectors.toList());
                //查询日志对应的考勤档案BoId
                List<Long> attFileBoIds = RosterLogService.getInstance()
                        .queryAttFileBoIds(selectedLogInfoIds);
                //查询考勤档案
                Map<Long, DynamicObject> attFileDys = RosterDataService.getInstance()
                        .getAttFileDys(attFileBoIds);
                // Any selected row whose archive has usablestatus "-1" blocks the whole action,
                // even if the other selected archives are usable.
                List<DynamicObject> discardFileDyList = attFileDys.values().stream()
                        .filter(dy -> "-1".equals(dy.getString(
                                "usablestatus")))
                        .collect(Collectors.toList());
                if (WTCCollections.isNotEmpty(discardFileDyList)) {
                    String commonSymbol = WTCSymbolMultiLanguageUtil.getCommonSymbol();
                    String failMsgFmt = ResManager.loadKDString("%1$s的考勤档案%2$s",
                            "RosterLogBillEdit_0", "wtc-wts-formplugin", new Object[0]);
                    // For two blocked archives this gives "name1 archive number1", the common
                    // symbol, then "name2 archive number2", with the description appended on the
                    // next line.
                    String failMsgHead = discardFileDyList
                            .stream().map(dy -> String.format(
                                    failMsgFmt,
                                    dy.getString("name"), dy.getString("number")))
                            .collect(Collectors.joining(commonSymbol));
                    String failMsgDesc = ResManager.loadKDString("已废弃，无法操作。",
                            "RosterLogBillEdit_1", "wtc-wts-formplugin", new Object[0]);
                    getView().showErrorNotification(failMsgHead + failMsgDesc);
                    return;
                }
                // 获取参数对象
                FormShowParameter rosterViewParams = RosterViewService.getInstance().getRosterViewParams(attFileBoIds.stream().map(String::valueOf).collect(Collectors.toList()));
                // 将pageId加上formId保持唯一
                rosterViewParams.setPageId(getView().getPageId() + rosterViewParams.getFormId());

                // 已打开的排班视图
                IFormView manageView = getView().getView(rosterViewParams.getPageId());
                // When the roster view from an earlier click is still open under the same page id,
                // its person filter is replaced with the new archive ids and it is refreshed. The
                // form is still shown again below.
                if (manageView != null) {
                    // 设置人员过滤器条件
                    RosterViewService.getInstance().handlePersonFilter(manageView, new HashSet<>(attFileBoIds));
                    // 刷新前端列表数据
                    manageView.invokeOperation("refresh");

                    getView().activate();
                    // Pushes the refreshed view's pending actions to the client from this page.
                    getView().sendFormAction(manageView);
                }

                // 跳转排班视图
                getView().showForm(rosterViewParams);
            }
        }
    }

    @Override
    public void tabSelected(TabSelectEvent tabSelectEvent) {
        //将面板记录到缓存里
        this.getPageCache().put("cache_tab_selected", tabSelectEvent.getTabKey());
        // 子页面刷新
        String subPageId = this.getPageCache().get("cache_sublist");
        if (HRStringUtils.isNotEmpty(subPageId)) {
            ListView subListView = (ListView) super.getView().getView(subPageId);
            // Clearing the selection stops rows picked under the previous tab from being reused by
            // viewRoster after the switch.
            subListView.clearSelection();
            subListView.refresh();
            // The refresh happens in the sub view, so its actions are sent explicitly, the same
            // way viewRoster does.
            this.getView().sendFormAction(subListView);
        }
    }

    private void initLogInfoList() {
        // 排班日志明细列表
        ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("wts_rosterloginfolistview", true, 0, false);
        // The list is created for "wts_rosterloginfolistview", but its form id is then swapped to
        // "wts_emptylist" before it is shown inside the "loginfoflex" container.
        listShowParameter.setFormId("wts_emptylist");
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("loginfoflex");
        // Only detail rows whose logbillid equals this bill's primary key are listed.
        listShowParameter.getListFilterParameter().getQFilters().add(new QFilter("logbillid", "=", this.getModel().getDataEntity().getPkValue()));
        // The page id of the shown list is cached right after showForm. Other handlers use that id
        // to reach the embedded list.
        getView().showForm(listShowParameter);
        // 缓存子页面引用
        this.getPageCache().put("cache_sublist", listShowParameter.getPageId());
    }

    private void setTab() {
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 排班总数
        int runNum = dataEntity.getInt("runrosternum");
        // 成功数
        int successNum = dataEntity.getInt("succrosternum");
        // 失败数
        int failNum = dataEntity.getInt("failrosternum");
        // 待执行排班数
        int unExeNum = dataEntity.getInt("unexerosternum");

        //全部
        TabPage tabAll = this.getControl("taball");
        // MessageFormat fills the loaded label's placeholder with the count, using locale
        // grouping. A runrosternum of 1234 therefore shows as "1,234" in an English locale.
        tabAll.setText(new LocaleString(MessageFormat
            .format(RosterKDString.LOG_ALL_TAB_NAME.loadKDString(), runNum)));
        //成功
        TabPage tabSuccess = this.getControl("tabsuccess");
        tabSuccess.setText(new LocaleString(MessageFormat
            .format(RosterKDString.LOG_SUCC_TAB_NAME.loadKDString(), successNum)));
        //失败
        TabPage tabFail = this.getControl("tabfail");
        tabFail.setText(new LocaleString(MessageFormat
            .format(RosterKDString.LOG_FAIL_TAB_NAME.loadKDString(), failNum)));
        // 待执行
        TabPage unExeTab = this.getControl("tabpageap");
        unExeTab.setText(new LocaleString(MessageFormat
            .format(RosterKDString.LOG_UNEXE_TAB_NAME.loadKDString(), unExeNum)));

        // The initial tab comes from the caller's custom parameter "cache_tab_selected", not from
        // the page cache that tabSelected writes. When that parameter is absent or empty, the
        // default tab stays selected.
        String fieldKey = (String) this.getView().getFormShowParameter()
            .getCustomParam("cache_tab_selected");
        if (HRStringUtils.isNotEmpty(fieldKey)) {
            RosterViewService.getInstance().setLogTab(getView(), fieldKey);
        }
    }


}

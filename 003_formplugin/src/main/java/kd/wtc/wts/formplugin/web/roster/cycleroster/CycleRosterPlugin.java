/*
 * Drives a three-step wizard form that builds a cyclic shift roster. Step one sets the cycle mode
 * and length and fills a grid of shift cells, step two collects attendance files, and step three
 * shows a preview child form that can run the roster. Form state lives in the page cache rather
 * than in fields: the serialized grid table under "cache_table_data", the selected grid indexes,
 * the embedded person list's page id and the preview page id. Grid edits always follow the same
 * order: read the table from the cache, change it, push the cells to the custom control, then
 * write the table back.
 */
package kd.wtc.wts.formplugin.web.roster.cycleroster;

import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.container.Tab;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeViewService;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.business.web.roster.cycleroster.CycleRosterService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.formplugin.web.roster.service.RosterViewService;

/**
 * @Descrip 循环排班单据插件
 */
public class CycleRosterPlugin extends HRDynamicFormBasePlugin implements TabSelectListener,
		AfterF7SelectListener {
	/**
	 * Only used by addAttFile, to log how long adding attendance files took.
	 */
	private static final Log LOG = LogFactory.getLog(CycleRosterPlugin.class);

	private static final String KEY_TABAP = "tabap";
	private static final String TAB_1 = "tab1";
	private static final String TAB_2 = "tab2";
	private static final String TAB_3 = "tab3";
	private static final String FLEX = "flex";
	private static final String LBL = "lbl";
	private static final String OP_PREVIEW = "preview";
	private static final String KEY_ADDATTFILE = "addattfile";
	private static final String KEY_DELATTFILE = "delattfile";
	/**
	 * Container panel keys flextab1..flextab3; tabSelected and afterCreateNewData hide all of them
	 * and then show the one that matches the tab.
	 */
	private static final String[] PAGE_TAB_KEYS = new String[] {
			FLEX + TAB_1, FLEX + TAB_2, FLEX + TAB_3
	};
	/**
	 * Set to true once setCustomCtrl has built the grid, and never reset here, so every later
	 * setCustomCtrl call returns without touching the table. That includes calls from a
	 * cycle-length change, a shift-rule selection or an organization reset.
	 */
	private boolean setCtrlFlag = false;

	@Override
	public void registerListener(EventObject evt) {
		super.registerListener(evt);
		// Clicks on these four controls are routed by key in click().
		addClickListeners(new String[] { "addshift", "delshift", KEY_ADDATTFILE, KEY_DELATTFILE });
		Tab tab = this.getControl(KEY_TABAP);
		tab.addTabSelectListener(this);
		BasedataEdit shiftRuleF7 = this.getControl("shiftrule");
		if (shiftRuleF7 != null) {
			shiftRuleF7.addAfterF7SelectListener(this);
		}
		BasedataEdit orgEdit = this.getControl("org");
		if (orgEdit != null) {
			// Organization F7 lookups are prepared by RosterViewService before they open; the
			// boolean is passed through unchanged.
			orgEdit.addBeforeF7SelectListener(args -> RosterViewService.getInstance().dealOrgBeforeF7(args, true, this));
		}
		// 绑定假期方式和指定班次选择F7
		ShiftModeViewService.getInstance().handleF7(this.getView(), "holdatetypes0", "assignshift0");
	}

	@Override
	public void afterCreateNewData(EventObject evt) {
		super.afterCreateNewData(evt);
		// 设置实际排班可选
		RosterViewService.getInstance().setRosterType(this.getView(), "rostertype");
		// 初始化页签信息
		this.getView().setVisible(Boolean.FALSE, PAGE_TAB_KEYS);
		// Only the first page's panel is shown when a new bill is created.
		this.getView().setVisible(Boolean.TRUE, PAGE_TAB_KEYS[0]);
		// The grid and its add/delete buttons stay hidden until setCustomCtrl first builds the
		// grid.
		this.getView().setVisible(Boolean.FALSE, new String[] { "addshift", "delshift", "customcontrolap" });
		// 初始化考勤档案列表
		this.initPersonList();
		// 初始化默认组织
		RosterViewService.getInstance().initOrgId(this.getView());
		// 根据排班类型控制替换方式字段是否可编辑
		this.handleReplaceShiftField();
		// 初始化假期处理
		ShiftModeViewService.getInstance().handleHolidayPanel(this.getView(), this.getModel().getDataEntity());
	}

	private void initPersonList() {
		ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("wts_attfilequerylist", true, 1, false);
		listShowParameter.setHasRight(true);
		// The list keeps the query-list settings from createShowListForm but is rendered with the
		// empty-list form id, inside container flexpanelap22.
		listShowParameter.setFormId("wts_emptylist");
		listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		listShowParameter.getOpenStyle().setTargetKey("flexpanelap22");
		this.getView().showForm(listShowParameter);
		// deleteAttFiles and refreshPersonList look up the embedded ListView by this cached page
		// id and cast it directly, so this must run before either of them.
		this.getPageCache().put("wts_attfilequerylist", listShowParameter.getPageId());
	}

	private void openAttFileF7() {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		// Files already chosen in the page cache are excluded by boid, and the F7 only offers
		// files of the bill's current organization.
		List<Long> selectedAttFileBoIds = CycleRosterViewService.getInstance().getAttFileBoIds(this.getPageCache());
		QFilter qFilter = new QFilter("boid", "not in", selectedAttFileBoIds);
		qFilter.and(new QFilter("org", "=", dataEntity.getLong("org.id")));
		Date startDate = dataEntity.getDate("startdate");
		Date endDate = dataEntity.getDate("enddate");
		// Both dates are needed because dealAttFileF7Select filters files against the date range;
		// without them only a tip is shown.
		if (startDate != null && endDate != null) {
			ListShowParameter listShowParameter = new ListShowParameter();
			listShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			StyleCss style = new StyleCss();
			style.setWidth("960");
			style.setHeight("580");
			listShowParameter.getOpenStyle().setInlineStyleCss(style);
			listShowParameter.setFormId("wtp_attfileorgtreelistf7");
			listShowParameter.setBillFormId("wtp_attfilebase");
			listShowParameter.setLookUp(true);
			listShowParameter.setCaption(ResManager.loadKDString("选择人员", "CycleRosterPlugin_0", "wtc-wts-formplugin", new Object[0]));
			listShowParameter.setShowTitle(false);
			listShowParameter.setMultiSelect(true);
			RosterViewService.getInstance().dealAttFileF7Select(listShowParameter, startDate, endDate);
			// The "attfileid" close callback hands the chosen rows to addAttFile.
			listShowParameter.setCloseCallBack(new CloseCallBack(this, "attfileid"));
			listShowParameter.setHasRight(true);
			listShowParameter.setCustomParam("multiType", true);
			listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
			this.getView().showForm(listShowParameter);
		} else {
			this.getView().showTipNotification(RosterKDString.TIP_SELECT_DATETIMERANGE.loadKDString());
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
			case "addshift":
				this.openShiftF7Page();
				break;
			case "delshift":
				this.delShiftOfSelectedCells();
				break;
			case KEY_ADDATTFILE:
				openAttFileF7();
				break;
			case KEY_DELATTFILE:
				deleteAttFiles();
				break;
			default:
				break;
		}
	}

	private void deleteAttFiles() {
		String personListPageId = this.getView().getPageCache().get("wts_attfilequerylist");
		ListView personListView = (ListView) this.getView().getView(personListPageId);
		// Selected primary keys are cast to Long, so the list's keys must be Long values.
		Set<Long> attFileIdSet = Arrays.stream(personListView.getSelectedRows().getPrimaryKeyValues()).map((obj) -> {
			return (Long) obj;
		}).collect(Collectors.toSet());
		CycleRosterViewService.getInstance().delAttFileIds(this.getPageCache(), attFileIdSet);
		// The selection is cleared before the refresh so that removed rows do not stay selected;
		// sendFormAction then pushes the child list's pending actions to the client.
		personListView.clearSelection();
		personListView.refresh();
		this.getView().sendFormAction(personListView);
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		// Each branch runs only when its operation succeeded. Any key starting with "tab" (tab1,
		// tab2, tab3) is treated as a page switch.
		if ("preview".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
			this.preview();
		} else if (args.getOperateKey().startsWith("tab") && args.getOperationResult().isSuccess()) {
			this.switchPage(args);
		} else if ("doroster".equals(args.getOperateKey()) && args.getOperationResult().isSuccess()) {
			this.doRoster();
		}

	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String name = args.getProperty().getName();
		switch (name) {
			case "cyclemode":
				setCycleCtrlVisible();
				ShiftModeViewService.getInstance().handleModeChange(this.getView(), this.getModel().getDataEntity());
				// 继续执行下方的循环表格刷新
			case "cycledaynum":
			case "cycleweeknum":
				// false means existing cells are kept and trimmed to the new range instead of
				// being reloaded from a shift rule.
				this.setCustomCtrl(false);
				break;
			case "org":
				// Previously chosen files were filtered by the old organization, so they are
				// dropped and the list is refreshed.
				CycleRosterViewService.getInstance().removeSelectedFiles(this.getPageCache());
				this.refreshPersonList();
				break;
			case "rostertype":
				handleReplaceShiftField();
				break;
			default:
				break;
		}
		// Matches every indexed holiday-method field such as holhandlemethod0.
		if (name.startsWith("holhandlemethod")) {
			ShiftModeViewService.getInstance().handleHolidayPanel(this.getView(), this.getModel().getDataEntity());
		}
	}

	/**
	 * @Title: handleReplaceShiftField
	 * @Description: 根据排班类型控制替换方式选项是否可编辑
	 */
	private void handleReplaceShiftField() {
		DynamicObject dataEntity = getModel().getDataEntity();
		// rostertype is a comma-separated multi-select value (setCycleBasicInfo splits it on
		// commas), so contains() checks whether the actual-roster option is among the selections.
		String rosterTypes = dataEntity.getString("rostertype");
		if (!HRStringUtils.isEmpty(rosterTypes)
				&& rosterTypes.contains(RosterTypeEnum.ACTUAL.getValue())) {
			getView().setEnable(Boolean.TRUE, new String[] {"replaceexistshiftfield" });
		} else {
			getView().setEnable(Boolean.FALSE, new String[] {"replaceexistshiftfield" });
			// When the actual roster type is not selected, the replace option is locked and forced
			// back to value "1".
			getModel().setValue("replaceexistshift", "1");
		}

	}

	public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
		// Only the shiftrule F7 registers this listener. An id of 0 means no rule is selected, so
		// the form is not filled.
		long shiftRuleId = this.getModel().getDataEntity().getLong("shiftrule.id");
		if (shiftRuleId != 0L) {
			this.fillDataByShiftRule();
		}
	}

	/**
	 * 编辑表格的选中变更事件
	 * @param args
	 */
	@Override
	public void customEvent(CustomEventArgs args) {
		if ("select".equals(args.getEventName())) {
			// The control sends JSON whose "selected" array holds indexes as strings; they are
			// cached for the add/delete shift buttons.
			List<Integer> selectedIndexes = this.resolveSelectedIndexes(args.getEventArgs());
			this.putSelectedCells(selectedIndexes);
		}

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if ("addshift".equals(actionId)) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			if (rows != null && !rows.isEmpty()) {
				// Only a non-empty return from the shift list adds a shift; cancelling leaves the
				// grid as it was.
				this.addShift(rows);
			}
		} else if ("attfileid".equals(actionId)) {
			if (closedCallBackEvent.getReturnData() instanceof ListSelectedRowCollection) {
				ListSelectedRowCollection returnData = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
				this.addAttFile(returnData);
			}
		} else if ("wts_cyclerosterpreview".equals(closedCallBackEvent.getActionId())) {
			// The data-changed flag is cleared before closing so that beforeClosed does not ask
			// about unsaved changes; "success" is also passed on to this form's parent.
			if ("success".equals(closedCallBackEvent.getReturnData())) {
				this.getModel().setDataChanged(false);
				this.getView().returnDataToParent("success");
				this.getView().close();
			}
		} else if ("org".equals(closedCallBackEvent.getActionId())) {
			ListSelectedRowCollection rows = (ListSelectedRowCollection) closedCallBackEvent.getReturnData();
			if (rows == null || rows.isEmpty()) {
				return;
			}
			Object newValue = rows.get(0).getPrimaryKeyValue();
			// 缓存新的组织
			this.getPageCache().put("org", String.valueOf(newValue));
			// 弹框询问
			this.getView().showConfirm(ResManager.loadKDString("组织切换，将清除单据信息，是否确认切换？", "MainOrgEdit_5", "bos-form-metadata", new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener("org", this));
		}

	}

	public void tabSelected(TabSelectEvent tabSelectEvent) {
		String tabKey = tabSelectEvent.getTabKey();
		// The tab key maps to its panel by prefix, e.g. "tab2" shows "flextab2".
		this.getView().setVisible(Boolean.FALSE, PAGE_TAB_KEYS);
		this.getView().setVisible(Boolean.TRUE, FLEX + tabKey);
	}

	@Override
	public void beforeClosed(BeforeClosedEvent evt) {
		super.beforeClosed(evt);
		IDataModel model = this.getModel();
		// The prompt appears only when the model is changed and has a change description. Closing
		// is cancelled here and finished in confirmCallBack under "continue_close".
		if (model.getDataChanged() && HRStringUtils.isNotEmpty(model.getChangeDesc())) {
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("continue_close", this);
			Map<Integer, String> btnNameMaps = Maps.newHashMapWithExpectedSize(2);
			btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("返回编辑", "BillView_0", "bos-form-mvc", new Object[0]));
			btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("直接退出", "BillView_1", "bos-form-mvc", new Object[0]));
			MessageBoxOptions options = MessageBoxOptions.OKCancel;
			String msg = ResManager.loadKDString("检测到您有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改。", "BillView_2", "bos-form-mvc", new Object[0]);
			// Turns a literal backslash-r backslash-n sequence in the loaded text into a real line
			// break.
			msg = HRStringUtils.isNotEmpty(msg) ? msg.replaceAll("\\\\r\\\\n", "\r\n") : msg;
			this.getView().showConfirm(msg, model.getChangeDesc(), options, ConfirmTypes.Save, confirmCallBacks, btnNameMaps);
			evt.setCancel(true);
		}

	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent evt) {
		super.confirmCallBack(evt);
		// Both the organization reset and the close need a Yes result; any other answer leaves the
		// form as it is.
		if (evt.getResult() != MessageBoxResult.Yes) {
			return;
		}

		if ("org".equals(evt.getCallBackId())) {
			this.getModel().beginInit();
			this.getModel().createNewData();
			this.getModel().endInit();
			// Dropping the cached grid table and the selected file ids makes the new organization
			// start from an empty grid and person list; setCtrlFlag keeps its value.
			this.getPageCache().remove("cache_table_data");
			this.getPageCache().removeBigObject("cache_cycle_roster_attfileids");
			this.getView().updateView();
		} else if ("continue_close".equals(evt.getCallBackId())) {
			this.getModel().setDataChanged(false);
			this.getView().close();
		}

	}

	private void switchPage(AfterDoOperationEventArgs args) {
		// Only moving to the second page checks the first page; other tab operations switch
		// straight away.
		if (TAB_2.equals(args.getOperateKey())) {
			String errMsg = this.checkFirstPage();
			if (errMsg != null) {
				this.getView().showTipNotification(errMsg);
				return;
			}
		}
		this.toPage(args.getOperateKey());
	}

	private void toPage(String tabKey) {
		Tab tab = this.getControl(KEY_TABAP);
		tab.activeTab(tabKey);
		Wizard wizard = this.getControl("wizardap");
		Map<String, Object> currentStepMap = Maps.newHashMapWithExpectedSize(2);
		// Wizard steps are zero-based, so "tab3".substring(3) = "3" becomes step 2.
		currentStepMap.put("currentStep", Integer.parseInt(tabKey.substring(3)) - 1);
		currentStepMap.put("currentStatus", "process");
		wizard.setWizardCurrentStep(currentStepMap);
	}

	private void doRoster() {
		this.getView().showLoading(new LocaleString(RosterKDString.TIP_WAITTING.loadKDString()));
		try {
			// Running the roster needs the preview child to exist and to have cached its current
			// page info; if there is no preview page id, only the loading mask is shown and
			// hidden.
			String subPageId = this.getPageCache().get("wts_cyclerosterpreview");
			if (HRStringUtils.isNotEmpty(subPageId)) {
				IFormView subView = this.getView().getView(subPageId);
				if (subView != null && subView.getPageCache().get("cache_cycle_roster_curr_page_info") != null) {
					subView.invokeOperation("doroster");
					this.getView().sendFormAction(subView);
				} else {
					this.getView().showTipNotification(ResManager.loadKDString("数据正在加载中，请稍后。", "CycleRosterPreviewPlugin_03", "wtc-wts-formplugin", new Object[0]));
				}
			}
		} finally {
			// In finally so the loading mask is removed even when forwarding the operation throws.
			this.getView().hideLoading();
		}
	}

	private void addAttFile(ListSelectedRowCollection returnData) {
		long start = System.currentTimeMillis();
		// Each returned row's primary key is cast to Long before it is added to the cached file
		// ids.
		List<Long> attFileIds = returnData.stream()
				.map(ListSelectedRow::getPrimaryKeyValue)
				.map((v) -> (Long) v)
				.collect(Collectors.toList());
		CycleRosterViewService.getInstance().addAttFileIds(this.getPageCache(), attFileIds);
		long end = System.currentTimeMillis();
		LOG.info("CycleRoster.insertEntryCost:{}", end - start);
		this.refreshPersonList();
	}

	private void refreshPersonList() {
		String personListPageId = this.getView().getPageCache().get("wts_attfilequerylist");
		// Casts without a null check, so initPersonList must already have cached a valid page id.
		ListView personListView = (ListView) this.getView().getView(personListPageId);
		personListView.refresh();
		this.getView().sendFormAction(personListView);
	}

	private void preview() {
		String errMsg = this.checkParams();
		if (errMsg != null) {
			this.getView().showTipNotification(errMsg);
			return;
		}
		// Any earlier preview child is closed first so that only one preview is ever embedded in
		// flexpreview.
		String subPageId = this.getPageCache().get("wts_cyclerosterpreview");
		if (HRStringUtils.isNotEmpty(subPageId)) {
			IFormView subView = this.getView().getView(subPageId);
			if (subView != null) {
				subView.close();
				this.getView().sendFormAction(subView);
			}
		}
		ShiftModeTable shiftModeTable = this.getTmpTableFromCache();
		CycleRosterBO cycleRosterBo = CycleRosterViewService.getInstance().genCycleRosterBo(this.getView(), shiftModeTable);
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("wts_cyclerosterpreview");
		// The whole roster request is passed to the preview as JSON built from the cached grid and
		// the form fields.
		formShowParameter.setCustomParam("cache_cycle_roster_param", SerializationUtils.toJsonString(cycleRosterBo));
		formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
		formShowParameter.getOpenStyle().setTargetKey("flexpreview");
		// The preview gets this form's parent page id, not its own.
		formShowParameter.setCustomParam("wts_personroster", this.getView().getFormShowParameter().getParentPageId());
		formShowParameter.setCloseCallBack(new CloseCallBack(this, "wts_cyclerosterpreview"));
		this.getView().showForm(formShowParameter);
		this.getPageCache().put("wts_cyclerosterpreview", formShowParameter.getPageId());
		this.toPage("tab3");
		// Summary labels are filled from the same object sent to the preview, so they match what
		// the preview shows.
		this.setCycleBasicInfo(cycleRosterBo);
	}

	private void setCycleBasicInfo(CycleRosterBO cycleRosterBo) {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		Label refDateLbl = this.getView().getControl("refdatelbl");
		refDateLbl.setText(WTCDateUtils.date2Str(cycleRosterBo.getRefDate(), "yyyy-MM-dd"));
		Label dateRangeLbl = this.getView().getControl("daterangelbl");
		dateRangeLbl.setText(MessageFormat.format("{0}~{1}", WTCDateUtils.date2Str(cycleRosterBo.getRefDate(), "yyyy-MM-dd"), WTCDateUtils.date2Str(cycleRosterBo.getEndDate(), "yyyy-MM-dd")));
		ComboProp rosterTypeProp = (ComboProp) dataEntity.getDataEntityType().getProperties().get("rostertype");
		Label rosterTypeLbl = this.getView().getControl("rostertypelbl");
		String[] split = cycleRosterBo.getRosterType().split(",");
		// Empty fragments from the split (e.g. a leading comma) are dropped, and each remaining
		// value is shown by its combo caption, joined with "、".
		rosterTypeLbl.setText(Arrays.stream(split).filter(HRStringUtils::isNotEmpty).map(rosterTypeProp::getItemByName).collect(Collectors.joining("、")));
		Label cycleModeLbl = this.getView().getControl("cyclemodelbl");
		// Only "d" uses the day-count format; every other mode uses the week count.
		if ("d".equals(cycleRosterBo.getCycleMode())) {
			cycleModeLbl.setText(MessageFormat.format(RosterKDString.FMT_CYCLE_MODE_DAY.loadKDString(), cycleRosterBo.getCycleDayNum()));
		} else {
			cycleModeLbl.setText(MessageFormat.format(RosterKDString.FMT_CYCLE_MODE_WEEK.loadKDString(), cycleRosterBo.getCycleWeekNum()));
		}
		Label replaceShiftLbl = this.getView().getControl("replaceexistshiftlbl");
		ComboProp replaceShiftProp = (ComboProp) dataEntity.getDataEntityType().getProperties().get("replaceexistshift");
		replaceShiftLbl.setText(replaceShiftProp.getItemByName(cycleRosterBo.getReplaceExistShift()));
	}

	private String checkParams() {
		String errMsg = this.checkFirstPage();
		// First-page errors take precedence; the person count is checked only when the grid
		// passes.
		if (errMsg == null) {
			int entryRowCount = CycleRosterViewService.getInstance().getAttFileIds(this.getPageCache()).size();
			if (entryRowCount <= 0) {
				errMsg = RosterKDString.TIP_CYCLE_ROSTER_SELECT_PERSON.loadKDString();
			}
		}

		return errMsg;
	}

	private String checkFirstPage() {
		ShiftModeTable shiftModeTable = this.getTmpTableFromCache();
		// Every editable cell must have a shift: with start 0 and end 13 there are 14 editable
		// cells, so the cached cell set must hold exactly 14.
		int editableCells = shiftModeTable.getEndindex() - shiftModeTable.getStartindex() + 1;
		String errMsg = null;
		if (shiftModeTable.getCells().size() != editableCells) {
			errMsg = RosterKDString.TIP_ADD_SHIFT_ROSTER.loadKDString();
		} else if (CycleRosterService.getInstance().validateShiftCross(shiftModeTable)) {
			errMsg = RosterKDString.TIP_SHIFT_TIME_CROSS_ROSTER.loadKDString();
		}
		DynamicObject dataEntity = this.getModel().getDataEntity();
		Date startDate = dataEntity.getDate("startdate");
		Date endDate = dataEntity.getDate("enddate");
		// The date check runs last and overwrites any earlier message. Whole calendar months are
		// compared, not days: start month 11 and end month 1 of the next year gives 12 + 1 - 11 =
		// 2, which is rejected.
		if (startDate != null && endDate != null) {
			LocalDate localStartDate = WTCDateUtils.toLocalDate(startDate);
			LocalDate localEndDate = WTCDateUtils.toLocalDate(endDate);
			int monthGap = (localEndDate.getYear() - localStartDate.getYear()) * 12 + localEndDate.getMonthValue() - localStartDate.getMonthValue();
			if (monthGap >= 2) {
				errMsg = RosterKDString.TIP_TIME_DURATION.loadKDString();
			}
		}
		return errMsg;
	}

	private void addShift(ListSelectedRowCollection rows) {
		Set<ShiftModeCell> selectedCellsWithShift = this.getSelectedCellsWithShift(rows);
		ShiftModeTable shiftModeTable = this.getTmpTableFromCache();
		// Selected cells get the chosen shift, then overlap is recomputed over the cycle length
		// (endindex + 1) before the cells are sent to the control and cached.
		shiftModeTable.addCells(selectedCellsWithShift);
		ShiftModeService.getInstance().setCellsOverLap(shiftModeTable.getCells(), shiftModeTable.getEndindex() + 1);
		CycleRosterViewService.getInstance().setCustomData("set", shiftModeTable.getCells(), this.getView());
		this.putTmpTableToCache(shiftModeTable);
	}

	private Set<ShiftModeCell> getSelectedCellsWithShift(ListSelectedRowCollection rows) {
		List<Integer> selectedCellIndexes = this.getSelectedCellIndexes();
		// Only the first returned shift is used, and every selected index is mapped to it.
		long shiftId = Long.parseLong(rows.get(0).getPrimaryKeyValue().toString());
		Map<Integer, Long> indexShiftMap = selectedCellIndexes.stream().collect(Collectors.toMap(Function.identity(), (index) -> {
			return shiftId;
		}));
		return CycleRosterService.getInstance().getShiftModeCells(indexShiftMap);
	}

	private void delShiftOfSelectedCells() {
		List<Integer> selectedIndexes = this.getSelectedCellIndexes();
		ShiftModeTable shiftModeTable = this.getTmpTableFromCache();
		// Deletion follows the same recompute, render and cache order as addShift, so overlap
		// flags stay consistent with the remaining cells.
		shiftModeTable.removeCellByIndex(selectedIndexes);
		ShiftModeService.getInstance().setCellsOverLap(shiftModeTable.getCells(), shiftModeTable.getEndindex() + 1);
		CycleRosterViewService.getInstance().setCustomData("set", shiftModeTable.getCells(), this.getView());
		this.putTmpTableToCache(shiftModeTable);
	}

	private void openShiftF7Page() {
		// The shift list is limited to audited ("C") and enabled shifts that the user is
		// authorized for, under the bill's organization.
		ListShowParameter showParameter = ShowFormHelper.createShowListForm("wtbd_shift", false);
		showParameter.setCloseCallBack(new CloseCallBack(this, "addshift"));
		ListFilterParameter listFilterParameter = new ListFilterParameter();
		QFilter qFilter = new QFilter("status", "=", "C");
		qFilter.and(new QFilter("enable", "=", "1"));
		qFilter.and(new QFilter("id", "in", ShiftGroupService.getInstance().getAuthorizedShiftIds()));
		listFilterParameter.setFilter(qFilter);
		showParameter.setUseOrgId(this.getModel().getDataEntity().getLong("org.id"));
		showParameter.setListFilterParameter(listFilterParameter);
		this.getView().showForm(showParameter);
	}

	private List<Integer> resolveSelectedIndexes(String selectedCells) {
		if (HRStringUtils.isEmpty(selectedCells)) {
			return Collections.emptyList();
		} else {
			Map<String, Object> parseMap = SerializationUtils.fromJsonString(selectedCells, Map.class);
			// Indexes arrive as strings and are parsed to Integer; an empty event argument gives
			// an empty list.
			List<String> selectedCellList = (List)parseMap.get("selected");
			return (List)selectedCellList.stream().map(Integer::parseInt).collect(Collectors.toList());
		}
	}

	private List<Integer> getSelectedCellIndexes() {
		String str = this.getPageCache().get("cache_selected_cells");
		if (HRStringUtils.isNotEmpty(str)) {
			List<Integer> selectedIndexes = SerializationUtils.fromJsonStringToList(str, Integer.class);
			ShiftModeTable tmpTableFromCache = this.getTmpTableFromCache();
			// Cached indexes outside the editable range are dropped; if none are left, or nothing
			// is cached, cell 0 is used.
			List<Integer> realIndexes = selectedIndexes.stream().filter((index) -> tmpTableFromCache.getStartindex() <= index && tmpTableFromCache.getEndindex() >= index).collect(Collectors.toList());
			if (!realIndexes.isEmpty()) {
				return realIndexes;
			}
		}

		return Collections.singletonList(0);
	}

	private void putSelectedCells(List<Integer> selectedIndexes) {
		this.getPageCache().put("cache_selected_cells", SerializationUtils.toJsonString(selectedIndexes));
	}

	private void setCustomCtrl(boolean isFromShiftMode) {
		if (!this.setCtrlFlag) {
			ShiftModeTable shiftModeTable = this.getTmpTableFromCache();
			DynamicObject dataEntity = this.getModel().getDataEntity();
			String cycleMode = dataEntity.getString("cyclemode");
			if (HRStringUtils.isEmpty(cycleMode)) {
				return;
			}

			int weeks = dataEntity.getInt("cycleweeknum");
			int days = dataEntity.getInt("cycledaynum");
			// Week mode gives seven cells per week and any other mode one cell per day. An empty
			// mode or a count below 1 returns before setCtrlFlag is set, so a later call can still
			// build the grid.
			int editableCellCount = "w".equals(cycleMode) ? weeks * 7 : days;
			if (editableCellCount < 1) {
				return;
			}

			int startIndex = 0;
			int endIndex = startIndex + editableCellCount - 1;
			// The grid is seven columns wide: 10 days gives endIndex 9 and ceil(10 / 7) = 2 rows.
			int rows = (int)Math.ceil((double)(endIndex + 1) / 7.0D);
			shiftModeTable.setStartindex(startIndex);
			shiftModeTable.setEndindex(endIndex);
			shiftModeTable.setRows(rows);
			if (!isFromShiftMode) {
				if (!CollectionUtils.isEmpty(shiftModeTable.getCells())) {
					// Switching between day and week mode drops all cells; keeping the mode only
					// drops cells past the new end.
					if (!cycleMode.equals(shiftModeTable.getMode())) {
						shiftModeTable.setCells(new LinkedHashSet());
					} else {
						Set<ShiftModeCell> clearCells = shiftModeTable.getCells().stream().filter((cell) -> cell.getIndex() > endIndex || cell.getIndex() < startIndex).collect(Collectors.toSet());
						shiftModeTable.removeCells(clearCells);
					}
				}
			} else {
				// When called from a shift rule, the cells are replaced by the rule's cells and
				// their overlap is recomputed.
				shiftModeTable.setCells(CycleRosterService.getInstance().getShiftModeTableCells(dataEntity.getLong("shiftrule.id")));
				ShiftModeService.getInstance().setCellsOverLap(shiftModeTable.getCells(), shiftModeTable.getEndindex() + 1);
			}

			shiftModeTable.setMode(cycleMode);
			// Selection resets to the first cell both in the cache and in the table sent to the
			// control.
			List<Integer> selectedCells = Collections.singletonList(0);
			this.putSelectedCells(selectedCells);
			shiftModeTable.setSelectedCells(selectedCells);
			this.putTmpTableToCache(shiftModeTable);
			CycleRosterViewService.getInstance().setCustomData("init", shiftModeTable, this.getView());
			this.setCtrlFlag = true;
			this.getView().setVisible(Boolean.TRUE, new String[] { "addshift", "delshift", "customcontrolap" });
		}

	}

	private void putTmpTableToCache(ShiftModeTable shiftModeTable) {
		// Grid state is kept only in the page cache, so every change must be written back through
		// here to persist between requests.
		this.getPageCache().put("cache_table_data", SerializationUtils.toJsonString(shiftModeTable));
	}

	private void setCycleCtrlVisible() {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		String cycleMode = dataEntity.getString("cyclemode");
		Boolean isShowByDay = "d".equals(cycleMode);
		Boolean isShowByWeek = "w".equals(cycleMode);
		FieldEdit cycleDayNum = this.getControl("cycledaynum");
		FieldEdit cycleWeekNum = this.getControl("cycleweeknum");
		// Only the count field for the active mode is required and shown; the mode preview panel
		// is shown for either mode.
		cycleDayNum.setMustInput(isShowByDay);
		cycleWeekNum.setMustInput(isShowByWeek);
		this.getView().setVisible(Boolean.TRUE, new String[] { "flexcyclemodepreview" });
		this.getView().setVisible(isShowByDay, new String[] { "flexdaycycle" });
		this.getView().setVisible(isShowByWeek, new String[] { "flexweekcycle" });
	}

	private void fillDataByShiftRule() {
		DynamicObject dataEntity = this.getModel().getDataEntity();
		DynamicObject shiftRuleDy = dataEntity.getDynamicObject("shiftrule");
		if (shiftRuleDy != null) {
			// Cycle fields are copied from the rule inside an init block, and the three fields are
			// then pushed to the view explicitly.
			this.getModel().setValue("datetypeadj", shiftRuleDy.get("datetypeadj"));
			String cycleMode = shiftRuleDy.getString("cyclemode");
			this.getModel().beginInit();
			if ("d".equals(cycleMode)) {
				this.getModel().setValue("cycledaynum", shiftRuleDy.getInt("day"));
			} else {
				this.getModel().setValue("cycleweeknum", shiftRuleDy.getInt("week"));
			}

			this.getModel().setValue("cyclemode", shiftRuleDy.getString("cyclemode"));
			this.getModel().endInit();
			// 刷新
			this.getView().updateView("cycledaynum");
			this.getView().updateView("cycleweeknum");
			this.getView().updateView("cyclemode");
			int index = 0;
			this.getModel().setValue("handleholiday", shiftRuleDy.get("handleholiday"));
			// Only the first holiday entry is copied, into the fields suffixed 0.
			DynamicObjectCollection holHandleEntries = shiftRuleDy.getDynamicObjectCollection("holhandleentry");
			if (WTCCollections.isNotEmpty(holHandleEntries)) {
				// Each holiday date type is read as the id of its multi-basedata link row.
				Long[] holDateTypeIds = holHandleEntries.get(index).getDynamicObjectCollection("holdatetypes").stream().map((dy) -> {
					return dy.getLong("fbasedataid.id");
				}).toArray(Long[]::new);
				this.getModel().setValue("holdatetypes" + index, holDateTypeIds);
				this.getModel().setValue("holhandlemethod" + index, holHandleEntries.get(index).get("holhandlemethod"));
				this.getModel().setValue("assignshift" + index, holHandleEntries.get(index).get("assignshift"));
			}

			// Loads the rule's cells into the grid and then applies the mode-dependent field
			// visibility.
			this.setCustomCtrl(true);
			this.setCycleCtrlVisible();
		}

	}

	private ShiftModeTable getTmpTableFromCache() {
		ShiftModeTable shiftModeTable = new HRPageCache(this.getPageCache()).get("cache_table_data", ShiftModeTable.class);
		if (shiftModeTable == null) {
			// A fresh empty table is returned when none is cached, so callers never get null.
			shiftModeTable = new ShiftModeTable();
		}

		return shiftModeTable;
	}
}

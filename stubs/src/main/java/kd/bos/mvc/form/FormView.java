// Stand-in for Kingdee Cosmic kd.bos.mvc.form.FormView: the view of an open form in the stand-in host.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.container.Tab;
import kd.bos.form.container.TabPage;
import kd.bos.form.container.Wizard;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.MenuItem;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.InitOperateOptionEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormMeta;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.cache.PageCache;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Opens a form from its metadata (plug-ins, data model, events in the platform's order), lets a caller act as
 * the user (set a field, F7, click, run an operation, custom event, answer a confirm, select a tab, close with
 * return data) and records what the user would see (notifications, confirms, opened forms as child views,
 * custom-control data, texts, visibility, enabled state, data returned to the parent).
 */
public class FormView implements IFormView {
    /** A confirm box as shown: message, detail, options, and the plug-in's callback or the host's action on yes. */
    public static final class Confirm {
        public final String message;
        public final String detail;
        public final MessageBoxOptions options;
        public final ConfirmCallBackListener listener;
        public final String customValue;
        private final Runnable onYes;
        private boolean answered;

        Confirm(String message, String detail, MessageBoxOptions options, ConfirmCallBackListener listener,
                String customValue, Runnable onYes) {
            this.message = message;
            this.detail = detail;
            this.options = options;
            this.listener = listener;
            this.customValue = customValue;
            this.onYes = onYes;
        }
    }

    protected final FormShowParameter parameter;
    protected final FormMeta meta;
    protected final FormView parent;
    protected final AbstractFormDataModel model;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache;
    private final Map<String, String> controlTypes;
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, List<ClickListener>> clickListeners = new HashMap<>();
    private final List<String> notifications = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final List<FormView> childViews = new ArrayList<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, List<Object>> customData = new LinkedHashMap<>();
    private final Map<String, String> texts = new HashMap<>();
    private final Map<String, Map<String, Object>> properties = new HashMap<>();
    private final Map<String, OperationResult> operationResults = new HashMap<>();
    private Object returnData;
    private boolean closed;
    private boolean opened;
    private int requestDepth;

    protected FormView(FormShowParameter parameter, FormMeta meta, FormView parent) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        this.pageCache = new PageCache(parameter.getPageId());
        this.controlTypes = meta.getControls();
        MainEntityType type = meta.getEntityType();
        this.model = new AbstractFormDataModel(type != null ? type : new MainEntityType(meta.getId(), null));
        this.model.setChangeListener((m, args) -> {
            // the fields that carry a property of the changed base data take it before the plug-ins hear of the change
            Object value = args.getChangeSet()[0].getNewValue();
            meta.getCarry(args.getProperty().getName()).forEach((field, property) ->
                    m.setValue(field, value instanceof DynamicObject ? ((DynamicObject) value).get(property) : null));
            plugins.forEach(p -> p.propertyChanged(args));
        });
    }

    /** Opens a form as the platform does; {@code parent} is the view that showed it, or null. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        FormView view;
        if (parameter instanceof ListShowParameter) {
            ListShowParameter lp = (ListShowParameter) parameter;
            String id = lp.getBillFormId() != null ? lp.getBillFormId() : lp.getFormId();
            view = new ListView(lp, FormMeta.of(id), parent);
        } else {
            view = new FormView(parameter, FormMeta.of(parameter.getFormId()), parent);
        }
        view.start();
        return view;
    }

    protected void start() {
        if (parent != null && parameter.getParentPageId() == null) {
            parameter.setParentPageId(parent.getPageId());
        }
        if (parameter.getRootPageId() == null) {
            parameter.setRootPageId(parent == null ? parameter.getPageId() : parent.parameter.getRootPageId());
        }
        SessionManager.getCurrent().put(parameter.getPageId(), this);
        createPlugins();
        EventObject e = new EventObject(this);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        plugins.forEach(p -> p.preOpenForm(pre));
        if (pre.isCancel()) {
            closed = true;
            SessionManager.getCurrent().remove(parameter.getPageId());
            return;
        }
        loadData();
        plugins.forEach(p -> p.beforeBindData(e));
        plugins.forEach(p -> p.afterBindData(e));
        afterBind();
        opened = true;
    }

    private void createPlugins() {
        for (String className : meta.getPlugins(this instanceof ListView)) {
            try {
                IFormPlugin plugin = (IFormPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
                plugin.setView(this);
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create form plug-in " + className, e);
            }
        }
        EventObject e = new EventObject(this);
        plugins.forEach(IFormPlugin::initialize);
        plugins.forEach(p -> p.registerListener(e));
    }

    // The platform makes a form's plug-ins (and their listeners) anew for each request from the client, so their
    // fields last one request: a user action that is not inside another action of this view starts a new request.
    protected <T> T request(java.util.function.Supplier<T> action) {
        if (opened && requestDepth == 0) {
            controls.clear();
            clickListeners.clear();
            plugins.clear();
            createPlugins();
        }
        boolean outer = requestDepth == 0;
        requestDepth++;
        try {
            return action.get();
        } catch (KDException e) {
            // the platform shows a business exception of a user's request to the user as an error
            if (!outer) {
                throw e;
            }
            showErrorNotification(e.getMessage());
            return null;
        } finally {
            requestDepth--;
        }
    }

    protected void run(Runnable action) {
        request(() -> {
            action.run();
            return null;
        });
    }

    // A callback names a plug-in of an earlier request: it reaches this request's plug-in of the same class.
    private IFormPlugin current(IFormPlugin plugin) {
        return plugins.stream().filter(p -> p.getClass() == plugin.getClass()).findFirst().orElse(plugin);
    }

    protected void loadData() {
        Object pk = parameter instanceof BillShowParameter ? ((BillShowParameter) parameter).getPkId() : null;
        DynamicObject loaded = pk == null || meta.getEntityType() == null ? null
                : BusinessDataServiceHelper.loadSingle(pk, meta.getEntityType().getName());
        if (loaded != null) {
            model.setDataEntity(loaded);
            plugins.forEach(p -> p.afterLoadData(new EventObject(this)));
        } else {
            model.createNewData();
            plugins.forEach(p -> p.afterCreateNewData(new EventObject(this)));
        }
        model.setDataChanged(false);
    }

    protected void afterBind() {
    }

    public List<IFormPlugin> getPlugins() {
        return plugins;
    }

    // ---------------------------------------------------------------- IFormView

    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        return model.getDataEntityType().getName();
    }

    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    public void cacheFormShowParameter() {
        pageCache.put(FormShowParameter.class.getSimpleName(), FormShowParameter.toJsonString(parameter));
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public IPageCache getPageCache() {
        return pageCache;
    }

    /** The control of a key declared in the metadata or of a field of the model; null for any other key. */
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            control = createControl(key);
            if (control != null) {
                controls.put(key, control);
            }
        }
        return (T) control;
    }

    // A control that raises an event, also for keys the metadata does not declare (buttons, toolbar items).
    private Control source(String key) {
        Control control = getControl(key);
        return control != null ? control : new Control(key, this);
    }

    private Control createControl(String key) {
        String kind = controlTypes.get(key);
        if (kind == null) {
            IDataEntityProperty prop = model.getProperty(key);
            if (prop == null) {
                return null;
            }
            kind = prop.getFieldType();
            if (prop instanceof BasedataProp && "bos_org".equals(((BasedataProp) prop).getBaseEntityId())) {
                kind = "org";
            }
        }
        switch (kind) {
            case "label":
                return new Label(key, this);
            case "tab":
                return new Tab(key, this);
            case "tabpage":
                return new TabPage(key, this);
            case "container":
                return new Container(key, this);
            case "wizard":
                return new Wizard(key, this);
            case "menuitem":
                return new MenuItem(key, this);
            case "custom":
                return new CustomControl(key, this);
            case "richtext":
                return new RichTextEditor(key, this);
            case "entry":
            case "entrygrid":
            case "cardentry":
                return isMobile() || "cardentry".equals(kind) ? new CardEntry(key, this) : new EntryGrid(key, this);
            case "org":
                return new OrgEdit(key, this);
            case "basedata":
            case "mulbasedata":
                return new BasedataEdit(key, this);
            case "combo":
                return new ComboEdit(key, this);
            case "date":
                return new DateEdit(key, this);
            case "text":
            case "long":
            case "int":
            case "decimal":
            case "boolean":
                return new FieldEdit(key, this);
            default:
                return new Control(key, this);
        }
    }

    public boolean isMobile() {
        return parameter instanceof MobileFormShowParameter || "mobile".equals(meta.getType());
    }

    public void addControl(String key, String kind) {
        controlTypes.put(key, kind);
        controls.remove(key);
    }

    /**
     * Only IClientViewProxy is served here, as a proxy that records each property it is sent (a
     * "v" property also as custom data); any other service type gives null, while the platform's
     * view returns its real services.
     */
    public <T> T getService(Class<T> type) {
        if (type == IClientViewProxy.class) {
            IClientViewProxy proxy = (key, property, value) -> {
                setProperty(key, property, value);
                if ("v".equals(property)) {
                    setCustomData(key, value);
                }
            };
            return type.cast(proxy);
        }
        return null;
    }

    public FormView getParentView() {
        return parent != null ? parent : (FormView) SessionManager.getCurrent().getView(parameter.getParentPageId());
    }

    public IFormView getView(String pageId) {
        return SessionManager.getCurrent().getView(pageId);
    }

    /**
     * The platform's variant gives the view without creating its plug-ins; this stub returns the
     * same registered view as getView, with its plug-ins.
     */
    public IFormView getViewNoPlugin(String pageId) {
        return getView(pageId);
    }

    /**
     * The child opens at once in this process, so its plug-ins' open events have run before
     * showForm returns, and it is kept as a child view; the platform instead sends the form to the
     * client to open.
     */
    public void showForm(FormShowParameter showParameter) {
        childViews.add(open(showParameter, this));
    }

    /**
     * This and the three methods below only append the text with a kind prefix, while the platform
     * shows the notification on the client.
     */
    public void showTipNotification(String message) {
        notifications.add("tip: " + message);
    }

    public void showSuccessNotification(String message) {
        notifications.add("success: " + message);
    }

    public void showErrorNotification(String message) {
        notifications.add("error: " + message);
    }

    public void showMessage(String message) {
        notifications.add("message: " + message);
    }

    public void showOperationResult(OperationResult result) {
        if (result.isSuccess()) {
            showSuccessNotification(result.getMessage() == null ? "操作成功" : result.getMessage());
            return;
        }
        List<String> errors = new ArrayList<>(result.getAllErrorInfo());
        if (result.getMessage() != null) {
            errors.add(0, result.getMessage());
        }
        showErrorNotification(String.join("\n", errors));
    }

    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        showConfirm(message, null, options, ConfirmTypes.Default, listener, null, null);
    }

    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNames) {
        showConfirm(message, detail, options, types, listener, btnNames, null);
    }

    /**
     * The confirm type and button names are ignored and no box is shown: the confirm waits in the
     * list until answerConfirm answers it, while the platform shows it on the client with those
     * buttons.
     */
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes types,
                            ConfirmCallBackListener listener, Map<Integer, String> btnNames, String customValue) {
        confirms.add(new Confirm(message, detail, options, listener, customValue, null));
    }

    /**
     * This and hideLoading have empty bodies here: no loading mask is shown or recorded, while the
     * platform shows one on the client until hideLoading.
     */
    public void showLoading(LocaleString text) {
    }

    public void hideLoading() {
    }

    /**
     * Visibility, like the enabled state below, is kept per key in this view only, and a later
     * call for a key overwrites the earlier value; the platform sends it to the client.
     */
    public void setVisible(Boolean visible, String... keys) {
        for (String key : keys) {
            this.visible.put(key, visible);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            this.enabled.put(key, enable);
        }
    }

    /**
     * Runs an operation as a toolbar click does: initOperateOption, beforeDoOperation (may cancel), the
     * operation's op plug-ins, validators and save/delete (OperationServiceHelper), afterDoOperation.
     */
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, null);
    }

    /** The same with the caller's option variables in the operation's option. */
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        return request(() -> doOperation(operateKey, option, false));
    }

    private OperationResult doOperation(String operateKey, OperateOption option, boolean confirmed) {
        JSONObject op = meta.getOperation(operateKey);
        FormOperate operate = new FormOperate(operateKey, op == null ? "donothing" : op.getString("type"),
                op == null ? null : op.getString("permissionItemId"));
        if (option != null) {
            option.getVariables().forEach(operate.getOption()::setVariableValue);
        }
        plugins.forEach(p -> p.initOperateOption(new InitOperateOptionEventArgs(operate)));
        // a confirm message set there asks the user first: the operation runs when the answer is yes (or OK)
        if (!confirmed && operate.getConfirmMessage() != null) {
            confirms.add(new Confirm(operate.getConfirmMessage(), null, MessageBoxOptions.OKCancel, null, null,
                    () -> doOperation(operateKey, option, true)));
            return null;
        }
        // entry operations (newentry, deleteentry) act on the entry "entryKey" at the row focused when clicked
        String entryKey = op == null ? null : op.getString("entryKey");
        int focusRow = entryKey == null ? -1 : model.getEntryCurrentRowIndex(entryKey);
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate, getOperationSelection());
        for (IFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return null;
        }
        OperationResult result = OperationServiceHelper.executeOperate(operateKey, meta.getId(),
                getOperationData(), operate.getOption());
        operationResults.put(operateKey, result);
        if (result.isSuccess() && entryKey != null && "newentry".equals(operate.getType())) {
            model.createNewEntryRow(entryKey);
        } else if (result.isSuccess() && entryKey != null && "deleteentry".equals(operate.getType())) {
            model.deleteEntryRow(entryKey, focusRow);
        }
        afterOperation(operate, result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, operateKey, result);
        plugins.forEach(p -> p.afterDoOperation(after));
        // the result's message comes after the plug-ins, which may turn it off (setShowMessage(false))
        if (result.isShowMessage() && !result.isSuccess()) {
            showOperationResult(result);
        } else if (result.isShowMessage() && "save".equals(operate.getType())) {
            showSuccessNotification("保存成功");
        }
        return result;
    }

    protected ListSelectedRowCollection getOperationSelection() {
        return null;
    }

    protected DynamicObject[] getOperationData() {
        return new DynamicObject[]{model.getDataEntity()};
    }

    protected void afterOperation(FormOperate operate, OperationResult result) {
        if (result.isSuccess() && "save".equals(operate.getType())) {
            model.setDataChanged(false);
        }
    }

    /**
     * The platform refreshes the client from the model; this stub only counts the calls, under key
     * "" and property "updated".
     */
    public void updateView() {
        properties.computeIfAbsent("", k -> new HashMap<>()).merge("updated", 1, (a, b) -> (int) a + 1);
    }

    public void updateView(String key) {
        setProperty(key, "updated", Boolean.TRUE);
    }

    /**
     * Here this method and activate only set a property of key "" (sentTo, active) for a caller to
     * read; the platform sends the other view's pending actions to the client, and activates the
     * page there.
     */
    public void sendFormAction(IFormView view) {
        setProperty("", "sentTo", view == null ? null : view.getPageId());
    }

    public void activate() {
        setProperty("", "active", Boolean.TRUE);
    }

    public void returnDataToParent(Object data) {
        this.returnData = data;
    }

    /** Closes the form: beforeClosed may refuse; then the parent plug-in's closedCallBack gets the return data. */
    public void close() {
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        plugins.forEach(p -> p.beforeClosed(before));
        if (before.isCancel() || closed) {
            return;
        }
        closed = true;
        SessionManager.getCurrent().remove(getPageId());
        CloseCallBack callBack = parameter.getCloseCallBack();
        FormView owner = getParentView();
        if (callBack != null && callBack.getPlugin() != null) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            if (owner == null) {
                callBack.getPlugin().closedCallBack(event);
            } else {
                owner.run(() -> owner.current(callBack.getPlugin()).closedCallBack(event));
            }
        }
    }

    // ---------------------------------------------------------------- acting as the user

    /** Types a value into a field (header or, with row >= 0, an entry row); raises propertyChanged. */
    public void setFieldValue(String key, Object value, int row) {
        run(() -> model.setValue(key, value, row));
    }

    public void setFieldValue(String key, Object value) {
        run(() -> model.setValue(key, value));
    }

    /**
     * Picks base data in a field's F7: beforeF7Select (may cancel or narrow the list), then either the F7's own
     * close callback gets the rows, or the field takes the value and afterF7Select follows. False if cancelled.
     */
    public boolean selectF7(String key, int row, Object... pks) {
        return request(() -> pickF7(key, row, pks));
    }

    private boolean pickF7(String key, int row, Object... pks) {
        BasedataEdit edit = Objects.requireNonNull(getControl(key), "no base data field " + key);
        IDataEntityProperty prop = model.getProperty(key);
        String refEntity = prop instanceof kd.bos.stub.data.FieldProp ? ((kd.bos.stub.data.FieldProp) prop).getRefEntity() : key;
        boolean multi = prop != null && "mulbasedata".equals(prop.getFieldType());
        ListShowParameter f7 = ShowFormHelper.createShowListForm(refEntity, multi);
        if (edit instanceof OrgEdit) {
            // an org F7 passes its own list filters, serialized, on to a mobile org picker
            f7.setCustomParam("_otherFilters_", f7.getListFilterParameter().getQFilters().stream()
                    .map(kd.bos.orm.query.QFilter::toSerializedString).collect(java.util.stream.Collectors.joining(",", "[", "]")));
        }
        BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, prop, row, f7);
        for (BeforeF7SelectListener listener : edit.getBeforeF7SelectListeners()) {
            listener.beforeF7Select(before);
        }
        f7.getListFilterParameter().getQFilters().addAll(before.getCustomQFilters());
        if (before.isCancel()) {
            return false;
        }
        // No F7 list is opened or queried: the given pks become the selected rows as they are,
        // without being checked against the list filters, while the platform lets the user choose
        // only from the filtered list. A multi-select field then gets the whole pks array, a
        // single one its first pk, or null when none is given.
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : pks) {
            rows.add(new ListSelectedRow(pk));
        }
        CloseCallBack callBack = f7.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() != null) {
            callBack.getPlugin().closedCallBack(new ClosedCallBackEvent(this, callBack.getActionId(), rows));
            return true;
        }
        model.setValue(key, multi ? pks : (pks.length == 0 ? null : pks[0]), row);
        AfterF7SelectEvent after = new AfterF7SelectEvent(edit, rows);
        for (AfterF7SelectListener listener : edit.getAfterF7SelectListeners()) {
            listener.afterF7Select(after);
        }
        return true;
    }

    public void addClickListener(String key, ClickListener listener) {
        clickListeners.computeIfAbsent(key, k -> new ArrayList<>()).add(listener);
    }

    /** Clicks a button, label or panel that plug-ins listen to (click). */
    public void click(String key) {
        run(() -> clickNow(key));
    }

    private void clickNow(String key) {
        Control source = source(key);
        for (ClickListener listener : new ArrayList<>(clickListeners.getOrDefault(key, new ArrayList<>()))) {
            listener.click(new EventObject(source));
        }
    }

    /** Clicks a toolbar item: beforeItemClick (may cancel), then the operation bound to it (same key, or opKey). */
    public void clickItem(String itemKey, String operateKey) {
        run(() -> {
            BeforeItemClickEvent before = new BeforeItemClickEvent(source(itemKey), itemKey, operateKey);
            plugins.forEach(p -> p.beforeItemClick(before));
            if (!before.isCancel() && operateKey != null) {
                invokeOperation(operateKey);
            }
        });
    }

    public void clickItem(String itemKey) {
        clickItem(itemKey, meta.getOperation(itemKey) != null ? itemKey : null);
    }

    /** Sends an event from a custom control, as its front end does. */
    public void customEvent(String controlKey, String eventName, String eventArgs) {
        run(() -> {
            CustomEventArgs args = new CustomEventArgs(source(controlKey), controlKey, eventName, eventArgs);
            plugins.forEach(p -> p.customEvent(args));
        });
    }

    /** Answers the latest open confirm box; the plug-in's confirmCallBack gets the result. */
    public void answerConfirm(MessageBoxResult result) {
        // No box is shown and the caller plays the user; the newest unanswered box is the one
        // answered, so nested confirms are answered last in, first out.
        for (int i = confirms.size() - 1; i >= 0; i--) {
            Confirm confirm = confirms.get(i);
            if (!confirm.answered) {
                confirm.answered = true;
                if (confirm.onYes != null && (result == MessageBoxResult.Yes || result == MessageBoxResult.OK)) {
                    run(confirm.onYes);
                } else if (confirm.listener != null && confirm.listener.getPlugin() != null) {
                    run(() -> current(confirm.listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(this,
                            confirm.listener.getCallBackId(), result, confirm.customValue)));
                }
                return;
            }
        }
        throw new IllegalStateException("no open confirm on " + parameter.getFormId());
    }

    /** Selects a page of a tab control (tabSelected to its listeners). */
    public void selectTab(String tabKey, String pageKey) {
        run(() -> {
            Tab tab = Objects.requireNonNull(getControl(tabKey), "no tab control " + tabKey);
            tab.activeTab(pageKey);
            for (TabSelectListener listener : tab.getTabSelectListeners()) {
                listener.tabSelected(new TabSelectEvent(tab, pageKey));
            }
        });
    }

    /** Returns data to the parent and closes, as a dialog's OK does. */
    public void closeWithReturnData(Object data) {
        run(() -> {
            returnDataToParent(data);
            close();
        });
    }

    // ---------------------------------------------------------------- what is shown

    public void setText(String key, String text) {
        texts.put(key, text);
    }

    public String getText(String key) {
        return texts.get(key);
    }

    public void setProperty(String key, String name, Object value) {
        properties.computeIfAbsent(key, k -> new HashMap<>()).put(name, value);
    }

    public Object getProperty(String key, String name) {
        Map<String, Object> props = properties.get(key);
        return props == null ? null : props.get(name);
    }

    public void setCustomData(String key, Object data) {
        customData.computeIfAbsent(key, k -> new ArrayList<>()).add(data);
    }

    /** Every value sent to a custom control, oldest first. */
    public List<Object> getCustomDataList(String key) {
        return customData.getOrDefault(key, new ArrayList<>());
    }

    public Object getCustomData(String key) {
        List<Object> list = getCustomDataList(key);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /** Notifications in order, each "tip: ...", "success: ...", "error: ..." or "message: ...". */
    public List<String> getNotifications() {
        return notifications;
    }

    public List<Confirm> getConfirms() {
        return confirms;
    }

    /** Forms this view opened, oldest first. */
    public List<FormView> getChildViews() {
        return childViews;
    }

    public FormView getLastChildView() {
        return childViews.isEmpty() ? null : childViews.get(childViews.size() - 1);
    }

    /** Visibility set by the plug-ins; null when never set (the designer's default). */
    public Boolean getVisible(String key) {
        return visible.get(key);
    }

    public Boolean getEnable(String key) {
        return enabled.get(key);
    }

    public OperationResult getOperationResult(String operateKey) {
        return operationResults.get(operateKey);
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }
}

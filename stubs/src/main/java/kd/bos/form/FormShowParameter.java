// Stand-in for Kingdee Cosmic kd.bos.form.FormShowParameter, written from the project's callers.
package kd.bos.form;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import kd.bos.bill.OperationStatus;

public class FormShowParameter implements Serializable {
    private static final AtomicLong SEQ = new AtomicLong();
    private String formId;
    private String pageId = "page" + SEQ.incrementAndGet();
    private String parentPageId;
    private String rootPageId;
    private String appId;
    private String caption;
    private String checkRightAppId;
    private String permissionItemId;
    private boolean hasRight;
    private boolean showTitle = true;
    private boolean showClose = true;
    private boolean debugModel;
    private OperationStatus status = OperationStatus.ADDNEW;
    private OpenStyle openStyle = new OpenStyle();
    private CloseCallBack closeCallBack;
    private Map<String, Object> customParams = new LinkedHashMap<>();

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public String getParentPageId() {
        return parentPageId;
    }

    public void setParentPageId(String parentPageId) {
        this.parentPageId = parentPageId;
    }

    public String getRootPageId() {
        return rootPageId;
    }

    public void setRootPageId(String rootPageId) {
        this.rootPageId = rootPageId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getCheckRightAppId() {
        return checkRightAppId;
    }

    public void setCheckRightAppId(String checkRightAppId) {
        this.checkRightAppId = checkRightAppId;
    }

    public String getPermissionItemId() {
        return permissionItemId;
    }

    public void setPermissionItemId(String permissionItemId) {
        this.permissionItemId = permissionItemId;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public void setDebugModel(boolean debugModel) {
        this.debugModel = debugModel;
    }

    public OperationStatus getStatus() {
        return status;
    }

    public void setStatus(OperationStatus status) {
        this.status = status;
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public void setOpenStyle(OpenStyle openStyle) {
        this.openStyle = openStyle;
    }

    @JSONField(serialize = false)
    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams == null ? new LinkedHashMap<>() : new LinkedHashMap<>(customParams);
    }

    @JSONField(serialize = false)
    public FormShowParameter getShowParameter() {
        return this;
    }

    // marks the end of setting up a parameter; the stand-in keeps no set-up state
    public void endInit() {
    }

    // As the page cache keeps it: the class and its fields (the close callback stays with the live view).
    public static String toJsonString(FormShowParameter parameter) {
        JSONObject json = new JSONObject();
        json.put("class", parameter.getClass().getName());
        json.put("data", JSON.toJSONString(parameter));
        return json.toJSONString();
    }

    public static FormShowParameter fromJsonString(String text) {
        JSONObject json = JSON.parseObject(text);
        try {
            Class<?> type = Class.forName(json.getString("class"));
            return (FormShowParameter) JSON.parseObject(json.getString("data"), type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

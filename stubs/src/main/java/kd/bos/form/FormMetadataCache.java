// Stand-in for Kingdee Cosmic kd.bos.form.FormMetadataCache, written from the project's callers.
package kd.bos.form;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.MainEntityType;
import kd.bos.form.operate.FormOperate;
import kd.bos.mvc.FormMeta;

public class FormMetadataCache {
    public static FormConfig getFormConfig(String formId) {
        MainEntityType type = FormMeta.of(formId).getEntityType();
        return new FormConfig(type == null ? formId : type.getName());
    }

    public static FormOperate getFormOperation(String formId, String operateKey) {
        JSONObject op = FormMeta.of(formId).getOperation(operateKey);
        return op == null ? null : new FormOperate(operateKey, op.getString("type"), op.getString("permissionItemId"));
    }
}

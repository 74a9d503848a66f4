/*
 * Reports which selected shift groups cannot be deleted, and limits the operation result form to
 * enable and disable. For each selected record, checkDelete looks in wts_shiftauthorg for a row
 * whose shiftgroup matches the record's key. Each record with a match gets a failure entry holding
 * message, name and number, so an empty list means none was flagged. showResultForm hands enable
 * and disable to the parent and returns false for every other operation key.
 */
package kd.wtc.wts.formplugin.web.shiftgroup;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.formplugin.web.WTCBaseTipsList;

public class ShiftGroupTipsList extends WTCBaseTipsList {

    public List<Map<String, String>> checkDelete(BeforeDoOperationEventArgs args) {
        DynamicObject[] dynamicObjects = selectDynamicObjects();
        List<Map<String, String>> res = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wts_shiftauthorg");
        for (DynamicObject dynamicObject : dynamicObjects) {
            QFilter shiftGroupFilter = new QFilter("shiftgroup", "=", dynamicObject.getPkValue());
            // Finding any one authorization row is enough to flag the record, and this runs one
            // query per selected record.
            DynamicObject shiftAuthOrg = serviceHelper.queryOne(new QFilter[] { shiftGroupFilter });
            String msgStr = "";
            if (!HRObjectUtils.isEmpty(shiftAuthOrg)) {
                msgStr = msgStr + ResManager.loadKDString("该班次组已有授权单位不允许删除。", "ShiftGroupTipsList_0", "wtc-wts-formplugin", new Object[0]);
            }
            // msgStr starts empty, so it is non-empty only when an authorization row was found.
            if (HRStringUtils.isNotEmpty(msgStr)) {
                Map<String, String> failMap = Maps.newHashMapWithExpectedSize(16);
                // The number goes first, giving a message such as "SG001:" followed by the
                // localized text.
                failMap.put("message", dynamicObject.get("number") + ":" + msgStr);
                failMap.put("name", dynamicObject.get("name") + "");
                failMap.put("number", dynamicObject.get("number") + "");
                res.add(failMap);
            }
        }
        return res;
    }

    @Override
    public boolean showResultForm(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        switch (operateKey) {
            case "disable":
            case "enable":
                return super.showResultForm(afterDoOperationEventArgs);
            // Other keys, delete among them, return false, so this method does not show the result
            // form for them.
            default:
                return false;
        }
    }
}

// Stand-in support (not a platform type): the HR export engine, run on rows of values instead of a spreadsheet.
package kd.hr.expt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.ComboProp;
import kd.hr.expt.common.plugin.AfterInitContextArgs;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryPrimaryKeysEventArgs;
import kd.hr.expt.common.plugin.BeforeShowConfirmMessageEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.HiesTemplate;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;

/**
 * Export with template {@code templateId} from the page {@code pageId}. Plug-in events in the engine's order:
 * beforeShowConfirmMessage, afterInitContext, beforeQueryPrimaryKeys, beforeCreateHeaderColumn, then per batch
 * afterQueryData and beforeWriteData. Cells: base data by number, combos by caption, dates yyyy-MM-dd.
 */
public final class HRExportRunner {
    private static final int BATCH_SIZE = 1000;

    public static final class Result {
        public String tips;
        public final List<String> fields = new ArrayList<>();
        public final List<String> captions = new ArrayList<>();
        public final List<List<Object>> rows = new ArrayList<>();
    }

    private HRExportRunner() {
    }

    public static Result export(String templateId, String pageId) {
        HiesTemplate template = HiesTemplate.of(templateId);
        List<HRExportPlugin> plugins = template.newPlugins("exportPlugins");
        Result result = new Result();
        BeforeShowConfirmMessageEventArgs confirm = new BeforeShowConfirmMessageEventArgs(pageId, template.getEntity());
        plugins.forEach(p -> p.beforeShowConfirmMessage(confirm));
        result.tips = confirm.getTips();
        String formId = confirm.getFormId();
        String extParams = confirm.getExtParams();
        AfterInitContextArgs init = new AfterInitContextArgs();
        plugins.forEach(p -> p.afterInitContext(init));
        BeforeQueryPrimaryKeysEventArgs query = new BeforeQueryPrimaryKeysEventArgs(extParams);
        plugins.forEach(p -> p.beforeQueryPrimaryKeys(query));

        ExportHeaderWriterFormat header = template.newHeader(formId);
        BeforeCreateHeaderColumnEventArgs headerArgs = new BeforeCreateHeaderColumnEventArgs(List.of(header), extParams);
        plugins.forEach(p -> p.beforeCreateHeaderColumn(headerArgs));
        for (String key : header.getFields()) {
            result.fields.add(key);
            Map<String, Object> property = header.getProperties().get(key);
            result.captions.add(property == null || property.get("DisplayName") == null ? key : String.valueOf(property.get("DisplayName")));
        }

        HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);
        Object[] pks = Arrays.stream(helper.queryOriginalArray("id", query.getqFilters(), query.getOrderby()))
                .map(DynamicObject::getPkValue).toArray();
        int batch = init.isSerialModel() ? BATCH_SIZE : Math.max(1, pks.length);
        for (int from = 0; from < pks.length; from += batch) {
            Object[] batchPks = Arrays.copyOfRange(pks, from, Math.min(pks.length, from + batch));
            // loaded in the order of the pks
            List<DynamicObject> dataList = new ArrayList<>(Arrays.asList(helper.loadDynamicObjectArray(batchPks)));
            plugins.forEach(p -> p.afterQueryData(new AfterQueryDataEventArgs(dataList)));
            List<Map<Integer, Map<String, Object>>> tplRows = new ArrayList<>(dataList.size());
            for (DynamicObject dy : dataList) {
                Map<Integer, Map<String, Object>> row = new LinkedHashMap<>();
                for (int i = 0; i < header.getFields().size(); i++) {
                    Map<String, Object> cell = new HashMap<>(2);
                    cell.put("val", cell(dy, header.getFields().get(i)));
                    row.put(i, cell);
                }
                tplRows.add(row);
            }
            plugins.forEach(p -> p.beforeWriteData(new BeforeWriteDataEventArgs(tplRows)));
            for (Map<Integer, Map<String, Object>> row : tplRows) {
                List<Object> values = new ArrayList<>(row.size());
                row.values().forEach(cell -> values.add(cell.get("val")));
                result.rows.add(values);
            }
        }
        return result;
    }

    private static Object cell(DynamicObject dy, String field) {
        IDataEntityProperty p = dy.getDataEntityType().getProperties().get(field);
        if (p == null) {
            return null;
        }
        Object value = dy.get(field);
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getString("number");
        }
        if (p instanceof ComboProp && value != null && !"".equals(value)) {
            return ((ComboProp) p).getItemByName((String) value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value;
    }
}

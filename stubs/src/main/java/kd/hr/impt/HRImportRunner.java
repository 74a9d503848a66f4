// Stand-in support (not a platform type): the HR import engine, run on rows of values instead of a spreadsheet.
package kd.hr.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.id.IDService;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.data.ListDataSet;
import kd.bos.stub.data.Schema;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.HiesTemplate;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.plugin.AfterConvertDynamicObjectsEventArgs;
import kd.hr.impt.common.plugin.AfterDataTempStoreArgs;
import kd.hr.impt.common.plugin.AfterInitContextArgs;
import kd.hr.impt.common.plugin.AfterLoadStartPageEventArgs;
import kd.hr.impt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.impt.common.plugin.BeforeLoadEntityEventArgs;
import kd.hr.impt.common.plugin.BeforeTemplateValidateEventArgs;
import kd.hr.impt.common.plugin.HRImportPlugin;

/**
 * Import with template {@code templateId}, started from the page {@code pageId}; each row maps column key to cell
 * (base data by number). Plug-in events in the engine's order: afterLoadStartPage, afterInitContext,
 * beforeCreateHeaderColumn, beforeTemplateValidate, beforeLoadEntity, afterDataTempStore,
 * afterConvertDynamicObjects; then the submit operation runs on the rows without errors.
 */
public final class HRImportRunner {
    /** Sheet row of the first data row (three header rows). */
    public static final int FIRST_ROW = 4;

    public static final class Result {
        /** The data entities the submit operation passed. */
        public final List<DynamicObject> saved = new ArrayList<>();
        /** Sheet row -> messages; row 0 holds template errors (nothing was imported). */
        public final Map<Integer, List<String>> errors = new LinkedHashMap<>();
    }

    private HRImportRunner() {
    }

    public static Result importRows(String templateId, String pageId, List<Map<String, Object>> rows) {
        HiesTemplate template = HiesTemplate.of(templateId);
        List<HRImportPlugin> plugins = template.newPlugins("importPlugins");
        Result result = new Result();
        AfterLoadStartPageEventArgs start = new AfterLoadStartPageEventArgs(pageId, template.getEntity());
        plugins.forEach(p -> p.afterLoadStartPage(start));
        String formId = start.getFormId();
        String extParams = start.getExtParams();
        MainEntityType type = Schema.require(formId);
        AfterInitContextArgs init = new AfterInitContextArgs();
        plugins.forEach(p -> p.afterInitContext(init));

        ExportHeaderWriterFormat header = template.newHeader(formId);
        BeforeCreateHeaderColumnEventArgs headerArgs = new BeforeCreateHeaderColumnEventArgs(List.of(header), extParams);
        plugins.forEach(p -> p.beforeCreateHeaderColumn(headerArgs));
        BeforeTemplateValidateEventArgs validate = new BeforeTemplateValidateEventArgs(extParams);
        plugins.forEach(p -> p.beforeTemplateValidate(validate));
        List<String> templateErrors = checkTemplate(type, header.getFields(), rows,
                validate.getIgnoreValidateMap() == null ? List.of() : validate.getIgnoreValidateMap().getOrDefault(formId, List.of()));
        if (!templateErrors.isEmpty()) {
            result.errors.put(0, templateErrors);
            return result;
        }
        // every row is inserted (no template names key fields to match stored rows), so load's filters go unused
        BeforeLoadEntityEventArgs load = new BeforeLoadEntityEventArgs();
        plugins.forEach(p -> p.beforeLoadEntity(load));

        ImportLogger logger = new ImportLogger();
        logger.setLastRowIndex(FIRST_ROW + rows.size() - 1);
        long[] ids = IDService.get().genLongIds(Math.max(1, rows.size()));
        List<ImportBillData> billDatas = new ArrayList<>(rows.size());
        List<Map<String, Object>> tempRows = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            int rowIndex = FIRST_ROW + i;
            JSONObject values = new JSONObject(new LinkedHashMap<>());
            List<String> messages = new ArrayList<>();
            for (String column : header.getFields()) {
                Object cell = rows.get(i).get(column);
                IDataEntityProperty p = type.getProperties().get(column);
                if (p == null) {
                    values.put(column, cell == null ? null : String.valueOf(cell));
                    continue;
                }
                Object value = HiesTemplate.parse(p, cell, messages);
                if (value != null && "basedata".equals(p.getFieldType())) {
                    JSONObject ref = new JSONObject();
                    ref.put("id", value);
                    ref.put("number", cell instanceof Map ? ((Map<?, ?>) cell).get("number") : String.valueOf(cell).trim());
                    value = ref;
                }
                values.put(column, value);
            }
            messages.forEach(m -> logger.log(templateId, rowIndex, m));
            ImportBillData billData = new ImportBillData();
            billData.setSheetName(templateId);
            billData.setStartIndex(rowIndex);
            billData.setPkId(ids[i]);
            JSONObject data = new JSONObject();
            data.put(formId, values);
            billData.setData(data);
            billDatas.add(billData);
            Map<String, Object> tempRow = new HashMap<>(2);
            tempRow.put("data", SerializationUtils.toJsonString(billData));
            tempRows.add(tempRow);
        }
        Map<String, DataSet> datas = new LinkedHashMap<>();
        datas.put(formId, new ListDataSet(tempRows));
        AfterDataTempStoreArgs stored = new AfterDataTempStoreArgs(datas, logger);
        plugins.forEach(p -> p.afterDataTempStore(stored));

        List<ImportBillData> valid = new ArrayList<>();
        List<DynamicObject> entities = new ArrayList<>();
        HRBaseServiceHelper helper = new HRBaseServiceHelper(formId);
        for (ImportBillData billData : billDatas) {
            if (logger.hasError(billData.getStartIndex())) {
                continue;
            }
            DynamicObject entity = helper.generateEmptyDynamicObject();
            entity.set("id", billData.getPkId());
            JSONObject values = billData.getData().getJSONObject(formId);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (type.getProperties().containsKey(entry.getKey())) {
                    Object value = entry.getValue();
                    entity.set(entry.getKey(), value instanceof Map ? ((Map<?, ?>) value).get("id") : value);
                }
            }
            valid.add(billData);
            entities.add(entity);
        }
        Map<String, Object> converted = new HashMap<>(2);
        converted.put("default", entities.toArray(new DynamicObject[0]));
        AfterConvertDynamicObjectsEventArgs convertArgs = new AfterConvertDynamicObjectsEventArgs(converted, valid);
        plugins.forEach(p -> p.afterConvertDynamicObjects(convertArgs));

        DynamicObject[] submit = (DynamicObject[]) converted.get("default");
        if (submit.length > 0) {
            OperationResult opResult = OperationServiceHelper.executeOperate(init.getSubmitOP(), formId, submit, OperateOption.create());
            Set<Object> passed = new LinkedHashSet<>(opResult.getSuccessPkIds());
            for (int i = 0; i < submit.length; i++) {
                Object pk = submit[i].getPkValue();
                if (passed.contains(pk)) {
                    result.saved.add(submit[i]);
                    continue;
                }
                int rowIndex = valid.get(i).getStartIndex();
                List<String> messages = opResult.getValidateResult().getErrorInfo(pk);
                if (messages.isEmpty() && opResult.getMessage() != null) {
                    messages = List.of(opResult.getMessage());
                }
                messages.forEach(m -> logger.log(templateId, rowIndex, m));
            }
        }
        logger.getLogCache().forEach((row, logs) -> {
            List<String> messages = new ArrayList<>();
            logs.forEach(log -> messages.add(log.getMessage()));
            result.errors.put(row, messages);
        });
        return result;
    }

    // columns a row has that the header lacks, header columns that are neither entity fields nor left out
    private static List<String> checkTemplate(MainEntityType type, List<String> header, List<Map<String, Object>> rows,
                                              List<String> ignored) {
        Set<String> messages = new LinkedHashSet<>();
        for (Map<String, Object> row : rows) {
            row.keySet().stream().filter(column -> !header.contains(column))
                    .forEach(column -> messages.add(String.format("模板中没有“%s”列，请重新下载模板。", column)));
        }
        header.stream().filter(column -> !type.getProperties().containsKey(column) && !ignored.contains(column))
                .forEach(column -> messages.add(String.format("“%s”列不是引入实体的字段。", column)));
        return new ArrayList<>(messages);
    }
}

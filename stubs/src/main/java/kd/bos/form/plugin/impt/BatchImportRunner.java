// Stand-in support (not a platform type): the form import engine, run on rows of values instead of a spreadsheet.
package kd.bos.form.plugin.impt;

import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.id.IDService;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hies.business.HiesTemplate;

/**
 * Imports rows (column key -> cell; base data by number) into form {@code templateId}'s entity. Order: the
 * import plug-in's setContext; per batch the form plug-ins' initImportData, per row beforeImportData, the row
 * put into the form's model, afterImportData; then the import plug-in's beforeSave on the batch's bill data
 * (the model data as JSON; what it changes goes back to the data entities) and the save operation of
 * getSaveWebApi. An exception from beforeSave refuses the whole import.
 */
public final class BatchImportRunner {
    /** Sheet row of the first data row (four header rows). */
    public static final int FIRST_ROW = 5;
    /** The import page. */
    public static final String IMPORT_PAGE = "bos_importentity";

    public static final class Result {
        public final List<DynamicObject> saved = new ArrayList<>();
        /** Sheet row -> messages. */
        public final Map<Integer, List<String>> errors = new LinkedHashMap<>();
        /** Set when the import was refused as a whole. */
        public String message;
    }

    private BatchImportRunner() {
    }

    public static Result importRows(String templateId, List<Map<String, Object>> rows) {
        HiesTemplate template = HiesTemplate.of(templateId);
        String formId = template.getEntity();
        MainEntityType type = template.getEntityType();
        List<BatchImportPlugin> found = template.newPlugins("importPlugins");
        BatchImportPlugin plugin = found.isEmpty() ? new BatchImportPlugin() : found.get(0);
        FormShowParameter importPage = new FormShowParameter();
        importPage.setFormId(IMPORT_PAGE);
        FormView importView = FormView.open(importPage, null);
        ImportContext ctx = new ImportContext(importView, formId);
        Set<String> sourceFields = new LinkedHashSet<>();
        rows.forEach(row -> sourceFields.addAll(row.keySet()));
        plugin.setContext(RequestContext.get(), ctx, new ArrayList<>(sourceFields));
        List<String> lockUis = plugin.getDefaultLockUIs();
        importView.setEnable(Boolean.FALSE, lockUis.toArray(new String[0]));

        Result result = new Result();
        ImportLogger logger = new ImportLogger();
        logger.setLastRowIndex(FIRST_ROW + rows.size() - 1);
        List<ImportBillData> billDatas = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            JSONObject data = new JSONObject(new LinkedHashMap<>(rows.get(i)));
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                IDataEntityProperty p = type.getProperties().get(entry.getKey());
                if (p != null && "basedata".equals(p.getFieldType()) && entry.getValue() instanceof String) {
                    JSONObject ref = new JSONObject();
                    ref.put("number", entry.getValue());
                    entry.setValue(ref);
                }
            }
            billDatas.add(new ImportBillData(FIRST_ROW + i, data));
        }
        int batchSize = plugin.isForceBatch() ? Math.max(1, plugin.getBatchImportSize()) : 1000;
        FormShowParameter formPage = new FormShowParameter();
        formPage.setFormId(formId);
        FormView formView = FormView.open(formPage, null);
        try {
            for (int from = 0; from < billDatas.size(); from += batchSize) {
                List<ImportBillData> batch = new ArrayList<>(billDatas.subList(from, Math.min(billDatas.size(), from + batchSize)));
                try {
                    importBatch(plugin, ctx, formView, type, batch, logger, result);
                } catch (KDException ex) {
                    result.message = ex.getMessage();
                    return result;
                }
            }
        } finally {
            formView.close();
            importView.close();
            logger.getLogCache().forEach((row, logs) -> {
                List<String> messages = new ArrayList<>();
                logs.forEach(log -> messages.add(log.getMessage()));
                result.errors.put(row, messages);
            });
        }
        return result;
    }

    private static void importBatch(BatchImportPlugin plugin, ImportContext ctx, FormView formView, MainEntityType type,
                                    List<ImportBillData> batch, ImportLogger logger, Result result) {
        List<AbstractFormPlugin> formPlugins = new ArrayList<>();
        for (IFormPlugin p : formView.getPlugins()) {
            if (p instanceof AbstractFormPlugin) {
                formPlugins.add((AbstractFormPlugin) p);
            }
        }
        List<Map<String, Object>> sourceDataList = new ArrayList<>();
        batch.forEach(billData -> sourceDataList.add(billData.getData()));
        InitImportDataEventArgs init = new InitImportDataEventArgs(formView, sourceDataList);
        formPlugins.forEach(p -> p.initImportData(init));
        AbstractFormDataModel model = formView.getModel();
        List<DynamicObject> entities = new ArrayList<>();
        List<ImportBillData> converted = new ArrayList<>();
        for (ImportBillData billData : batch) {
            BeforeImportDataEventArgs before = new BeforeImportDataEventArgs(formView, billData.getData());
            formPlugins.forEach(p -> p.beforeImportData(before));
            if (before.isCancel()) {
                continue;
            }
            List<String> messages = new ArrayList<>();
            model.beginInit();
            try {
                model.createNewData();
                for (Map.Entry<String, Object> entry : billData.getData().entrySet()) {
                    IDataEntityProperty p = type.getProperties().get(entry.getKey());
                    if (p != null && !"entry".equals(p.getFieldType())) {
                        model.setValue(entry.getKey(), HiesTemplate.parse(p, entry.getValue(), messages));
                    }
                }
            } finally {
                model.endInit();
            }
            if (!messages.isEmpty()) {
                messages.forEach(m -> logger.log(ctx.getFormId(), billData.getRowIndex(), m));
                continue;
            }
            ImportDataEventArgs after = new ImportDataEventArgs(formView, billData.getData());
            formPlugins.forEach(p -> p.afterImportData(after));
            DynamicObject entity = model.getDataEntity(true);
            if (entity.getLong("id") == 0L) {
                entity.set("id", IDService.get().genLongId());
            }
            entities.add(entity);
            converted.add(new ImportBillData(billData.getRowIndex(), toJson(type, entity)));
        }
        if (entities.isEmpty()) {
            return;
        }
        plugin.beforeSave(converted, logger);
        Object importType = ctx.getOption("importtype");
        String mode = importType != null ? String.valueOf(importType) : plugin.getDefaultImportType();
        List<String> keyFields = Arrays.asList(plugin.getDefaultKeyFields().split(","));
        for (int i = 0; i < entities.size(); i++) {
            DynamicObject entity = entities.get(i);
            fromJson(type, converted.get(i).getData(), entity);
            Object storedPk = mode.startsWith("override") ? storedPk(ctx.getFormId(), entity, keyFields) : null;
            if (storedPk != null) {
                entity.set("id", storedPk);
            }
        }
        OperationResult opResult = OperationServiceHelper.executeOperate(plugin.getSaveWebApi().getOperationNumber(),
                ctx.getFormId(), entities.toArray(new DynamicObject[0]), OperateOption.create());
        Set<Object> passed = new LinkedHashSet<>(opResult.getSuccessPkIds());
        for (int i = 0; i < entities.size(); i++) {
            Object pk = entities.get(i).getPkValue();
            if (passed.contains(pk)) {
                result.saved.add(entities.get(i));
                continue;
            }
            List<String> messages = opResult.getValidateResult().getErrorInfo(pk);
            if (messages.isEmpty() && opResult.getMessage() != null) {
                messages = List.of(opResult.getMessage());
            }
            int row = converted.get(i).getRowIndex();
            messages.forEach(m -> logger.log(ctx.getFormId(), row, m));
        }
    }

    // a data entity as the import's bill data: base data {"id", "number"}, dates "yyyy-MM-dd"
    private static JSONObject toJson(MainEntityType type, DynamicObject entity) {
        JSONObject json = new JSONObject(new LinkedHashMap<>());
        for (IDataEntityProperty p : type.getProperties().values()) {
            if ("entry".equals(p.getFieldType()) || "mulbasedata".equals(p.getFieldType())) {
                continue;
            }
            Object value = entity.get(p.getName());
            if (value instanceof DynamicObject) {
                JSONObject ref = new JSONObject();
                ref.put("id", ((DynamicObject) value).getPkValue());
                ref.put("number", ((DynamicObject) value).get("number"));
                value = ref;
            } else if (value instanceof Date) {
                value = new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
            }
            json.put(p.getName(), value);
        }
        return json;
    }

    // what beforeSave left in the bill data goes back onto the data entity
    private static void fromJson(MainEntityType type, JSONObject json, DynamicObject entity) {
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            IDataEntityProperty p = type.getProperties().get(entry.getKey());
            if (p != null && !"entry".equals(p.getFieldType()) && !"mulbasedata".equals(p.getFieldType())) {
                Object value = entry.getValue();
                entity.set(entry.getKey(), value instanceof Map ? ((Map<?, ?>) value).get("id") : value);
            }
        }
    }

    // the stored row with the same key field values, or null
    private static Object storedPk(String formId, DynamicObject entity, List<String> keyFields) {
        List<QFilter> filters = new ArrayList<>();
        for (String field : keyFields) {
            Object value = entity.get(field);
            filters.add(new QFilter(field, "=", value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value));
        }
        DynamicObject[] stored = new HRBaseServiceHelper(formId).queryOriginalArray("id", filters.toArray(new QFilter[0]));
        return stored.length == 0 ? null : stored[0].getPkValue();
    }
}

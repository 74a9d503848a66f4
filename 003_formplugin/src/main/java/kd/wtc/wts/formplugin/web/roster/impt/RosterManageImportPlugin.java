/*
 * Runs a batch import of roster rows into the wts_rostertableimpt form, with one column per day.
 * On the start page it reads the start and end dates from the launching page's cache and
 * serializes them into extParams. The header and template-validation hooks decode those dates to
 * add, and then exempt, one rosterdate column for each day. After rows are stored temporarily, it
 * groups them by attendance file id and logs row errors for duplicated or discarded files. It then
 * packs each row's day cells into the content field as JSON.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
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
import kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class RosterManageImportPlugin implements HRImportPlugin {


    private static final Log LOG = LogFactory.getLog(RosterManageImportPlugin.class);
    /**
     * Serves as the import form id, the key of the ignore-validation map and the key used to read
     * each row's data, so all three stay in step.
     */
    private static final String ROSTER_TABLE_IMPT_ENTITY = "wts_rostertableimpt";

    @Override
    public void afterLoadStartPage(AfterLoadStartPageEventArgs args) {
        HRImportPlugin.super.afterLoadStartPage(args);
        // 启用批次导入
        args.setSerialModel(Boolean.TRUE);
        // 导入数据模型表单
        args.setFormId(ROSTER_TABLE_IMPT_ENTITY);

        // 通过页面会话对象获取导出维度参数, 封装到extParams, 这样校验\导入校验事件就可以使用
        IFormView rosterManageView = SessionManager.getCurrent().getView(args.getPageId());
        // When the view is not found, extParams are left unset, and the later hooks fall back on
        // their own check that exactly two dates were decoded.
        if (rosterManageView != null) {
            Map<String, Object> map = Maps.newHashMap();
            // extParams参数为开始时间 + 结束时间
            ArrayList<String> dateRange = Lists.newArrayList(
                rosterManageView.getPageCache().get("datepickerstart"),
                rosterManageView.getPageCache().get("datepickerend"));

            // The list always holds two entries, start then end; the later hooks read index 0 as
            // the start and index 1 as the end, and either entry is null if its cache key is
            // absent.
            map.put("dateRange", dateRange);

            args.setExtParams(SerializationUtils.serializeToBase64(map));
        }
    }

    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        HRImportPlugin.super.beforeCreateHeaderColumn(args);

        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        List<Date> dateRanges = RosterImportExportViewService.getInstance().getDates(args.getExtParams());
        // 导出日期是两个
        if (dateRanges.size() != 2 || WTCCollections.isEmpty(headerWriterFormats)) {
            return;
        }

        // Only the first header format receives the date columns.
        ExportHeaderWriterFormat headerWriterFormat = headerWriterFormats.get(0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateRanges.get(0));
        // The loop includes both ends of the range, so a three-day range yields three columns,
        // each keyed rosterdate plus the day in yyyyMMdd.
        while (!calendar.getTime().after(dateRanges.get(1))) {
            Date date = calendar.getTime();
            String fieldKey = String.format("rosterdate%s", WTCDateUtils.date2Str(date, "yyyyMMdd"));
            headerWriterFormat.getFields().add(fieldKey);
            Map<String, Object> property = new HashMap<>(10);
            //如果当前日期在本周中天数
            int dayOfWeek = calendar.get(7) - 1;
            dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
            property.put("DisplayName", String.format("%s(%s)", WTCDateUtils.date2Str(date, "yyyy-MM-dd"),
                    WeekLoopDayEnum.getByKey(dayOfWeek).getName()));
            property.put("InputType", "varchar");
            property.put("PropType", null);
            // Tells the user that each date cell holds the shift code for that day.
            property.put("InputDesc", ResManager.loadKDString("对应日期班次编码", "RosterManageImportPlugin_0",
                    "wtc-wts-formplugin", new Object[0]));
            headerWriterFormat.getProperties().put(fieldKey, property);
            // 加一天
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * 日期列不参与模板校验
     */
    @Override
    public void beforeTemplateValidate(BeforeTemplateValidateEventArgs args) {

        HRImportPlugin.super.beforeTemplateValidate(args);
        // extParams 序列化的是开始时间 + 结束时间
        List<Date> dateRanges = RosterImportExportViewService.getInstance().getDates(args.getExtParams());
        // 定义忽略校验表单字段集合
        Map<String, List<String>> ignoreValidateMap = Maps.newHashMapWithExpectedSize(1);

        // 导出日期是两个
        if (dateRanges.size() != 2) {
            return;
        }
        // Keys are built with the same format as the header columns, so exactly the added date
        // columns are skipped by template validation.
        List<String> ignoreFieldList = new ArrayList<>(100);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateRanges.get(0));
        while (!calendar.getTime().after(dateRanges.get(1))) {
            Date date = calendar.getTime();
            String fieldKey = String.format("rosterdate%s", WTCDateUtils.date2Str(date, "yyyyMMdd"));
            ignoreFieldList.add(fieldKey);
            // 加一天
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        // The ignore map is set only when two dates were decoded; otherwise validation runs with
        // the method's defaults.
        ignoreValidateMap.put(ROSTER_TABLE_IMPT_ENTITY, ignoreFieldList);

        args.setIgnoreValidateMap(ignoreValidateMap);
    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        HRImportPlugin.super.afterInitContext(args);
        // 做排班导入操作
        args.setSubmitOP("rostertableimport");
    }

    /**
     * 导入不需要加载导入数据
     */
    @Override
    public void beforeLoadEntity(BeforeLoadEntityEventArgs args) {
        HRImportPlugin.super.beforeLoadEntity(args);
        // Narrowing the load to id 0 is how the import skips loading stored records, as the method
        // comment states.
        args.getCommonFilters().add(new QFilter("id", "=", 0L));
    }

    /**
     * 校验考勤档案是否重复导入及是否已废弃
     */
    @Override
    public void afterDataTempStore(AfterDataTempStoreArgs args) {
        HRImportPlugin.super.afterDataTempStore(args);
        if (args.getDatas() == null || args.getDatas().isEmpty()) {
            return;
        }

        // 获取DataSet对象
        DataSet rows = (DataSet) args.getDatas().values().stream().findFirst().orElse(null);
        if (rows == null) {
            return;
        }
        // 用于标记导入数据是否有重复
        Map<Long, List<Integer>> idIndexMap = Maps.newHashMap();
        // 导入数据所在sheet的名称
        String sheetName = null;
        // 遍历DataSet得到wts_rostertableimpt.attfilebase下是否有重复
        for (Row row : rows) {
            // Each row's data column holds an ImportBillData serialized as JSON.
            ImportBillData billData = SerializationUtils.fromJsonString(row.getString("data"), ImportBillData.class);
            // The sheet name comes from the first row, and every row log written below uses it.
            if (sheetName == null) {
                sheetName = billData.getSheetName();
            }
            Map<String, Object> dataJson = billData.getData().getObject(ROSTER_TABLE_IMPT_ENTITY, Map.class);
            // 如果单条导入数据有问题, 提前解析返回成null, 这里如果发现是null就忽略处理, 另外其他校验阶段也会检查必录字段
            Map<String, Object> attFileData = (Map<String, Object>) dataJson.get("attfilebase");
            if (attFileData == null) {
                continue;
            }
            // 考勤档案的id
            Long fileId = (Long)attFileData.get("id");
            // Start indexes are appended in row order; they are the row numbers reported in the
            // logs.
            List<Integer> indexes = idIndexMap.computeIfAbsent(fileId, key -> new LinkedList<>());
            indexes.add(billData.getStartIndex());
        }

        //判断导入表中的考勤档案是否存在重复
        validateRepeat(args, idIndexMap, sheetName);
        // 考勤档案已废弃，无法操作
        validateDiscard(args, idIndexMap, sheetName);
    }

    /**
     * 校验同一考勤档案是否重复导入
     */
    private void validateRepeat(AfterDataTempStoreArgs args, Map<Long, List<Integer>> idIndexMap, String sheetName) {
        for (Map.Entry<Long, List<Integer>> entry : idIndexMap.entrySet()) {
            // Ids that occur in only one row are not duplicates.
            if (entry.getValue().size() <= 1) {
                continue;
            }
            for (Integer index : entry.getValue()) {
                // Each row lists the other rows of its group. For rows 5, 8 and 9 sharing one
                // file, row 5 reads "8,9", row 8 reads "5,9" and row 9 reads "5,8".
                String repeatTip = String
                    .format(ResManager.loadKDString("与第%1$s行重复，不可一次性重复导入同一个考勤档案的排班。",
                        "RosterManageImportPlugin_1", "wtc-wts-formplugin", new Object[0]),
                        entry.getValue().stream().filter(num -> !index.equals(num)).map(String::valueOf)
                            .collect(Collectors.joining(",")));
                // Start and end index are the same, so each message is attached to a single row.
                args.getImportLog().writeRowLog(sheetName, index, index, repeatTip);
            }
        }
    }

    /**
     * 校验考勤档案是否已废弃
     */
    private void validateDiscard(AfterDataTempStoreArgs args, Map<Long, List<Integer>> idIndexMap, String sheetName) {
        AttFileQueryParam queryParam = new AttFileQueryParam();
        // All collected file ids go into one query instead of one query per row.
        queryParam.setSetBoIds(idIndexMap.keySet());
        // 只查询当前版本的考勤档案
        queryParam.setBeCurrent(Boolean.TRUE);
        // 废弃的考勤档案： -1
        queryParam.setUsableStatus(Sets.newHashSet("-1"));
        // Only current-version files whose usable status is -1 are returned, so every file in the
        // result is a discarded one.
        List<DynamicObject> fileDys = AttFileQueryServiceImpl.getInstance().queryAttFiles(queryParam);
        if (fileDys.isEmpty()) {
            return;
        }
        for (DynamicObject fileDy : fileDys) {
            long fileId = fileDy.getLong("id");
            // A returned id that has no rows in the import is skipped.
            List<Integer> indexes = idIndexMap.get(fileId);
            if (indexes == null) {
                continue;
            }

            // Every row referencing the discarded file gets the message, including rows already
            // flagged as duplicates.
            for (Integer index : indexes) {
                // 该档案已废弃，无法导入
                String errorTip = ResManager.loadKDString("考勤档案已废弃，无法操作。", "RosterManageImportPlugin_2",
                    "wtc-wts-formplugin", new Object[0]);
                args.getImportLog().writeRowLog(sheetName, index, index, errorTip);
            }
        }
    }

    /**
     * 将日期列的导入数据序列化到content字段
     */
    @Override
    public void afterConvertDynamicObjects(AfterConvertDynamicObjectsEventArgs args) {
        HRImportPlugin.super.afterConvertDynamicObjects(args);

        // Only the array under the "default" key is processed; without it nothing is written.
        DynamicObject[] tempDys = (DynamicObject[]) args.getDynamicObjects().get("default");
        if (tempDys == null) {
            return;
        }

        // 导入数据类
        Map<Object, ImportBillData> billDataMap = args.getImportBillDatas().stream()
                .collect(Collectors.toMap(ImportBillData::getPkId, Function.identity(), (o1, o2) -> o2));

        // The raw import data is logged only when a single row is imported, which keeps batch
        // imports from flooding the log.
        if (LOG.isInfoEnabled() && args.getImportBillDatas().size() == 1) {
            LOG.info("RosterManageImportPlugin.afterConvertDynamicObjects.attfileid:{}", args.getImportBillDatas());
        }

        for (DynamicObject tempDy : tempDys) {
            // 获取对应的导入数据
            ImportBillData importBillData = billDataMap.get(tempDy.getPkValue());
            if (importBillData != null) {
                Map<String, Object> jsonObjMap = (Map<String, Object>) importBillData.getData().get(ROSTER_TABLE_IMPT_ENTITY);
                if (jsonObjMap == null) {
                    continue;
                }
                Map<String, String> dataMap = Maps.newHashMapWithExpectedSize(jsonObjMap.size());
                for (Map.Entry<String, Object> entry : jsonObjMap.entrySet()) {
                    // Only string values under rosterdate-prefixed keys are kept, which drops the
                    // fixed columns and any non-string cell values.
                    if (entry.getKey().startsWith("rosterdate") && entry.getValue() instanceof String) {
                        // 表头导出的时候加了日期前缀, 记录到json中
                        dataMap.put(entry.getKey(), entry.getValue().toString());
                    }
                }
                // content ends up as a JSON map from each date column key to its shift code, or an
                // empty map when the row has no date cells.
                tempDy.set("content", SerializationUtils.toJsonString(dataMap));
            }
        }
    }
}

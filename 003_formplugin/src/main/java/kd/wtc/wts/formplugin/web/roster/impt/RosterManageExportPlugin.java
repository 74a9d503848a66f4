/*
 * Exports roster tables, one row per attendance file per roster type (plan and actual), with one
 * column per day of the chosen date range. The hooks depend on each other's state in a fixed
 * order. beforeShowConfirmMessage reads the selection from the roster page's cache and passes it
 * on as Base64 ext params. beforeQueryPrimaryKeys turns those params into a filter and fills
 * dateRanges, and beforeCreateHeaderColumn adds the day columns and records their positions in
 * dateIndexMap. afterQueryData fills the person columns and appends (file id, roster type) pairs
 * to dataSeqs, and beforeWriteData walks dataSeqs with the index cursor to fill each day cell with
 * shift text built from exportShiftFmt.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.hr.expt.common.plugin.AfterInitContextArgs;
import kd.hr.expt.common.plugin.AfterQueryDataEventArgs;
import kd.hr.expt.common.plugin.BeforeCreateHeaderColumnEventArgs;
import kd.hr.expt.common.plugin.BeforeQueryPrimaryKeysEventArgs;
import kd.hr.expt.common.plugin.BeforeShowConfirmMessageEventArgs;
import kd.hr.expt.common.plugin.BeforeWriteDataEventArgs;
import kd.hr.expt.common.plugin.HRExportPlugin;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hies.business.export.ExportHeaderWriterFormat;
import kd.wtc.wtbs.business.cirenum.WeekLoopDayEnum;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.impt.RosterImportExportService;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.util.RosterSysParamQueryUtil;

/**
 * 排班表导出插件
 *
 */
public class RosterManageExportPlugin implements HRExportPlugin {
    private static final Log LOG = LogFactory.getLog(RosterManageExportPlugin.class);
    /**
     * 每次允许导出的最大行数
     */
    private static final int MAX_EXPORT_DATA_SIZE = WTCAppContextHelper.getProjectParams().getInteger("kd.wtc.wts.roster.export.rostertable.maxSize", 100000);
    /**
     * 数据序列（人员）
     */
    private List<Tuple<Long, String>> dataSeqs = new CopyOnWriteArrayList<>();
    /**
     * 日期索引映射
     */
    private Map<Integer, Date> dateIndexMap = Maps.newLinkedHashMap();
    /**
     * 日期范围
     */
    private List<Date> dateRanges = new ArrayList<>(2);
    /**
     * 当前索引
     */
    private int index = 0;

    /**
     * 导出班次格式
     */
    private String exportShiftFmt = "{1}";
    /**
     * Shows the row count (ids times two roster types) and trims the ids so the row count stays
     * within MAX_EXPORT_DATA_SIZE. Example: 60,000 ids with the default 100,000 gives 120,000
     * rows, so the second tip is shown and only the first 50,000 ids are kept. If the page view
     * cannot be found, no ext params are set and only the form id is assigned.
     */
    @Override
    public void beforeShowConfirmMessage(BeforeShowConfirmMessageEventArgs args) {
        HRExportPlugin.super.beforeShowConfirmMessage(args);
        List<Long> fileBoIds = null;
        RosterTypeEnum[] rosterTypes = new RosterTypeEnum[]{RosterTypeEnum.PLAN, RosterTypeEnum.ACTUAL};
        // The page id identifies the roster page that started the export; its page cache is the
        // only source of the selected files and dates.
        IFormView rosterManageView = SessionManager.getCurrent().getView(args.getPageId());
        if (rosterManageView != null) {
            //拷贝数据到临时表
            Map<String, Object> map = Maps.newHashMap();
            // The dates stay as strings here and are parsed later with the yyyy-MM-dd pattern.
            List<String> dateRange = Lists.newArrayList(rosterManageView.getPageCache().get("datepickerstart"), rosterManageView.getPageCache().get("datepickerend"));
            String fileBoIdStr = rosterManageView.getPageCache().get("exportrostertable");
            if (HRStringUtils.isNotEmpty(fileBoIdStr)) {
                fileBoIds = SerializationUtils.fromJsonStringToList(fileBoIdStr, Long.class);
                // Each file yields one plan row and one actual row, so the row count is twice the
                // number of ids.
                int allDataSize = fileBoIds.size() * rosterTypes.length;
                // The comparison is strict, so a count exactly equal to the maximum gets the
                // second tip, even though the limit below then keeps every id.
                if (allDataSize < MAX_EXPORT_DATA_SIZE) {
                    args.setTips(String.format(ResManager.loadKDString("当前操作将导出%1$s条排班数据，确定是否继续导出？",
                                    "RosterManageExportPlugin_0", "wtc-wts-formplugin", new Object[0]),
                            allDataSize));
                } else {
                    args.setTips(String.format(ResManager.loadKDString("当前操作将导出%1$s条排班数据,单次可最大导出的条数为%2$s，确定是否继续导出？",
                                    "RosterManageExportPlugin_1", "wtc-wts-formplugin", new Object[0]),
                            allDataSize, MAX_EXPORT_DATA_SIZE));
                }

                //限制导出数据量
                fileBoIds = fileBoIds.stream().limit(MAX_EXPORT_DATA_SIZE / rosterTypes.length).collect(Collectors.toList());
                // The trimmed list, not the full selection, becomes the query filter in
                // beforeQueryPrimaryKeys.
                map.put("attfilebase", fileBoIds);
                // The data is copied to the temporary table before any export query runs against
                // it.
                RosterImportExportService.getInstance().syncDataToTmpTable(fileBoIds);
            }
            map.put("dateRange", dateRange);
            args.setExtParams(SerializationUtils.serializeToBase64(map));
            // Clearing the key means a later export from the same page needs a fresh selection
            // stored in the cache.
            rosterManageView.getPageCache().remove("exportrostertable");
        }

        args.setFormId("wts_rostertableimpt");
    }

    /**
     * Decodes the ext params written in beforeShowConfirmMessage and restricts the query to the
     * chosen files. Rows are sorted by file number, then roster type. It also parses the two date
     * strings into dateRanges, start first; beforeWriteData and getShiftHisMap read them by
     * position 0 and 1.
     */
    @Override
    public void beforeQueryPrimaryKeys(BeforeQueryPrimaryKeysEventArgs args) {
        HRExportPlugin.super.beforeQueryPrimaryKeys(args);
        //设置排序
        args.setOrderby("attfilebase.number,rostertype");
        String extParams = args.getExtParams();
        Map<String, Object> extParamMap = (Map<String, Object>) SerializationUtils.deSerializeFromBase64(extParams);
        List<Long> fileBoIds = (List<Long>) extParamMap.get("attfilebase");
        args.setqFilters(new QFilter[]{new QFilter("attfilebase", "in", fileBoIds)});
        List<String> dateRange = (List<String>) extParamMap.get("dateRange");
        for (String dateStr : dateRange) {
            dateRanges.add(WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd"));
        }
    }

    /**
     * Appends one column per day, from start to end inclusive, to the first header format. Each
     * column key is rosterdate followed by yyyyMMdd, and the display name shows the date and
     * weekday. Example: a seven-day range adds seven columns after the existing fields.
     */
    @Override
    public void beforeCreateHeaderColumn(BeforeCreateHeaderColumnEventArgs args) {
        HRExportPlugin.super.beforeCreateHeaderColumn(args);
        List<ExportHeaderWriterFormat> headerWriterFormats = args.getHeaderWriterFormats();
        // This local list shadows the dateRanges field and is read from the ext params
        // independently of it. Without exactly two dates or without any header format, no columns
        // are added.
        List<Date> dateRanges = RosterImportExportViewService.getInstance().getDates(args.getExtParams());

        if (dateRanges.size() != 2 || WTCCollections.isEmpty(headerWriterFormats)) {
            return;
        }
        ExportHeaderWriterFormat headerWriterFormat = headerWriterFormats.get(0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateRanges.get(0));
        // Numbering starts after the existing fields, so each dateIndexMap key equals the cell
        // position that beforeWriteData looks up in a template row.
        int index = headerWriterFormat.getFields().size();
        while (!calendar.getTime().after(dateRanges.get(1))) {
            //获取列字段
            Date date = calendar.getTime();
            String fieldKey = String.format("rosterdate%s", WTCDateUtils.date2Str(date, "yyyyMMdd"));
            headerWriterFormat.getFields().add(fieldKey);
            dateIndexMap.put(index++, date);

            Map<String, Object> property = new HashMap<>(10);
            // Calendar numbers Sunday as 1 through Saturday as 7; subtracting one and mapping 0 to
            // 7 gives Monday 1 through Sunday 7 for the WeekLoopDayEnum lookup. Example: Sunday
            // gives 1, then 0, then 7; Wednesday gives 4, then 3.
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
            dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
            property.put("DisplayName", String.format("%s(%s)", WTCDateUtils.date2Str(date, "yyyy-MM-dd"),
                    WeekLoopDayEnum.getByKey(dayOfWeek).getName()));
            property.put("InputType", "varchar");
            property.put("PropType", null);
            property.put("InputDesc", ResManager.loadKDString("对应日期班次编码", "RosterManageImportPlugin_0", "wtc-wts-formplugin", new Object[0]));
            headerWriterFormat.getProperties().put(fieldKey, property);
            // The loop test uses after(), so the end date itself gets a column.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    @Override
    public void afterInitContext(AfterInitContextArgs args) {
        HRExportPlugin.super.afterInitContext(args);
        args.setSerialModel(true);
        String rosterTableExportShiftFormat = RosterSysParamQueryUtil.getRosterTableExportShiftFormat();
        if (HRStringUtils.isNotEmpty(rosterTableExportShiftFormat)) {
            try {
                // Formatting with sample arguments tests the configured pattern. A malformed
                // pattern throws and leaves the default "{1}", which outputs only the shift name,
                // as does a pattern that formats to empty.
                String formatStr = MessageFormat.format(rosterTableExportShiftFormat, "number", "name");
                if (HRStringUtils.isNotEmpty(formatStr)) {
                    exportShiftFmt = rosterTableExportShiftFormat;
                }
            } catch (IllegalArgumentException ignore) {
                // 格式无效时沿用默认格式
            }
        }
    }

    /**
     * Records one (file id, roster type) pair per queried row in query order and copies the file's
     * name, person number, organisations and position into exportfield1 to exportfield6.
     * beforeWriteData pairs template rows with these entries by position, so their order must
     * match.
     */
    @Override
    public void afterQueryData(AfterQueryDataEventArgs args) {
        HRExportPlugin.super.afterQueryData(args);
        List<Tuple<Long, String>> currDataSeqs = new ArrayList<>(args.getDataList().size());
        for (DynamicObject tempDy : args.getDataList()) {
            //同时存了当前排班的类型，方便后续取数时直接判断
            currDataSeqs.add(Tuple.of(tempDy.getLong("attfilebase.id"), tempDy.getString("rostertype")));
            DynamicObject attfileDy = tempDy.getDynamicObject("attfilebase");
            tempDy.set("exportfield1", attfileDy.getString("name"));
            tempDy.set("exportfield2", attfileDy.getString("person.number"));
            tempDy.set("exportfield3", attfileDy.getString("org.name"));
            tempDy.set("exportfield4", attfileDy.getString("adminorg.name"));
            tempDy.set("exportfield5", attfileDy.getString("affiliateadminorg.name"));
            tempDy.set("exportfield6", attfileDy.getString("position.name"));
        }
        // Pairs are appended batch by batch, so beforeWriteData's cursor continues across batches.
        dataSeqs.addAll(currDataSeqs);
    }

    /**
     * For each batch, takes the next dataSeqs entries from index onward, loads their roster data
     * over the export range, and writes shift text into the day cells. index advances once per
     * template row, or by the whole batch when nothing can be filled. Example: a first batch of
     * 500 rows covers entries 0 to 499, and the next batch starts at 500.
     */
    @Override
    public void beforeWriteData(BeforeWriteDataEventArgs args) {
        HRExportPlugin.super.beforeWriteData(args);
        Map<Long, Map<Date, DynamicObject[]>> rosterData = null;
        //每行每sheet取值
        Set<Long> fileBoIds = dataSeqs.stream().skip(index).limit(args.getTplDataRows().size()).map(Tuple::getKey).collect(Collectors.toSet());
        if (!dateRanges.isEmpty() && WTCCollections.isNotEmpty(fileBoIds)) {
            rosterData = RosterDataService.getInstance().queryRosterDataMap(fileBoIds, dateRanges.get(0), dateRanges.get(1), null);
        }
        // The cursor still advances when skipping, keeping later batches aligned with their rows.
        if (WTCCollections.isEmpty(dateIndexMap) || rosterData == null || rosterData.isEmpty()) {
            index += args.getTplDataRows().size();
            return;
        }

        Map<Long, List<DynamicObject>> shiftHisDyMap = getShiftHisMap(rosterData);

        List<Map<Integer, Map<String, Object>>> tplDataRows = args.getTplDataRows();
        for (Map<Integer, Map<String, Object>> tplDataRow : tplDataRows) {
            // 这里拿到了下一行数据
            Tuple<Long, String> dataRow = dataSeqs.get(index++);

            if (dataRow == null) {
                continue;
            }
            Map<Date, DynamicObject[]> dateMap = rosterData.get(dataRow.getKey());
            if (dateMap == null) {
                continue;
            }
            // 取当前这行的数据
            for (Map.Entry<Integer, Date> entry : dateIndexMap.entrySet()) {
                DynamicObject[] rosterDys = dateMap.get(entry.getValue());
                if (rosterDys == null) {
                    continue;
                }

                // 排班类型为"0"取下标0，否则取下标1
                DynamicObject rosterDy = rosterDys[RosterTypeEnum.PLAN.getValue().equals(dataRow.getValue()) ? 0 : 1];
                if (rosterDy == null) {
                    continue;
                }

                Map<String, Object> map = tplDataRow.get(entry.getKey());
                long shiftBoId = rosterDy.getLong("shift.id");
                // Selects the shift version in effect on that column's date; when none exists, the
                // cell is left unchanged.
                DynamicObject currVersionDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisDyMap, shiftBoId, entry.getValue());
                if (currVersionDy == null) {
                    continue;
                }
                // Example: with the default "{1}" the cell gets the shift name; a pattern
                // "{0}-{1}" gives number, hyphen, name.
                map.put("val", MessageFormat.format(exportShiftFmt, currVersionDy.getString("number"), currVersionDy.getString("name")));
            }
        }
    }

    /**
     * Gathers the distinct shift ids from every non-null plan and actual record in the batch and
     * loads their history versions over the export range in a single call. beforeWriteData can
     * then resolve each cell's version from this map.
     */
    private Map<Long, List<DynamicObject>> getShiftHisMap(Map<Long, Map<Date, DynamicObject[]>> rosterData) {
        Set<Long> shiftBoIdSet = Sets.newHashSet();
        for (Map<Date, DynamicObject[]> map : rosterData.values()) {
            for (DynamicObject[] rosterDys : map.values()) {
                for (DynamicObject rosterDy : rosterDys) {
                    if (rosterDy != null) {
                        shiftBoIdSet.add(rosterDy.getLong("shift.id"));
                    }
                }
            }
        }
        return WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", shiftBoIdSet, dateRanges.get(0),
                dateRanges.get(1), "name");
    }
}

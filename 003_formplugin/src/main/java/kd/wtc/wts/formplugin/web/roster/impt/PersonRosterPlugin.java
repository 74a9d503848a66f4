/*
 * Plugin for importing person roster rows that matches each incoming row to an existing
 * current-version roster record. initImportData first collects file numbers and roster dates from
 * all rows. It then queries the current attendance files by number and the current rosters for
 * those files and dates. For each row with a match it stores the matched record's boid under
 * boidTMP. beforeImportData drops iscurrentversion from each row, and afterImportData sets the
 * model's id from boidTMP when that value is present.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.InitImportDataEventArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.WTCRosterService;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileF7QueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterDataService;

/**
 * 人员排班导入标准单据
 */
public class PersonRosterPlugin extends HRDataBaseEdit {
    /**
     * @Description    框架导入初始化钩子
     * @param evt
     * @Return         void
     *
     */
    @Override
    public void initImportData(InitImportDataEventArgs evt) {
        super.initImportData(evt);
        Set<String> fileNumbers = new HashSet<>(100);
        Set<Date> dates = new HashSet<>(100);
        // 人员考勤档案主数据集合
        for (Map<String, Object> sourceDataMap : evt.getSourceDataList()) {
            // Rows without an attfilebase map are skipped here and again in the second pass.
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) sourceDataMap.get("attfilebase");
            if(map == null){ continue; }
            fileNumbers.add((String)map.get("number"));
            dates.add(WTCDateUtils.str2Date((String) sourceDataMap.get("rosterdate"), "yyyy-MM-dd"));
        }
        // 根据档案编号查询对应的考勤档案
        AttFileF7QueryParam attFileQueryParam = new AttFileF7QueryParam();
        attFileQueryParam.setBeCurrent(Boolean.TRUE);
        // Permission checking is turned off, so files outside the current user's authority still
        // resolve.
        attFileQueryParam.setAuthCheck(Boolean.FALSE);
        attFileQueryParam.setSetFileNumber(fileNumbers);
        // 不校验员工档案状态，则获取所有，包括调离等
        attFileQueryParam.setAttStatus(null);
        List<DynamicObject> attFileDys = AttFileQueryServiceImpl.getInstance()
                .queryAttFiles(attFileQueryParam);

        // 获取已经存在数据库中且覆盖的数据
        final Map<String, DynamicObject> attFileDyMap =
                attFileDys.stream().collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (k1, k2) -> k2));
        // Rosters reference the file by boid rather than by number, so the filter uses the boids
        // of the files found; if two files share a number, the map above keeps the later one.
        QFilter qFilter =
                new QFilter("attfilebase", "in",
                        attFileDys.stream().map(dy->dy.getLong("boid")).collect(Collectors.toSet()));
        qFilter.and(new QFilter("rosterdate","in",dates));
        // Only current versions are fetched, so a match points at the live roster record.
        qFilter.and(new QFilter("iscurrentversion","=",Boolean.TRUE));
        final DynamicObject[] personRosters =
                RosterDataService.getInstance().getPersonRoster(qFilter);
        // Keyed by file id, roster date and roster type; when two records share a key, the later
        // one is kept.
        Map<String, DynamicObject> rosterDyMapFromDB = Arrays.stream(personRosters).collect(Collectors.toMap(dy -> {
            return WTCRosterService.genRosterDataUniqueKey(WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"),
                    dy.getDate("rosterdate"), dy.getString("rostertype"));
        }, Function.identity(), (k1, k2) -> k2));

        for (Map<String, Object> sourceDataMap : evt.getSourceDataList()) {
            @SuppressWarnings("unchecked") Map<String, Object> map = (Map<String, Object>) sourceDataMap.get("attfilebase");
            if(map == null){continue;}
            String fileNumber = (String)map.get("number");
            DynamicObject fileDy = attFileDyMap.get(fileNumber);
            Date date = WTCDateUtils.str2Date((String) sourceDataMap.get("rosterdate"), "yyyy-MM-dd");
            // Rows whose date does not parse or whose file number matched no current file get no
            // boidTMP, so afterImportData leaves their id untouched.
            if(date == null){continue;}
            if(fileDy == null){ continue;}
            String rosterType = (String) sourceDataMap.get("rostertype");
            // The key must be built the same way as the database keys above, from boid, date and
            // type, or no row would ever match.
            String key = WTCRosterService.genRosterDataUniqueKey(
                    fileDy.getLong("boid"), date, rosterType);
            DynamicObject dyFromDb = rosterDyMapFromDB.get(key);
            if(dyFromDb != null){
                // Stored as a String because afterImportData reads it only when it is a String.
                sourceDataMap.put("boidTMP",dyFromDb.getString("boid"));
            }
        }
    }

    /**
     * 导入前移除源数据中的是否当前版本字段
     *
     * @param eventArgs
     */
    public void beforeImportData(BeforeImportDataEventArgs eventArgs) {
        final Map<String, Object> sourceData = eventArgs.getSourceData();
        // Removing the key keeps the row's iscurrentversion value out of the imported data.
        sourceData.remove("iscurrentversion");
    }

    @Override
    public void afterImportData(ImportDataEventArgs evt) {
        super.afterImportData(evt);
        final Object boIdObj = evt.getSourceData().get("boidTMP");
        if(boIdObj instanceof String ){
            // Pointing the model's id at the matched boid ties the imported row to the existing
            // roster record.
            getModel().getDataEntity().set("id",Long.parseLong(boIdObj.toString()));
        }
    }
}

/*
 * Imports person roster rows in batches, in overridenew mode, matching existing records on the
 * four fields in UNIQUE_KEY. setContext reaches the import form through reflection and disables
 * one panel on it. beforeSave first checks the row count and how many distinct dates each person
 * has, when the project parameter allows it. It then switches the import type option to new and
 * marks every row as the current version. Saving runs through the "save" operation.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.operate.webapi.AbstractOperateWebApi;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.orm.util.ReflectionUtils;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wts.business.web.roster.RosterService;

/**
 * description：人员排班同步数据覆盖，仅保留最新版本数据
 *
 */
public class PersonRosterImportPlugin extends BatchImportPlugin {
    private static final Log LOG = LogFactory.getLog(PersonRosterImportPlugin.class);
    /**
     * Comma-separated key fields that the import uses to match incoming rows with existing roster
     * records.
     */
    private static final String UNIQUE_KEY = "attfilebase,rosterdate,rostertype,iscurrentversion";

    //同步导入条数上限
    private static final int MAX_IMPORT_SIZE = WTCAppContextHelper.getProjectParams().
            getInteger("kd.wtc.wts.roster.importMaxSize",100000);

    /**
     * 是否启用同步导入时排班数据的校验
     */
    private static final boolean ENABLEVALID = WTCAppContextHelper.getProjectParams().getBoolean("kd.wtc.wts.roster.importValidateEnable",Boolean.TRUE);

    /**
     * 默认锁定
     *
     * @return 锁定视图
     */
    @Override
    public List<String> getDefaultLockUIs() {
        // Adds two radio fields to the parent's locked UI list, so the user cannot change them on
        // the import screen.
        List<String> lockUis = super.getDefaultLockUIs();
        lockUis.add("radiofield");
        lockUis.add("radiofield1");
        return lockUis;
    }

    public String getDefaultImportType() {
        return "overridenew";
    }

    public String getDefaultKeyFields() {
        return UNIQUE_KEY;
    }

    @Override
    public BatchImportPlugin setContext(final RequestContext context, final ImportContext ctx,
                                        final List<String> sourceFields) {
        try {
            // Reads the private "view" field of the import context by reflection. If that field is
            // missing or cannot be read, only a warning is logged and the import still goes on
            // with the panel left enabled.
            final Field view = ctx.getClass().getDeclaredField("view");
            ReflectionUtils.makeAccessible(view);
            IFormView formView = (IFormView) view.get(ctx);
            // 禁用导入界面中的面板
            formView.setEnable(Boolean.FALSE, "flexpanelap9");
        } catch (final NoSuchFieldException | IllegalAccessException e) {
            LOG.warn(e.getMessage());
        }
        return super.setContext(context, ctx, sourceFields);
    }

    /**
     * Always forces batch import, with each batch as large as MAX_IMPORT_SIZE.
     */
    protected boolean isForceBatch() {
        return true;
    }

    /**
     * 批量导入的大小
     *
     * @return 批量导入条数
     */
    protected int getBatchImportSize() {
        // Defaults to 100000 rows unless the project parameter kd.wtc.wts.roster.importMaxSize
        // sets another value.
        return MAX_IMPORT_SIZE;
    }

    /**
     * 设置导入标识位
     *
     * @param billdatas 单据数据
     * @param logger    日志器
     */
    @Override
    protected void beforeSave(List<ImportBillData> billdatas, ImportLogger logger) {
        super.beforeSave(billdatas, logger);
        // 获取可排班的最大天数——支持导入的最大天数等同于最大排班天数
        int importMaxDate = RosterService.getInstance().getImportMaxDate();

        if (ENABLEVALID){
            // The row count is taken as the last row index minus 4. With the default limit, a last
            // row index of 100005 gives 100001 and fails; the cached row logs are cleared before
            // the exception is thrown.
            if (logger.getLastRowIndex()-4 > MAX_IMPORT_SIZE && ENABLEVALID){
                final Map<Integer, List<ImportLogger.ImportLog>> map = logger.getLogCache();
                map.clear();
                throw new KDBizException(ResManager.loadKDString("一次性导入最大条数不得超过{0}条。",
                        "RosterKDString_58", "wtc-wts-common", MAX_IMPORT_SIZE, MAX_IMPORT_SIZE));
            }
            // 同一人排班日期是否超过了排班最大天数
            Map<String, Set<String>> map = new HashMap<>(16);
            for (final ImportBillData billData : billdatas) {
                // Rows without an attendance file object are skipped here, so they count toward no
                // person's day total.
                if (billData.getData().getJSONObject("attfilebase") == null) {
                    continue;
                }
                final String attFileBase = billData.getData().getJSONObject("attfilebase").getString("number");
                final String rosterDate = billData.getData().getString("rosterdate");
                // Groups the distinct roster date strings by attendance file number.
                Set<String> set = map.get(attFileBase);
                if (CollectionUtils.isEmpty(set)) {
                    set = new HashSet<>(10);
                    map.put(attFileBase, set);
                }
                // 尝试加入
                set.add(rosterDate);
                // 加入后的数量，如果超过最大导入天数（等同于排班天数）认为不合法
                if(set.size() > importMaxDate){
                    // Repeated dates for the same person add nothing to the set. With
                    // importMaxDate 31, the 32nd distinct date for one person throws and stops the
                    // whole batch.
                    throw new KDBizException(ResManager.loadKDString("同一人员一次性最大导入排班天数不得超过%s天。",
                            "RosterKDString_59",
                            "wtc-wts-common",
                            importMaxDate));
                }
            }
            // 校验结束
        }
        // After validation the import type option is changed from the default overridenew to new.
        ctx.addOption("importtype","new");
        //是否当前版本统一为启用
        billdatas.forEach(billData -> {
            // Every row is marked as the current version, whatever value the source data held.
            billData.getData().put("iscurrentversion",Boolean.TRUE);
        });
    }

    @Override
    public AbstractOperateWebApi getSaveWebApi(){
        AbstractOperateWebApi abstractOperateWebApi = super.getSaveWebApi();
        // Makes the save web API run the "save" operation, whatever the parent class set.
        abstractOperateWebApi.setOperationNumber("save");
        return abstractOperateWebApi;
    }
}

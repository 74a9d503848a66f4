/*
 * Singleton service, reached through getInstance, that turns an export's extension parameter into
 * the list of dates used to export rosters.
 */
package kd.wtc.wts.formplugin.web.roster.impt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/**
 * 控件导入导出服务
 *
 *
 */
@SingletonBean
public class RosterImportExportViewService {

    private static final Log LOG = LogFactory.getLog(RosterImportExportViewService.class);
    /**
     * Resolved once from the application context when the class loads, so every getInstance call
     * returns the same bean.
     */
    private static final RosterImportExportViewService INS = WTCAppContextHelper.getBean(RosterImportExportViewService.class);

    public static RosterImportExportViewService getInstance() {
        return INS;
    }

    /**
     * 从扩展参数中解析导出排班需要的日期范围
     */
    public List<Date> getDates(String extParam) {
        List<Date> dateRanges = new ArrayList<>(2);
        // A null or empty parameter yields an empty list.
        if (HRStringUtils.isNotEmpty(extParam)) {
            // The parameter is a Base64-serialized map whose dateRange entry is a list of
            // yyyy-MM-dd strings; each string is parsed in order, so a two-element range gives the
            // start date and then the end date.
            Map<String, Object> paramMap =
                    (Map<String, Object>) SerializationUtils.deSerializeFromBase64(extParam);
            List<String> dateRange = (List<String>) paramMap.get("dateRange");
            for (String dateStr : dateRange) {
                dateRanges.add(WTCDateUtils.str2Date(dateStr, "yyyy-MM-dd"));
            }
        }
        return dateRanges;
    }
}

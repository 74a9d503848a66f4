/*
 * Serves shift-swap bill lookups by logging the four arguments and handing them unchanged to the
 * shared SwShiftBillDataService singleton. The map it returns, with lists of records under Long
 * keys, goes back to the caller as is.
 */
package kd.wtc.wts.mservice;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.wtc.wts.business.web.swshift.SwShiftBillDataService;
import kd.wtc.wts.mservice.api.ISwsBillService;

/**
 * @description：调班单处理服务实现
 */
public class SwsBillService implements ISwsBillService {
    private static final Log LOG = LogFactory.getLog(SwsBillService.class);

    /**
     * 查询时间段内的调班单数据
     *
     * @param qFilter      额外过滤条件
     */
    @Override
    public Map<Long, List<DynamicObject>> querySwsBill(List<Long> attFileBoIds, Date startDate, Date endDate, QFilter qFilter) {
        // The extra filter is logged with the other inputs so that each call's full criteria can
        // be traced.
        LOG.info("querySwsBill:{},{},{},{}", attFileBoIds, startDate, endDate, qFilter);
        return SwShiftBillDataService.getInstance().querySwsBill(attFileBoIds, startDate, endDate, qFilter);
    }

}

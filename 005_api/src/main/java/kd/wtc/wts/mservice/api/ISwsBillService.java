package kd.wtc.wts.mservice.api;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public interface ISwsBillService {

	/**
	 * 根据考勤档案关联单据及日期区间查询单据
	 * 
	 * @param attFileBoIds
	 * @param startDate
	 * @param endDate
	 * @param qFilter
	 *            附加过滤条件
	 */
	public default Map<Long, List<DynamicObject>> querySwsBill(
			List<Long> attFileBoIds, Date startDate, Date endDate,
			QFilter qFilter) {
		return null;
	}

}

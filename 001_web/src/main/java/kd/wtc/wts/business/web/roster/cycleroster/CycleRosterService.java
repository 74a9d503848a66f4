/*
 * Builds rotating (cycle) rosters for attendance files over a date range and turns them into
 * per-person plan and actual day lists for display. The paged entry point slices the id list, sets
 * up RosterContext, and calls the unpaged overload. That overload asks genRosterData for one shift
 * per day, taken by rotating through the shift mode cells from a phase found by
 * getStartIndexOfShiftMode, with holiday rules applied and stored rosters merged in. The day lists
 * then get changed-date flags, frozen flags, and date types remapped by a date type adjustment.
 * Helpers load shift mode cells from "wtbd_shiftmode" entries and build operation log parameters.
 */
package kd.wtc.wts.business.web.roster.cycleroster;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService;
import kd.wtc.wtbd.common.shiftmode.HolidayHandleEntry;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.shift.ShiftService;
import kd.wtc.wtbs.business.workschedule.datetypeadj.DateTypeAdjService;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.model.workschdule.datetypeadj.DateTypeAdj;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.RosterInfoModel;
import kd.wtc.wts.common.model.RosterPersonModel;
import kd.wtc.wts.common.model.RosterShiftModel;
import kd.wtc.wts.common.model.ShiftModel;
import kd.wtc.wts.common.model.roster.RosterBO;
import kd.wtc.wts.common.model.roster.cycleroster.CycleRosterBO;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;
import kd.wtc.wts.common.model.roster.viewmodel.AttFileRosterVO;
import kd.wtc.wts.common.model.roster.viewmodel.PaginationData;
import kd.wtc.wts.common.model.roster.viewmodel.RosterWorkSchVO;

/**
 * <h3>循环排班接口</h3>
 */

public class CycleRosterService {

	private static final Log LOG = LogFactory.getLog(CycleRosterService.class);
	/**
	 * Resolved once when the class loads; getInstance returns this shared bean.
	 */
	private static final CycleRosterService INS = WTCAppContextHelper.getBean(CycleRosterService.class);

	public static CycleRosterService getInstance(){
		return INS;
	}

	/**
	 * 获取循环排班的排班数据
	 * @param param 参数
	 * @param paginationData 分页数据
	 * @return 排班数据（分组结果）
	 */
	public List<RosterShiftModel> getRosterShiftModels(CycleRosterBO param, PaginationData paginationData){
		// The page slice is set on the clone, so param keeps its full id list.
		CycleRosterBO realParams = param.clone();
		// Offset of the first id on the page, for example page 3 with 20 per page skips 40 ids;
		// page 1 skips none. The long cast makes the product long arithmetic.
		long skipNum = (paginationData.getCurPage()-1) * (long)paginationData.getCurPartPage();
		realParams.setAttFileBoIds(param.getAttFileBoIds().stream()
				.skip(skipNum)
				.limit(paginationData.getCurPartPage())
				.collect(Collectors.toList()));
		try {
			// The context has to exist before building and adjusting, because
			// handleDefaultDateTypeAdj always reads stored roster records through
			// RosterContext.get(). It is removed in the finally block, even when generation
			// throws.
			RosterContext.init(realParams.getAttFileBoIds(), realParams.getStartDate(), realParams.getEndDate());
			List<RosterShiftModel> rosterShiftModels = getRosterShiftModels(realParams);
			// A non-zero adjustment id applies that one adjustment to every day. It takes the
			// shift-aware path when it needs the shift off type, and the plain date remap
			// otherwise. Zero lets handleDefaultDateTypeAdj look up an adjustment per file and
			// date from the context.
			if(realParams.getDateTypeAdjId() != 0) {
				Map<Long, DateTypeAdj> dateTypeAdjMap = DateTypeAdjService.getInstance().getDateTypeAdjMap(Collections.singletonList(realParams.getDateTypeAdjId()), true);
				DateTypeAdj dateTypeAdj = dateTypeAdjMap.get(realParams.getDateTypeAdjId());
				if(dateTypeAdj.isNeedShiftOffType()) {
					handleDefaultDateTypeAdj(rosterShiftModels, realParams.getStartDate(), realParams.getEndDate(), dateTypeAdj);
				} else {
					handleDateTypeAdj(rosterShiftModels, dateTypeAdj);
				}

			} else {
				handleDefaultDateTypeAdj(rosterShiftModels, realParams.getStartDate(), realParams.getEndDate(),null);
			}
			return rosterShiftModels;
		}finally {
			RosterContext.remove();
		}
	}

	/**
	 * Unpaged variant: generates rosters for every id in the BO and converts them, without setting
	 * up or removing RosterContext itself.
	 */
	public List<RosterShiftModel> getRosterShiftModels(CycleRosterBO cycleRosterBo){
		LOG.info("getRosterShiftModels:params:{}", cycleRosterBo);
		Map<Long,List<AttFileRosterVO>> rosterData = genRosterData(cycleRosterBo);
		//将rosterData数据转成前端显示的分组模式
		Map<Long, RosterPersonModel> rosterPersonMap = RosterDataService.getInstance()
				.getRosterPersonMap(cycleRosterBo.getAttFileBoIds());
		List<RosterShiftModel> rosterShiftModels = Lists.newArrayListWithExpectedSize(cycleRosterBo.getAttFileBoIds().size());
		for (Long attFileBoId : cycleRosterBo.getAttFileBoIds()) {
			RosterShiftModel rosterShiftModel = new RosterShiftModel();
			// genRosterData puts an entry for every id of the BO, so this list exists for each
			// attFileBoId in the loop.
			List<AttFileRosterVO> attFileRosterVOList = rosterData.get(attFileBoId);
			List<RosterInfoModel> planRosterList = Lists.newArrayListWithExpectedSize(attFileRosterVOList.size());
			List<RosterInfoModel> actualRosterList = Lists.newArrayListWithExpectedSize(attFileRosterVOList.size());
			// Plan (or actual) data is present either on every generated day or on none, because
			// generation depends only on hasPlanRoster or hasActualRoster. Each list therefore
			// holds one entry per day in date order, or is empty.
			for (AttFileRosterVO attFileRosterVO : attFileRosterVOList) {
				if(attFileRosterVO.getPlanRosterData() != null){
					planRosterList.add(attFileRosterVO.getPlanRosterData().convertVo());
				}
				if(attFileRosterVO.getActualRosterData() != null){
					actualRosterList.add(attFileRosterVO.getActualRosterData().convertVo());
				}
			}
			rosterShiftModel.setPlanRosterList(planRosterList);
			rosterShiftModel.setRealRosterList(actualRosterList);
			rosterShiftModel.setRosterPerson(rosterPersonMap.get(attFileBoId));
			rosterShiftModels.add(rosterShiftModel);
		}
		//检查修改了的日期
		cycleRosterBo.handleChangedData(rosterShiftModels);
		//处理已冻结考勤档案的数据，使其不可修改
		handleFrozenData(cycleRosterBo, rosterShiftModels);

		for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
			rosterShiftModel.collectDate();
		}
		return rosterShiftModels;
	}

	/**
	 * Remaps the date type of every plan and actual day through DateTypeAdjService, without
	 * looking at whether the shift is an off shift. A null adjustment leaves everything unchanged.
	 */
	private void handleDateTypeAdj(List<RosterShiftModel> rosterShiftModels, DateTypeAdj dateTypeAdj) {
		Calendar calendar = Calendar.getInstance();
		if(dateTypeAdj != null) {
			for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
				for (RosterInfoModel rosterInfoModel : rosterShiftModel.getPlanRosterList()) {
					handleRosterDateType(dateTypeAdj, calendar, rosterInfoModel);
				}
				for (RosterInfoModel rosterInfoModel : rosterShiftModel.getRealRosterList()) {
					handleRosterDateType(dateTypeAdj, calendar, rosterInfoModel);
				}
			}
		}
	}

	/**
	 * Days without a date type are left as they are. When the service returns null, the existing
	 * type is kept.
	 */
	private void handleRosterDateType(DateTypeAdj dateTypeAdj, Calendar calendar, RosterInfoModel rosterInfoModel) {
		DateType dateType = rosterInfoModel.getDateType();
		if(rosterInfoModel.getDateType() == null) {
			return;
		}
		calendar.setTime(rosterInfoModel.getRosterDate());
		// Calendar counts Sunday=1 through Saturday=7. Subtracting one and mapping 0 to 7 gives
		// Monday=1 through Sunday=7, so Sunday becomes 7 and Monday becomes 1.
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
		DateType toDateType = DateTypeAdjService.getInstance().adjust2DateType(rosterInfoModel.getRosterDate(),
				dayOfWeek, dateType.getDateAttribute().getId(), dateType.getId(), dateTypeAdj);
		if(toDateType != null) {
			rosterInfoModel.setDateType(toDateType);
			rosterInfoModel.setDateAttribute(toDateType.getDateAttribute());
		}
	}

	/**
	 * 调整日期属性，需要判断班次是否休息
	 * @param rosterShiftModels
	 */
	public void handleDefaultDateTypeAdj(List<RosterShiftModel> rosterShiftModels,
										 Date startDate, Date endDate, DateTypeAdj defaultDateTypeAdj) {
		// For each file, the plan and actual entries are grouped by roster date, so one date's
		// list holds up to one plan and one actual entry.
		Map<Long/*档案id*/, Map<Date/*日期*/, List<RosterInfoModel>/*实际排班、计划排班信息*/>> rosterInfoMaps = Maps.newHashMapWithExpectedSize(rosterShiftModels.size());
		for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
			rosterInfoMaps.put(rosterShiftModel.getRosterPerson().getAttFileBaseBoId(), Stream.concat(rosterShiftModel.getPlanRosterList().stream(), rosterShiftModel.getRealRosterList().stream()).collect(Collectors.groupingBy(RosterInfoModel::getRosterDate)));
		}
		// Shift ids are held as strings on the view model and parsed here. Their history versions
		// over the range are loaded once with only the "isoff" field, so that each day can ask
		// whether its shift is an off shift.
		Set<Long> shiftBoIdSet = rosterShiftModels.stream()
				.flatMap(rm -> Stream.concat(rm.getPlanRosterList().stream(), rm.getRealRosterList().stream()))
				.map(RosterInfoModel::getShiftBoId)
				.map(Long::parseLong)
				.collect(Collectors.toSet());
		//班次历史版本维度数据
		Map<Long, List<DynamicObject>> shiftHisMap = WTCHisServiceHelper.queryHisVersionDyMap("wtbd_shift", shiftBoIdSet, startDate, endDate, "isoff");
		Calendar calendar = Calendar.getInstance();
		for (Map.Entry<Long, Map<Date, List<RosterInfoModel>>> rosterInfoMapEntry : rosterInfoMaps.entrySet()) {
			for (Map.Entry<Date, List<RosterInfoModel>> rosterInfoEntry : rosterInfoMapEntry.getValue().entrySet()) {
				// An explicit adjustment applies to all files and dates. Otherwise the context
				// supplies the adjustment valid for this file on this date, which may be null, and
				// then the date is skipped.
				DateTypeAdj dateTypeAdj = defaultDateTypeAdj == null ?
						RosterContext.get().getDateTypeAdj(rosterInfoMapEntry.getKey(), rosterInfoEntry.getKey(), true)
						: defaultDateTypeAdj;
				if(dateTypeAdj != null && dateTypeAdj.isNeedShiftOffType()) {
					// Entries are keyed by roster type ("1" actual, "0" plan). If a type occurs
					// twice, the later entry wins.
					Map<String, RosterInfoModel> curRosterInfoMap = rosterInfoEntry.getValue().stream().collect(Collectors.toMap(RosterInfoModel::getRosterType, Function.identity(), (o1, o2) -> o2));
					//如果实际排班为不排班，则使用计划替换调整日期属性
					RosterInfoModel realRosterInfo = curRosterInfoMap.get("1");
					// The actual entry drives the adjustment. If it is missing or has no shift,
					// the plan entry is used instead, or the first entry of the date when there is
					// no plan.
					if(realRosterInfo == null || realRosterInfo.isEmptyShift()) {
						realRosterInfo = curRosterInfoMap.getOrDefault("0", rosterInfoEntry.getValue().get(0));
					}
					if(realRosterInfo.getDateType() == null) {
						continue;
					}
					// Stored records for the file and date: index 1 is compared as the actual
					// record, and index 0 is used when index 1 is missing or has shift id 0.
					DynamicObject[] rosterDys = RosterContext.get().getRosterDys(rosterInfoMapEntry.getKey(), rosterInfoEntry.getKey());
					boolean isOriginEmptyReal = rosterDys[1] == null || rosterDys[1].getLong("shift.id") == 0;
					DynamicObject originRosterDy = isOriginEmptyReal ? rosterDys[0] : rosterDys[1];
					// The date type is recomputed only when the shift differs from what is stored.
					// The date is skipped when a plan entry was chosen while the stored actual has
					// a shift, or when the chosen shift id equals the stored record's shift id.
					if("0".equals(realRosterInfo.getRosterType()) && !isOriginEmptyReal
							|| (originRosterDy != null && realRosterInfo.getShiftBoId().equals(originRosterDy.getString("shift.id")))) {
						continue;
					}
					long shiftBoId = Long.parseLong(realRosterInfo.getShiftBoId());
					// Uses the shift version valid on the roster date. If no version covers that
					// date, the date type is left alone.
					DynamicObject shiftHisDy = WTCHisServiceHelper.getCurrVersionDy(shiftHisMap, shiftBoId, realRosterInfo.getRosterDate());
					if(shiftHisDy == null) {
						continue;
					}
					calendar.setTime(realRosterInfo.getRosterDate());
					int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
					dayOfWeek = dayOfWeek == 0 ? 7 : dayOfWeek;
					// The off flag of the shift decides the new date type. A null tuple keeps the
					// current type, and item1 is the id of the new date type.
					Tuple<Long, Long> dateTypeTuple = dateTypeAdj.adjustDateType(realRosterInfo.getRosterDate(), dayOfWeek, 0L,
							realRosterInfo.getDateType().getId(), shiftHisDy.getBoolean("isoff"));
					if(dateTypeTuple != null) {
						DateType dateType = dateTypeAdj.getDateTypeById(dateTypeTuple.item1);
						// The new date type is written to every entry of the date, plan and actual
						// alike. Holiday text and list are cleared because they described the
						// replaced date type.
						for (RosterInfoModel rosterInfoModel : rosterInfoEntry.getValue()) {
							rosterInfoModel.setDateType(dateType);
							rosterInfoModel.setDateAttribute(dateType.getDateAttribute());
							rosterInfoModel.setHoliday("");
							rosterInfoModel.setHolidayList(null);
						}
					}
				}
			}
		}
	}

	/**
	 * 处理冻结的考勤档案的数据，不能进行排班操作
	 * @param cycleRosterBo 排班bo
	 * @param rosterShiftModels 排班信息
	 */
	private void handleFrozenData(CycleRosterBO cycleRosterBo, List<RosterShiftModel> rosterShiftModels) {
		//获取冻结的考勤档案以及冻结日期
		Map<Long, Map<Date, Date>> frozenAttFileDataMap = RosterDataService.getInstance().queryAttFileFrozenData(cycleRosterBo.getAttFileBoIds());
		LOG.info("handleFrozenData.frozenAttFileDataMap:{}", frozenAttFileDataMap);
		if (frozenAttFileDataMap == null || frozenAttFileDataMap.isEmpty()) {
			return;
		}
		// Inclusive day count of the roster range, one more than daysBetween. It also equals the
		// length of each full per-day list.
		int allDays = WTCDateUtils.daysBetween(cycleRosterBo.getStartDate(), cycleRosterBo.getEndDate()) + 1;
		for (RosterShiftModel rosterShiftModel : rosterShiftModels) {
			Long attFileBaseBoId = rosterShiftModel.getRosterPerson().getAttFileBaseBoId();
			Map<Date, Date> frozenDateMap = frozenAttFileDataMap.get(attFileBaseBoId);
			if (frozenDateMap == null || frozenDateMap.isEmpty()) {
				continue;
			}
			// Only the first frozen start date, in the key iteration order of the returned map, is
			// applied, together with its mapped end date.
			Date[] dates = frozenDateMap.keySet().toArray(new Date[0]);
			Date startDate = dates[0];
			Date endDate = frozenDateMap.get(startDate);
			if (startDate == null || endDate == null) {
				continue;
			}
			// 只有排班日期在冻结日期中才设置冻结字段
			// 冻结起始日期在排班开始日期之后时，从其对应下标开始
			int startIndex = cycleRosterBo.getStartDate().compareTo(startDate) >= 0 ? 0
					: WTCDateUtils.daysBetween(cycleRosterBo.getStartDate(), startDate);
			// 冻结结束日期在排班结束日期之前时，截止到其对应下标
			int endIndex = cycleRosterBo.getEndDate().compareTo(endDate) <= 0 ? allDays
					: allDays - WTCDateUtils.daysBetween(endDate, cycleRosterBo.getEndDate());
			for (int i = startIndex; i < endIndex; i++) {
				// Index i is day i because these lists are either complete per day or empty, as
				// generated.
				if(!rosterShiftModel.getPlanRosterList().isEmpty()) {
					rosterShiftModel.getPlanRosterList().get(i).setFrozen(true);
				}
				if(!rosterShiftModel.getRealRosterList().isEmpty()) {
					rosterShiftModel.getRealRosterList().get(i).setFrozen(true);
				}
			}
		}
	}

	/**
	 * 生成排班数据
	 *
	 * @param cycleRosterBo 循环排班对象
	 * @return 排班对象
	 */
	public Map<Long,List<AttFileRosterVO>> genRosterData(CycleRosterBO cycleRosterBo) {
		LOG.info("genRosterData.params:{}", cycleRosterBo);
		//获取当前数据库中，考勤档案在此范围内的排班信息
		Map<Long, List<AttFileRosterVO>> retMap = Maps.newLinkedHashMapWithExpectedSize(cycleRosterBo.getAttFileBoIds().size());
		Map<Long, Map<LocalDate, AttFileRosterVO>> currRosterInfoMap = RosterDataService.getInstance().getCurrRosterInfoMap(cycleRosterBo.getAttFileBoIds(), cycleRosterBo.getStartLocalDate(), cycleRosterBo.getEndLocalDate(), null);
		//获取循环排班单据里，储存的排班起始时间、结束时间、时间差
		LocalDate startDate = cycleRosterBo.getStartLocalDate();
		LocalDate endDate = cycleRosterBo.getEndLocalDate();
		// Exclusive difference, so 7 inclusive days give 6. It only sizes the list; the loop below
		// produces days + 1 entries.
		int days = (int) startDate.until(endDate, ChronoUnit.DAYS);
		//是否替换已有班次
		boolean replaceExistShift = "1".equals(cycleRosterBo.getReplaceExistShift());
		//是否排计划
		boolean hasPlanRoster = cycleRosterBo.isHasPlanRoster();
		//是否排实际
		boolean hasActualRoster = cycleRosterBo.isHasActualRoster();
		//获取循环排班单据里，储存的班次状态设置信息
		List<Long> modeShiftIds = cycleRosterBo.getShiftModeTable().getCells().stream().sorted()
				.map(ShiftModeCell::getId).collect(Collectors.toList());

		//根据参照日期计算排班开始日期在循环班次中的起始下标
		int startIndex = getStartIndexOfShiftMode(cycleRosterBo.getRefDate(), cycleRosterBo.getCycleMode(), cycleRosterBo.getStartDate(), modeShiftIds.size())
				% modeShiftIds.size();
		//获取该范围内的数据库内工作日程信息
		Map<Long, Map<LocalDate, RosterWorkSchVO>> rosterWorkSchInfoMap = RosterDataService.getInstance().getRosterWorkSchInfo(cycleRosterBo.getAttFileBoIds(), startDate, endDate);
		// The loop runs while the calendar is not past the end date's instant, so the end date is
		// included. The start date's time of day carries through each step.
		long endTime = cycleRosterBo.getEndDate().getTime();

		Calendar calendar = Calendar.getInstance();
		//遍历考勤档案，每个档案生成一组排班数据
		for (Long attFileBoId : cycleRosterBo.getAttFileBoIds()) {
			List<AttFileRosterVO> attFileRosterVOList = Lists.newArrayListWithCapacity(days);
			//取出当前考勤档案在数据库中的工作日程信息
			Map<LocalDate, RosterWorkSchVO> rosterWorkSchVoMap = rosterWorkSchInfoMap.get(attFileBoId);
			//数据库中的实际/计划排班信息
			Map<LocalDate, AttFileRosterVO> currAttFileRosterMap = currRosterInfoMap.get(attFileBoId);
			//从循环排班开始日期开始
			calendar.setTime(cycleRosterBo.getStartDate());
			// Every file restarts at the same phase, so all files on the page rotate in step.
			int index = startIndex % modeShiftIds.size();
			//开始时间到循环排班结束时间
			while (calendar.getTimeInMillis() <= endTime) {
				LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
				long shiftBoId = 0;
				//不处理节假日时，按班次顺序循环
				if(!cycleRosterBo.getHolidayHandleParam().isHandleHoliday()) {
					shiftBoId = modeShiftIds.get(index);
					index ++;
					index = index % modeShiftIds.size();
				} else {
					//处理节假日
					DateType dateType = null;
					// The holiday check uses the date type of the stored plan roster for the day
					// first, and the work schedule only when there is no stored plan.
					AttFileRosterVO attFileRosterVO = currAttFileRosterMap != null ? currAttFileRosterMap.get(currDate) : null;
					if(attFileRosterVO != null && attFileRosterVO.getPlanRosterData() != null) {
						dateType = attFileRosterVO.getPlanRosterData().getDateType();
					} else {
						RosterWorkSchVO currWorkSchVo = rosterWorkSchVoMap != null ? rosterWorkSchVoMap.get(currDate) : null;
						if(currWorkSchVo != null) {
							dateType = currWorkSchVo.getDateType();
						}
					}
					boolean isHandled = false;
					// On a HOLIDAY day, the first entry listing this date type assigns its own
					// shift. Method "C" also advances the rotation, so the holiday uses up a cycle
					// slot. Any other method pauses it: with cells A, B, C and a holiday on day 2,
					// day 3 gets B, or C under "C".
					if(dateType != null && dateType.getDateAttribute() == DateAttribute.HOLIDAY) {
						//当前是节假日，查看节假日处理逻辑
						for (HolidayHandleEntry holidayHandleEntry : cycleRosterBo.getHolidayHandleParam().getHolidayHandleEntries()) {
							if (holidayHandleEntry.getHolidayDateTypeIds().contains(dateType.getId())) {
								isHandled = true;
								shiftBoId = holidayHandleEntry.getAssignShiftId();
								if ("C".equals(holidayHandleEntry.getHandleMethod())) {
									index++;
									index = index % modeShiftIds.size();
								}
								break;
							}
						}
					}
					// A holiday with no matching entry, or any non-holiday day, takes the next
					// cell as usual.
					if(!isHandled) {
						//未命中节假日处理规则，按班次顺序循环
						shiftBoId = modeShiftIds.get(index);
						index ++;
						index = index % modeShiftIds.size();
					}

				}
				// Merges the chosen shift with any stored roster for the date into a new view
				// object.
				AttFileRosterVO attFileRosterVO = getAttFileRosterVO(replaceExistShift, hasPlanRoster, hasActualRoster, shiftBoId, rosterWorkSchVoMap, currAttFileRosterMap, currDate);
				attFileRosterVOList.add(attFileRosterVO);
				//循环+1天
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}
			retMap.put(attFileBoId, attFileRosterVOList);
		}
		return retMap;
	}

	/**
	 *
	 * @param replaceExistShift
	 * @param hasPlanRoster
	 * @param hasActualRoster
	 * @param shiftBoId
	 * @param rosterWorkSchVoMap
	 * @param currAttFileRosterMap
	 * @param currDate
	 * @return
	 */
	private AttFileRosterVO getAttFileRosterVO(boolean replaceExistShift, boolean hasPlanRoster,
											   boolean hasActualRoster, long shiftBoId,
											   Map<LocalDate, RosterWorkSchVO> rosterWorkSchVoMap,
											   Map<LocalDate, AttFileRosterVO> currAttFileRosterMap,
											   LocalDate currDate) {
		// A fresh object per date, so the plan and actual builders always find their slot empty.
		// Plan is built first, and actual copies its date data from the stored plan, not the new
		// one.
		AttFileRosterVO attFileRosterVO = new AttFileRosterVO();
		AttFileRosterVO originRosterVo = null;
		if(currAttFileRosterMap != null){
			originRosterVo = currAttFileRosterMap.get(currDate);
		}
		genPlanRosterData(replaceExistShift, hasPlanRoster, shiftBoId, rosterWorkSchVoMap, currDate, attFileRosterVO, originRosterVo);
		genActualRosterData(replaceExistShift, hasActualRoster, shiftBoId, rosterWorkSchVoMap, currDate, attFileRosterVO, originRosterVo);
		return attFileRosterVO;
	}

	/**
	 *
	 * @param replaceExistShift
	 * @param hasActualRoster
	 * @param shiftBoId
	 * @param rosterWorkSchVoMap
	 * @param currDate
	 * @param attFileRosterVO
	 * @param originRosterVo
	 */
	private void genActualRosterData(boolean replaceExistShift, boolean hasActualRoster, long shiftBoId,
									 Map<LocalDate, RosterWorkSchVO> rosterWorkSchVoMap, LocalDate currDate,
									 AttFileRosterVO attFileRosterVO, AttFileRosterVO originRosterVo) {
		// Runs only when actual rostering is requested. A stored actual roster is reused,
		// otherwise one is built.
		if(attFileRosterVO.getActualRosterData() == null && hasActualRoster) {
			//获取原来的实际排班、计划排班
			RosterBO actualRosterBo = originRosterVo != null ? originRosterVo.getActualRosterData() : null;
			RosterBO oriPlanRosterBO = originRosterVo != null ? originRosterVo.getPlanRosterData() : null;
			// Reaching this branch means there is no stored actual roster, so the builder gets
			// boid 0 and save type "2". Date type data comes from the stored plan when it has a
			// date type, and otherwise from the work schedule.
			if(actualRosterBo == null) {
				RosterBO.Builder builder = genRosterBO(currDate, originRosterVo != null && originRosterVo.getActualRosterData() != null ?
								originRosterVo.getActualRosterData() : null, RosterTypeEnum.ACTUAL.getValue());
				if(oriPlanRosterBO != null && oriPlanRosterBO.getDateType() != null) {
					builder.setWorkSchId(oriPlanRosterBO.getWorkSchId())
							.setDateType(oriPlanRosterBO.getDateType())
							.setDateProp(oriPlanRosterBO.getDateProp())
							.setOriginDateType(oriPlanRosterBO.getOriginDateType())
							.setOriginDateProp(oriPlanRosterBO.getOriginDateProp())
							.setHoliday(oriPlanRosterBO.getHoliday());
				} else if(rosterWorkSchVoMap != null ){
					RosterWorkSchVO workSchVo = rosterWorkSchVoMap.get(currDate);
					if(workSchVo != null){
						builder.setWorkSchId(workSchVo.getWorkSchId())
								.setDateType(workSchVo.getDateType())
								.setDateProp(workSchVo.getDateProp())
								.setOriginDateType(workSchVo.getOriginDateType())
								.setOriginDateProp(workSchVo.getOriginDateProp())
								.setHoliday(workSchVo.getHoliday())
								.setChanging(false);
					}
				}
				actualRosterBo = builder.build();
			}
			//若设置了替换已排班次，或实际排班里原先就没班次id，则使用指定班次
			if(replaceExistShift || actualRosterBo.getShiftBoId() == 0) {
				actualRosterBo.setShiftBoId(shiftBoId);
				if(actualRosterBo.getBoid() != 0L) {
					actualRosterBo.setSaveType("3");
				}
			}
			attFileRosterVO.setActualRosterData(actualRosterBo);
		}
	}

	/**
	 *
	 * @param replaceExistShift
	 * @param hasPlanRoster
	 * @param shiftBoId
	 * @param rosterWorkSchVoMap
	 * @param currDate
	 * @param attFileRosterVO
	 * @param originRosterVo
	 */
	private void genPlanRosterData(boolean replaceExistShift, boolean hasPlanRoster, long shiftBoId, Map<LocalDate, RosterWorkSchVO> rosterWorkSchVoMap, LocalDate currDate, AttFileRosterVO attFileRosterVO, AttFileRosterVO originRosterVo) {
		//若是没有计划排班信息，新生成一个
		if(attFileRosterVO.getPlanRosterData() == null && hasPlanRoster) {
			// Unlike actual, the plan always takes the rotated shift, whatever replaceExistShift
			// is. A stored plan object is updated through its setters and otherwise kept.
			RosterBO planRosterBo = originRosterVo != null ? originRosterVo.getPlanRosterData() : null;
			if(planRosterBo == null) {
				RosterBO.Builder builder = genRosterBO(currDate, null, RosterTypeEnum.PLAN.getValue());
				planRosterBo = builder.build();
			}
			// Date type data is filled from the work schedule only when the plan has none.
			if(planRosterBo.getDateType() == null && rosterWorkSchVoMap != null) {
				RosterWorkSchVO workSchVo = rosterWorkSchVoMap.get(currDate);
				if(workSchVo != null){
					planRosterBo.setWorkSchId(workSchVo.getWorkSchId());
					planRosterBo.setDateType(workSchVo.getDateType());
					planRosterBo.setDateProp(workSchVo.getDateProp());
					planRosterBo.setOriginDateType(workSchVo.getOriginDateType());
					planRosterBo.setOriginDateProp(workSchVo.getOriginDateProp());
					planRosterBo.setHoliday(workSchVo.getHoliday());
				}
			}
			planRosterBo.setShiftBoId(shiftBoId);
			planRosterBo.setChanging(true);
			if(planRosterBo.getBoid() != 0L) {
				planRosterBo.setSaveType("3");
			}
			attFileRosterVO.setPlanRosterData(planRosterBo);
		}
	}

	/**
	 * 根据旧排班信息生成排班构建器
	 * @param currDate 当前date
	 * @param oldRosterBo 旧排班信息
	 * @param rosterType 排班类型
	 * @return 构建器
	 */
	private RosterBO.Builder genRosterBO(LocalDate currDate, RosterBO oldRosterBo, String rosterType) {
		// A non-zero boid from the old roster gives save type "3", otherwise "2". Every built
		// roster is a current version with customer source and is flagged as changing.
		long boId = oldRosterBo != null ? oldRosterBo.getBoid() : 0;
		String rosterSource = RosterSourceEnum.CUSTOMER.getCode();
		RosterBO.Builder builder = RosterBO.Builder.create();
		builder.setSaveType(boId != 0 ? "3" : "2");
		builder.setBoid(boId).setCurrentVersion(true).setRosterType(rosterType).setRosterSource(rosterSource)
				.setRosterDate(currDate).setChanging(true);
		return builder;
	}


	/**
	 * 生成数据
	 * @param cycleRosterBo
	 * @return
	 */
	@Deprecated
	public Map<LocalDate, ShiftModel> genRosterShiftBoInfos(CycleRosterBO cycleRosterBo, int days){
		// Same rotation as genRosterData, without holiday handling or stored rosters. Cells are
		// ordered by their index field, and each date maps to the ShiftModel of its cell. The days
		// argument only sizes the map.
		Map<LocalDate, ShiftModel> retMap = Maps.newHashMapWithExpectedSize(days);
		Calendar calendar = Calendar.getInstance();
		long endTime = cycleRosterBo.getEndDate().getTime();
		List<ShiftModeCell> shiftModeCells = cycleRosterBo.getShiftModeTable().getCells().stream().sorted(Comparator.comparingInt(ShiftModeCell::getIndex)).collect(Collectors.toList());
		Set<Long> shiftIdSet = cycleRosterBo.getShiftModeTable().getCells().stream().map(ShiftModeCell::getId).collect(Collectors.toSet());
		Map<Long, ShiftModel> rosterShiftBOMap = RosterDataService.getInstance().getRosterShiftBOMap(shiftIdSet);
		calendar.setTime(cycleRosterBo.getStartDate());
		int index = getStartIndexOfShiftMode(cycleRosterBo.getRefDate(), cycleRosterBo.getCycleMode(),
				cycleRosterBo.getStartDate(), cycleRosterBo.getShiftModeTable().getCells().size()) % shiftModeCells.size();
		while (calendar.getTimeInMillis() <= endTime) {
			LocalDate currDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
			ShiftModeCell shiftModeCell = shiftModeCells.get(index);
			retMap.put(currDate, rosterShiftBOMap.get(shiftModeCell.getId()));
			index ++;
			index = index % shiftModeCells.size();
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		return retMap;
	}

	/**
	 * 获取在循环班次中开始的索引位置（参考时间与开始时间之间可能隔了好几个周期）
	 * @param baseDate 基准时间
	 * @param cycleMode 排班模式
	 * @param startDate 开始时间
	 * @param cycleSize 排班数量
	 * @return 索引下标
	 */
	private int getStartIndexOfShiftMode(Date baseDate, String cycleMode, Date startDate, int cycleSize) {
		// Returns the day offset of startDate within the cycle, in the range 0 to cycleSize − 1.
		// cycleSize must be positive.
		Calendar calendar = Calendar.getInstance();
		//设置一周起始日为周一
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		LocalDate refDate;
		// In "w" mode the cycle is anchored on the Monday of the reference date's week; with
		// Monday as the first day of the week, a Sunday maps back six days. Other modes anchor on
		// the reference date itself.
		if("w".equals(cycleMode)) {
			// 按星期循环时，计算参照日期所在周的周一
			calendar.setTime(baseDate);
			calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			refDate = WTCDateUtils.getLocalDateByCalendarIns(calendar);
		} else {
			refDate = WTCDateUtils.toLocalDate(baseDate);
		}
		LocalDate startLocalDate = WTCDateUtils.toLocalDate(startDate);
		// 找到不晚于开始日期的最近一个周期起始日
		LocalDate currRefStartDate = refDate;
		LocalDate nextRefStartDate = currRefStartDate.plusDays(cycleSize);
		// Moves the anchor forward in whole cycles to the last cycle start not after the start
		// date. This does not change the result, since the anchor moves by multiples of cycleSize.
		while (!nextRefStartDate.isAfter(startLocalDate)) {
			currRefStartDate = nextRefStartDate;
			nextRefStartDate = currRefStartDate.plusDays(cycleSize);
		}
		// floorMod keeps start dates before the reference non-negative. For reference day 10,
		// start day 8 and cycle 4: the loop does not run, the difference is −2, and floorMod gives
		// 2.
		return (int) Math.floorMod(currRefStartDate.until(startLocalDate, ChronoUnit.DAYS), (long) cycleSize);
	}

	/**
	 * 验证班次模式中的班次时间是否交叉
	 * @param table 班次模式表
	 * @return True or false
	 */
	public boolean validateShiftCross(ShiftModeTable table){
		return ShiftModeService.getInstance().validateShiftCross(table);
	}

	/***
	 * 生成循环排班操作日志参数
	 * @param cycleRosterBo
	 * @return
	 */
	public RosterAddLogParam genRosterLogAddParam(CycleRosterBO cycleRosterBo){
		return RosterLogService.getInstance().genRosterLogAddParam(
				cycleRosterBo.getOrgId(),
				cycleRosterBo.getAttFileBoIds(),
				cycleRosterBo,
				cycleRosterBo.getStartDate(),
				cycleRosterBo.getEndDate(),
				RosterOpTypeEnum.CYCLE_ROSTER_PERSON,
				cycleRosterBo.getDesc()
		);
	}

	/**
	 * 获取循环排班模型循环周期中的班次信息
	 * @return
	 */
	public Set<ShiftModeCell> getShiftModeTableCells(long shiftModeId) {
		// Builds shift mode cells from the stored mode's entries. A missing mode or an empty entry
		// collection gives an empty set.
		HRBaseServiceHelper helper = new HRBaseServiceHelper("wtbd_shiftmode");
		//班次模式
		DynamicObject shiftModeDy = helper.queryOne(shiftModeId);
		if(shiftModeDy != null) {
			DynamicObjectCollection entryEntity = shiftModeDy.getDynamicObjectCollection("wtbd_shiftmodeentry");
			if(entryEntity.isEmpty()){
				return new LinkedHashSet<>(0);
			}
			int entryRowCount = entryEntity.getRowCount();
			//索引与班次
			Map<Integer,Long> indexShiftMap = Maps.newHashMapWithExpectedSize(entryRowCount);
			for (int i = 0; i < entryRowCount; i++) {
				DynamicObject entry = entryEntity.get(i);
				int nDay = entry.getInt("nday");
				long shiftId = entry.getLong("shiftid");
				// Entries with shift id 0 are skipped, which leaves gaps in the indexes. Entries
				// that resolve to the same index overwrite each other, and the later one wins.
				if(shiftId != 0L) {
					int index;
					// A positive nday is the 1-based day position. Otherwise the position comes
					// from week and weekday: week 2, weekday 3 gives (2 − 1) × 7 + 3 = 10. The map
					// stores it 0-based, as 9.
					if(nDay > 0) {
						index = nDay;
					} else {
						int nWeek = entry.getInt("nweek");
						int nWeekDay = entry.getInt("weekday");
						index = (nWeek - 1) * 7 + nWeekDay;
					}
					indexShiftMap.put(index - 1 , shiftId);
				}
			}
			return getShiftModeCells(indexShiftMap);
		}

		return new LinkedHashSet<>(0);
	}

	/**
	 *
	 * @param indexShiftMap
	 * @return
	 */
	public Set<ShiftModeCell> getShiftModeCells(Map<Integer, Long> indexShiftMap) {
		// Shifts are looked up by the ids in the map. Entries whose shift is not found produce no
		// cell, and cells follow the map's iteration order.
		Map<Long, Shift> shiftMap = ShiftService.getInstance().getShiftEvalVoMapByVids(indexShiftMap.values());
		LinkedHashSet<ShiftModeCell> resultSet = Sets.newLinkedHashSetWithExpectedSize(indexShiftMap.size());
		for (Map.Entry<Integer, Long> entry : indexShiftMap.entrySet()) {
			Shift shift = shiftMap.get(entry.getValue());
			if(shift != null){
				ShiftModeCell modeCell = new ShiftModeCell();
				modeCell.setIndex(entry.getKey());
				modeCell.setId(shift.getId());
				modeCell.setNumber(shift.getNumber());
				modeCell.setColor(shift.getShiftColor());
				modeCell.setStarttime(WTCDateUtils.secondToTime(shift.getLastShiftStartDate(), "h:m"));
				modeCell.setEndtime(WTCDateUtils.secondToTime(shift.getLastShiftEndDate(), "h:m"));
				modeCell.setStartTimeSecondsOfDay(shift.getLastShiftStartDate());
				modeCell.setOff(shift.isOff());
				modeCell.setOffNoPlan(shift.getOffNonPlan());
				modeCell.setName(shift.getName());
				int lastShiftEndSeconds = shift.getLastShiftEndDate();
				// The end time is counted from the start day. For a shift that ends at 2:00 on the
				// next day, 7200 + 86400 = 93600 seconds is stored, so it can be compared directly
				// with the start seconds.
				if(RefDateType.NEXTDAY.code.equals(shift.getLastRefEndDay())) {
					lastShiftEndSeconds += 24 * 60 * 60;
				}
				modeCell.setEndTimeSecondsOfDay(lastShiftEndSeconds);
				modeCell.setShiftEntryList(shift.getShiftDetailList());
				resultSet.add(modeCell);
			}
		}
		return resultSet;
	}

}

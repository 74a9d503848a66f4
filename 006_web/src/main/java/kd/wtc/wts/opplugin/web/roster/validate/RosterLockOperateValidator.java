/*
 * Builds the rows for batch lock and unlock operations on person and org rosters and swaps them in
 * as the entities the operation will process. For person keys it walks every day from start to
 * end, each selected attendance file and each requested roster type. It creates a new locked row
 * where none exists, or copies an existing row whose lock state differs. Those candidates pass
 * through RosterValidateService, and only its successes remain. For org keys, getOrgBatchDys
 * builds rows per day and admin org with no service validation. Both paths store a serialized
 * RosterValidateResult in the option variable "rosterValidateResult".
 */
package kd.wtc.wts.opplugin.web.roster.validate;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wts.business.web.roster.RosterContext;
import kd.wtc.wts.business.web.roster.RosterDataService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.roster.RosterValidateResult;

import org.apache.commons.lang3.ArrayUtils;

public class RosterLockOperateValidator extends HRDataBaseValidator {
	/**
	 * One shared helper for the org roster entity; the person branch also uses it to create empty
	 * person-roster objects by naming that entity.
	 */
	private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("wts_orgroster");
	@Override
	public void validate() {
		super.validate();
		String operateKey = this.getOperateKey();
		String rosterTarget = this.getOption().getVariableValue("rostertarget");
		ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
		if(!ArrayUtils.isEmpty(extendedDataEntities) && RosterValidateService.getInstance().isBatchOperate(operateKey)&& validateContext.getValidateResults().isSuccess()){
			ExtendedDataEntity extendedDataEntity = extendedDataEntities[0];
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			// Both dates are truncated to midnight, so the day loop yields midnight dates and
			// lookups by date match stored keys at that time.
			Date startDate = WTCDateUtils.getZeroDate(dataEntity.getDate("startdate"));
			Date endDate = WTCDateUtils.getZeroDate(dataEntity.getDate("enddate"));
			Set<Long> selectIds = getSelectIds(rosterTarget,dataEntity);
			Calendar calendar = Calendar.getInstance();
			// The person branch handles only the plain lock and unlock keys; other batch keys fall
			// through to the org check.
			if(RosterBatchOpTypeEnum.LOCK.CODE.equals(operateKey) || RosterBatchOpTypeEnum.UNLOCK.CODE.equals(operateKey)){
				List<Long> attFileBoidsByVid = AttFileF7Utils.batchQueryAttFileBoidByVid(new ArrayList<>(selectIds));
				String rosterTypeStr = dataEntity.getString("rostertypes");
				// Splits the comma list and drops empty parts, so "a,,b," yields [a, b].
				List<String> rosterTypes = Arrays.stream(rosterTypeStr.split(","))
						.filter(WTCStringUtils::isNotEmpty)
						.collect(Collectors.toList());

				// Sizes the list by days times types, for example 5 days and 2 types reserve 10
				// slots; it is only a capacity hint.
				List<DynamicObject> rosters = Lists.newArrayListWithCapacity(WTCDateUtils.daysBetween(startDate,
						endDate) * rosterTypes.size());

				// The context is tied to these files and dates and must be exited, which the
				// finally block does even on the early return.
				RosterContext.init(attFileBoidsByVid, startDate, endDate); //实时加载排班记录
				try {
					calendar.setTime(startDate);
					// The loop is inclusive: it stops only once the date passes endDate.
					while (!calendar.getTime().after(endDate)) {
						Date currDate = calendar.getTime();
						for (Long attFileBoId : attFileBoidsByVid) {
							DynamicObject[] rosterDysFromDB = RosterContext.get().getRosterDys(attFileBoId, currDate);
							for (String rosterType : rosterTypes) {
								DynamicObject rosterDy = ORG_HELPER.generateEmptyDynamicObject("wts_personroster");
								// Slot 1 of the stored pair is used for the actual type and slot 0
								// for any other type.
								DynamicObject rosterDyFromDB = rosterDysFromDB[RosterTypeEnum.ACTUAL.getValue().equals(rosterType)? 1:0];
								boolean isLock = RosterBatchOpTypeEnum.LOCK.CODE.equals(operateKey);
								// A missing row is created only when locking; unlocking has
								// nothing to unlock.
								if(rosterDyFromDB == null && isLock) {
									genNewRosterDy(currDate, RosterContext.get().getAttFileBoDy(attFileBoId), rosterDysFromDB[0], rosterType, rosterDy);
								} else if (rosterDyFromDB != null && isLock != rosterDyFromDB.getBoolean("islock")){
									HRDynamicObjectUtils.copy(rosterDyFromDB, rosterDy);
									// The copy gets a fresh id so that it is a separate object
									// from the stored row.
									rosterDy.set("id", ID.genLongId());
								} else {
									continue;
								}
								rosterDy.set("islock", RosterBatchOpTypeEnum.LOCK.CODE.equals(operateKey));
								rosters.add(rosterDy);
							}
						}
						calendar.add(Calendar.DAY_OF_YEAR, 1);
					}
					if (WTCCollections.isEmpty(rosters)) {
						addErrorMessage(extendedDataEntity, RosterKDString.TIP_NO_DATA.loadKDString());
						return;
					}

					// Lock keys validate under the cell-lock type and unlock keys under the
					// cell-unlock type.
					RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validateRosters(
							rosters, startDate, endDate, RosterBatchOpTypeEnum.LOCK.CODE.equals(operateKey)? RosterOpTypeEnum.CELL_ROSTER_LOCK_OP
									:RosterOpTypeEnum.CELL_ROSTER_UNLOCK_OP);

					List<Long> exeFileBoIds = rosters.stream()
							.map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"))
							.collect(Collectors.toList());
					// Files with no candidate, for example files whose rosters were all already
					// locked, are logged as having no data.
					ArrayList<Long> unExeIds = new ArrayList<>(attFileBoidsByVid);
					unExeIds.removeAll(exeFileBoIds);
					RosterLogService.getInstance().addNoDataUnExeFileId2Result(rosterValidateResult, unExeIds);

					// This map is built from the success list itself, so each lookup returns the
					// same validated object.
					Map<Long, DynamicObject> rosterMap = rosterValidateResult.getSuccessList().stream()
							.collect(Collectors.toMap(roster -> roster.getLong("id"), roster -> roster));
					List<ExtendedDataEntity> dataEntityList = new ArrayList<>(rosterValidateResult.getSuccessList().size());
					for (int i = 0; i < rosterValidateResult.getSuccessList().size(); i++) {
						DynamicObject checkRoster = rosterValidateResult.getSuccessList().get(i);
						DynamicObject roster = rosterMap.get(checkRoster.getLong("id"));
						ExtendedDataEntity entity = new ExtendedDataEntity(roster, i, i);
						dataEntityList.add(entity);
					}
					Map<String, List<ExtendedDataEntity>> extDataEntityMap = getExtendedDataEntitySet().getExtDataEntityMap();
					extDataEntityMap.put(this.getEntityKey(), dataEntityList);

					this.getOption().setVariableValue("rosterValidateResult", SerializationUtils.serializeToBase64(rosterValidateResult));
				} finally {
					// Always clears the roster context for this thread, whether validation
					// succeeds, returns early or throws.
					RosterContext.exit();
				}
				return;
			}
			// The org path uses no validation service: every built row goes on, and the result
			// simply wraps the whole list.
			if("lockorgroster".equals(operateKey) || "unlockorgroster".equals(operateKey)) {
				List<DynamicObject> rosters = getOrgBatchDys(operateKey, startDate, endDate, selectIds, calendar);
				if (WTCCollections.isEmpty(rosters)) {
					addErrorMessage(extendedDataEntity, RosterKDString.TIP_NO_DATA.loadKDString());
					return;
				}
				List<ExtendedDataEntity> dataEntityList = IntStream.range(0, rosters.size())
						.mapToObj(id -> new ExtendedDataEntity(rosters.get(id), id, id))
						.collect(Collectors.toList());

				Map<String, List<ExtendedDataEntity>> extDataEntityMap = getExtendedDataEntitySet().getExtDataEntityMap();
				extDataEntityMap.put(this.getEntityKey(), dataEntityList);
				this.getOption().setVariableValue("rosterValidateResult", SerializationUtils.serializeToBase64(new RosterValidateResult(rosters)));
			}
		}
	}

	/**
	 * Fills a new person roster. Date attributes are copied only when a plan row exists. For a
	 * missing plan-type row, that plan row is the same null slot, so only an actual-type row
	 * inherits them.
	 */
	private void genNewRosterDy(Date currDate, DynamicObject attFileBoDy, DynamicObject planRosterDy, String rosterType, DynamicObject rosterDy) {
				rosterDy.set("id", ID.genLongId());
				// The attendance-file reference is stored as the file's boid rather than its row
				// id.
				rosterDy.set("attfilebase",attFileBoDy.getLong("boid"));
				rosterDy.set("attperson",attFileBoDy.getLong("attperson.id"));
				rosterDy.set("rostertype",rosterType);
				rosterDy.set("rosterdate",currDate);
				rosterDy.set("plancomplete",false);
				rosterDy.set("rostersource", RosterSourceEnum.BATCHOP.getCode());
				if(planRosterDy != null){
					rosterDy.set("holiday",planRosterDy.getString("holiday"));
					rosterDy.set("datetype",WTCDynamicObjectUtils.getBaseDataId(planRosterDy,"datetype"));
					rosterDy.set("dateproperty",WTCDynamicObjectUtils.getBaseDataId(planRosterDy,"dateproperty"));
					rosterDy.set("orgindatetype",WTCDynamicObjectUtils.getBaseDataId(planRosterDy,"orgindatetype"));
					rosterDy.set("orgindateproperty",WTCDynamicObjectUtils.getBaseDataId(planRosterDy,"orgindateproperty"));
				}
	}

	/**
	 * Builds one org row per day and selected org. It creates a row only when locking and none
	 * exists, and otherwise copies any stored row with a new id.
	 */
	private List<DynamicObject> getOrgBatchDys(String operateKey, Date startDate, Date endDate, Set<Long> selectIds,
											   Calendar calendar) {
		// The capacity counts days only; the list grows past it when several orgs are selected.
		List<DynamicObject> rosters =  Lists.newArrayListWithCapacity(WTCDateUtils.daysBetween(startDate, endDate));
		Map<Long, Map<Date, DynamicObject>> orgRosterDyMap = RosterDataService.getInstance().queryOrgRosterData(selectIds, startDate, endDate);
		calendar.setTime(startDate);
		while (!calendar.getTime().after(endDate)) {
			Date currDate = calendar.getTime();
			for (Long adminOrgId : selectIds) {
				Map<Date, DynamicObject> orgDyMap = orgRosterDyMap.get(adminOrgId);
				// An org with no stored rows at all is treated like a missing day.
				DynamicObject dyFromDb = orgDyMap != null ? orgDyMap.get(currDate) : null;
				DynamicObject orgRosterDy = ORG_HELPER.generateEmptyDynamicObject();
				boolean isLock = "lockorgroster".equals(operateKey);
				if (dyFromDb == null && isLock) {
					orgRosterDy.set("rosterdate", currDate);
					orgRosterDy.set("adminorg", adminOrgId);
				} else if (dyFromDb != null) {
					HRDynamicObjectUtils.copy(dyFromDb, orgRosterDy);
					orgRosterDy.set("id", ID.genLongId());
				} else {
					continue;
				}
				orgRosterDy.set("islock", isLock);
				rosters.add(orgRosterDy);
			}
			calendar.add(Calendar.DAY_OF_YEAR, 1);
		}
		return rosters;
	}

	/**
	 * Reads the selected ids from the multi-select collection named by the target; an empty
	 * collection yields an empty set.
	 */
	private Set<Long> getSelectIds(String rosterTarget, DynamicObject entity) {
		Set<Long> set = Sets.newHashSetWithExpectedSize(16);
		DynamicObjectCollection collection = entity.getDynamicObjectCollection(rosterTarget);
		if (!collection.isEmpty()) {
			set = collection.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
		}
		return set;
	}
}

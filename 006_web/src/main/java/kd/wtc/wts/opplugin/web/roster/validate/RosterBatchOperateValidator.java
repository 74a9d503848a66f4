/*
 * Loads the rosters that a batch roster form selects and puts them in place of the entities the
 * operation will process. The form's date range, roster target ("person" or "org") and selection
 * choose the rows. Person selections become attendance-file ids before the query. The lock, unlock
 * and plan-complete flags are then set on the loaded rows in memory. Org rosters go straight into
 * the entity set. Person rosters first pass through RosterValidateService, and only its successes
 * remain. The serialized validation result is stored in the option variable "rosterValidateResult"
 * for later stages.
 */
package kd.wtc.wts.opplugin.web.roster.validate;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.util.attfilef7.AttFileF7Utils;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.log.RosterLogService;
import kd.wtc.wts.common.constants.roster.RosterKDString;
import kd.wtc.wts.common.enums.roster.RosterBatchOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterTypeEnum;
import kd.wtc.wts.common.model.roster.RosterValidateResult;

import org.apache.commons.lang3.ArrayUtils;

public class RosterBatchOperateValidator extends HRDataBaseValidator {
	@Override
	public void validate() {
		super.validate();
		String operateKey = this.getOperateKey();
		String rosterTarget = this.getOption().getVariableValue("rostertarget");
		ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
		// Runs only when there are entities, the key is a batch operation and every earlier check
		// has passed, so base-validation errors stop the roster query.
		if(!ArrayUtils.isEmpty(extendedDataEntities) &&
				RosterValidateService.getInstance().isBatchOperate(operateKey) &&
				validateContext.getValidateResults().isSuccess()){
			// Only the first entity is read; it is the batch form that holds the date range,
			// roster type and selection.
			ExtendedDataEntity extendedDataEntity = extendedDataEntities[0];
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			Date startDate = dataEntity.getDate("startdate");
			Date endDate = dataEntity.getDate("enddate");
			// Both ends are inclusive, so startdate equal to enddate selects a single day.
			QFilter dateQFilter = new QFilter("rosterdate", ">=", startDate)
					.and(new QFilter("rosterdate", "<=", endDate));
			QFilter rosterTypeQFilter = null;
			// A person target with any operation except plan-complete filters on the form's roster
			// type. Plan-complete takes only plan rosters not yet completed. An org target with
			// any other operation leaves this filter null.
			if(!RosterBatchOpTypeEnum.COMPLETE_PERSON_ROSTER.CODE.equals(operateKey) &&
					"person".equals(rosterTarget)){
				String rosterType = dataEntity.getString("rostertype");
				rosterTypeQFilter = new QFilter("rostertype", "=", rosterType);
			}else if(RosterBatchOpTypeEnum.COMPLETE_PERSON_ROSTER.CODE.equals(operateKey)){
				rosterTypeQFilter = new QFilter("rostertype", "=", RosterTypeEnum.PLAN.getValue());
				rosterTypeQFilter.and(new QFilter("plancomplete", "=", Boolean.FALSE));
			}

			Set<Long> selectIds = getSelectIds(rosterTarget,dataEntity);
			List<Long> attFileBoidByVid = new ArrayList<>(0);
			QFilter qFilter = null;
			if("person".equals(rosterTarget)){
				// The converted ids are kept because validateRosters uses them to find selected
				// files that had no roster in range.
				attFileBoidByVid = AttFileF7Utils.batchQueryAttFileBoidByVid(new ArrayList<>(selectIds));
				qFilter = new QFilter("attfilebase", "in", attFileBoidByVid);
			}else{
				qFilter = new QFilter("adminorg", "in", selectIds);
			}
			// Restricts the query to current-version rows, so historical versions are never locked
			// or completed.
			qFilter.and(WTCHisServiceHelper.isCurrentVersion(true));
			HRBaseServiceHelper serviceHelper = getRosterServiceHelper(rosterTarget);
			QFilter[] qFilters = {dateQFilter, rosterTypeQFilter, qFilter};
			DynamicObject[] rosters = serviceHelper.loadDynamicObjectArray(qFilters);
			if(ArrayUtils.isEmpty(rosters)){
				// The error goes on the form entity, because no roster entity exists yet to carry
				// it.
				addErrorMessage(extendedDataEntity, RosterKDString.TIP_NO_DATA.loadKDString());
				return;
			}
			// Flags are only changed on the loaded objects; they are not saved here.
			updateRosters(operateKey,rosters);
			// Org rosters skip per-roster validation; every loaded row, with its flag already
			// changed, replaces the entity list under this entity key.
			if("org".equals(rosterTarget)){
				List<ExtendedDataEntity> dataEntityList = IntStream.range(0, rosters.length)
						.mapToObj(id -> new ExtendedDataEntity(rosters[id], id, id))
						.collect(Collectors.toList());
				Map<String, List<ExtendedDataEntity>> extDataEntityMap = getExtendedDataEntitySet().getExtDataEntityMap();
				extDataEntityMap.put(this.getEntityKey(), dataEntityList);
				return;
			}
			validateRosters(rosters, startDate, endDate, attFileBoidByVid);
		}
	}

	/**
	 * Reads the multi-select collection named by the target, so "person" and "org" must match the
	 * form's field keys; an empty collection gives an empty set.
	 */
	private Set<Long> getSelectIds(String rosterTarget, DynamicObject entity) {
		Set<Long> set = Sets.newHashSetWithExpectedSize(16);
		DynamicObjectCollection collection = entity.getDynamicObjectCollection(rosterTarget);
		if (!collection.isEmpty()) {
			set = collection.stream().map(dy -> dy.getLong("fbasedataid_id")).collect(Collectors.toSet());
		}
		return set;
	}

	private HRBaseServiceHelper getRosterServiceHelper(String rosterTarget) {
		if("person".equals(rosterTarget)){
			return new HRBaseServiceHelper("wts_personroster");
		}
		return new HRBaseServiceHelper("wts_orgroster");
	}

	/**
	 * Lock keys set islock true, unlock keys set it false, and plan-complete sets plancomplete
	 * true; any other key leaves the rows as they are.
	 */
	private void updateRosters(String operateKey, DynamicObject[] rosters) {
		if(RosterBatchOpTypeEnum.LOCK.CODE.equals(operateKey) ||
				"lockorgroster".equals(operateKey)){
			Arrays.stream(rosters).forEach(dy -> dy.set("islock", Boolean.TRUE));
		}else if(RosterBatchOpTypeEnum.UNLOCK.CODE.equals(operateKey) ||
				"unlockorgroster".equals(operateKey)){
			Arrays.stream(rosters).forEach(dy -> dy.set("islock", Boolean.FALSE));
		}else if(RosterBatchOpTypeEnum.COMPLETE_PERSON_ROSTER.CODE.equals(operateKey)){
			Arrays.stream(rosters).forEach(dy -> dy.set("plancomplete", Boolean.TRUE));
		}
	}

	/**
	 * Validation runs on flattened copies, while the original rows, carrying the updated flags,
	 * become the entities that go on.
	 */
	private void validateRosters(DynamicObject[] rosters,Date startDate,Date endDate,List<Long> attFileBoidsByVid){
		List<DynamicObject> rosterList = Stream.of(rosters).map(roster -> {
            DynamicObject checkRoster = new DynamicObject(roster.getDynamicObjectType());
            HRDynamicObjectUtils.copy(roster, checkRoster);
            checkRoster.set("id", roster.get("id"));
			// Each base-data reference in the copy is replaced by its bare id.
			checkRoster.set("datetype", roster.getLong("datetype.id"));
			checkRoster.set("dateproperty", roster.getLong("dateproperty.id"));
			checkRoster.set("orgindatetype", roster.getLong("orgindatetype.id"));
			checkRoster.set("orgindateproperty", roster.getLong("orgindateproperty.id"));
			checkRoster.set("attfilebase", roster.getLong("attfilebase.id"));
			checkRoster.set("shift", roster.getLong("shift.id"));
            return checkRoster;
        }).collect(Collectors.toList());
		// The cell-complete operation type is passed whatever the batch key is.
		RosterValidateResult rosterValidateResult = RosterValidateService.getInstance().validateRosters(
				rosterList, startDate, endDate, RosterOpTypeEnum.CELL_ROSTER_COMPLETE_OP);

		List<Long> exeFileBoIds = Arrays.stream(rosters)
				.map(dy -> WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase"))
				.collect(Collectors.toList());
		// Example: selected files [1,2,3] with rosters loaded only for 1 and 3 leave [2], which is
		// logged as a file with no data.
		ArrayList<Long> unExeIds = new ArrayList<>(attFileBoidsByVid);
		unExeIds.removeAll(exeFileBoIds);
		RosterLogService.getInstance().addNoDataUnExeFileId2Result(rosterValidateResult, unExeIds);

		// Maps ids back to the loaded rows; Collectors.toMap throws if two rows share an id.
		Map<Long, DynamicObject> rosterMap = Stream.of(rosters).collect(Collectors.toMap(roster -> roster.getLong("id"), roster -> roster));
		List<ExtendedDataEntity> dataEntityList = new ArrayList<>(rosterValidateResult.getSuccessList().size());
		for (int i = 0; i < rosterValidateResult.getSuccessList().size(); i++) {
		    DynamicObject checkRoster = rosterValidateResult.getSuccessList().get(i);
            DynamicObject roster = rosterMap.get(checkRoster.getLong("id"));
            ExtendedDataEntity entity = new ExtendedDataEntity(roster, i, i);
			dataEntityList.add(entity);
		}
		Map<String, List<ExtendedDataEntity>> extDataEntityMap = getExtendedDataEntitySet().getExtDataEntityMap();
		extDataEntityMap.put(this.getEntityKey(), dataEntityList);

		validateContext.getOperateMetaMap();

		// The result is serialized to Base64 text so it can travel in the option's string
		// variables.
		this.getOption().setVariableValue("rosterValidateResult", SerializationUtils.serializeToBase64(rosterValidateResult));
	}
}

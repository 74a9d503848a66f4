/*
 * Turns imported roster-table rows into person roster objects and screens them. handleData parses
 * each row's JSON content, which maps date-column keys to shift numbers, and resolves all shift
 * numbers with one query. It then builds wts_personroster objects into the caller-supplied
 * rosterDys list. validateBusiness runs the import business checks over that list, attaches
 * failures to the matching data entities and removes the failed entries. The list is changed in
 * place, and handleData must run first because validateBusiness reads what it adds.
 */
package kd.wtc.wts.opplugin.web.roster.validate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wts.business.web.roster.RosterService;
import kd.wtc.wts.business.web.roster.RosterValidateService;
import kd.wtc.wts.business.web.roster.ShiftGroupService;
import kd.wtc.wts.common.enums.roster.RosterOpTypeEnum;
import kd.wtc.wts.common.enums.roster.RosterSourceEnum;
import kd.wtc.wts.common.model.roster.FailMsgVo;
import kd.wtc.wts.common.model.roster.log.RosterAddLogParam;

public class RosterTableImportValidator extends HRDataBaseValidator {

	private static final Log LOG = LogFactory.getLog(RosterTableImportValidator.class);
	/**
	 * Owned by the caller, which sees the appended and pruned result after validation.
	 */
	private List<DynamicObject> rosterDys;

	public RosterTableImportValidator(List<DynamicObject> rosterDys) {
		this.rosterDys = rosterDys;
	}

	@Override
	public void validate() {
		super.validate();
		LOG.info("RosterTableImportValidator.validate");
		handleData();
		validateBusiness();
	}

	private void validateBusiness() {
		if (WTCCollections.isEmpty(rosterDys)) {
			return;
		}
		RosterAddLogParam logParam = new RosterAddLogParam();
		// Checks are limited to the shift groups the current user administers and run as a batch
		// person-roster operation.
		logParam.shiftGrpIdSet = ShiftGroupService.getInstance().getAdminShiftGroupIds();
		logParam.operateType = RosterOpTypeEnum.BATCH_ROSTER_PERSON;
		List<FailMsgVo> failList = new ArrayList<>(
				RosterValidateService.getInstance().validateRosterDysForImport(logParam, rosterDys));
		// Failures are grouped by attendance file id so each data entity can find its own
		// messages.
		Map<Long, List<FailMsgVo>> failMsgMap = failList.stream()
				.collect(Collectors.groupingBy(FailMsgVo::getAttFileBaseBoId));

		for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
			DynamicObject attFileBaseDy = extendedDataEntity.getDataEntity().getDynamicObject("attfilebase");
			String rosterType = extendedDataEntity.getDataEntity().getString("rostertype");
			long fileId = attFileBaseDy.getLong("id");
			List<FailMsgVo> failMsgVos = failMsgMap.get(fileId);
			if (WTCCollections.isNotEmpty(failMsgVos)) {
				// Keeps only failures for this row's roster type, so a failure under one type does
				// not flag the same file's row of another type.
				failMsgVos = failMsgVos.stream().filter(msg -> HRStringUtils.equals(rosterType, msg.getRosterType()))
						.collect(Collectors.toList());
			}
			if (WTCCollections.isNotEmpty(failMsgVos)) {
				// Each line reads as the roster date, a colon, then the failure text, with one
				// failure per line.
				String failMsgs = failMsgVos.stream()
						.map(msg -> String.format("%s:%s", msg.getRosterDate(), msg.getFailMsg()))
						.collect(Collectors.joining("\n"));
				addErrorMessage(extendedDataEntity, failMsgs);
			}
		}
		// Key is file id, underscore, roster type; every roster for a failing pair is dropped, not
		// only the failing dates.
		Set<String> failFileRosterTypeKeys = failList.stream()
				.map(msg -> msg.getAttFileBaseBoId() + "_" + msg.getRosterType()).collect(Collectors.toSet());
		rosterDys.removeIf(dy -> failFileRosterTypeKeys.contains(
				WTCDynamicObjectUtils.getBaseDataId(dy, "attfilebase") + "_" + dy.getString("rostertype")));
	}

	private void handleData() {
		// Upper bound on how many roster days one row may produce.
		int importMaxDate = RosterService.getInstance().getImportMaxDate();
		Set<String> shiftNumbers = new HashSet<>(10);
		List<Tuple<ExtendedDataEntity, Map<String, String>>> needDataList = Lists
				.newArrayListWithCapacity(this.getDataEntities().length);
		for (ExtendedDataEntity extDataEntity : this.getDataEntities()) {
			DynamicObject dataEntity = extDataEntity.getDataEntity();
			String content = dataEntity.getString("content");
			// Rows with empty content are skipped silently, adding no rosters and no error.
			if (HRStringUtils.isEmpty(content)) {
				continue;
			}
			Map<String, String> rosterDataMap = SerializationUtils.fromJsonString(content, Map.class);
			shiftNumbers.addAll(rosterDataMap.values());
			needDataList.add(Tuple.of(extDataEntity, rosterDataMap));
		}
		LOG.info("importTable.handleData.shiftNumber:{}", shiftNumbers);
		HRBaseServiceHelper shiftHelper = new HRBaseServiceHelper("wtbd_shift");
		// Only current versions are fetched, ordered by creation time.
		DynamicObject[] shiftDys = shiftHelper.query("id,number,boid,bsed,bsled,firstbsed",
				new QFilter[] { WTCHisServiceHelper.isCurrentVersion(true), new QFilter("number", "in", shiftNumbers) },
				"createtime");
		// If several current shifts share a number, the one appearing later in that ordering wins.
		Map<String, DynamicObject> shiftDyMap = Arrays.stream(shiftDys)
				.collect(Collectors.toMap(dy -> dy.getString("number"), Function.identity(), (o1, o2) -> o2));
		for (Tuple<ExtendedDataEntity, Map<String, String>> tuple : needDataList) {
			DynamicObject dataEntity = tuple.getKey().getDataEntity();
			Map<String, String> rosterDateShiftMap = tuple.getValue();
			List<DynamicObject> dyList = Lists.newArrayListWithCapacity(rosterDateShiftMap.size());

			DynamicObject attFileBaseDy = dataEntity.getDynamicObject("attfilebase");
			String rosterType = dataEntity.getString("rostertype");
			List<String> failMsgs = new ArrayList<>(0);
			for (Map.Entry<String, String> entry : rosterDateShiftMap.entrySet()) {
				// The date is read from the key's characters after the first ten as yyyyMMdd; a
				// key shorter than ten characters makes substring throw.
				Date rosterDate = WTCDateUtils.str2Date(entry.getKey().substring(10), "yyyyMMdd");
				if (rosterDate == null) {
					failMsgs.add(String.format("%s column's key is exception, please download the import template again.",
							entry.getKey()));
					// The first bad column stops the row, so at most one message is recorded per
					// row.
					break;
				}
				DynamicObject shiftDy = shiftDyMap.get(entry.getValue());
				// An unknown shift number also stops processing of the row at that column.
				if (shiftDy == null) {
					failMsgs.add(String.format(
							ResManager.loadKDString("%1$s:编码%2$s未找到相应的班次。", "RosterTableImportValidator_0",
									"wtc-wts-opplugin", new Object[0]),
							WTCDateUtils.date2Str(rosterDate, "yyyy-MM-dd"), entry.getValue()));
					break;
				}
				DynamicObject rosterDy = BusinessDataServiceHelper.newDynamicObject("wts_personroster");
				rosterDy.set("attfilebase", attFileBaseDy);
				rosterDy.set("attperson", attFileBaseDy.getDynamicObject("person"));
				rosterDy.set("rostertype", rosterType);
				rosterDy.set("rosterdate", rosterDate);
				rosterDy.set("shift", shiftDy);
				rosterDy.set("rostersource", RosterSourceEnum.TABLE_IMPORT.getCode());
				dyList.add(rosterDy);
			}
			// Counts only the rosters built before any break. With a limit of 31 and 40 valid
			// columns, the row gets the limit error alone, even if failMsgs is also non-empty.
			if (dyList.size() > importMaxDate) {
				this.addErrorMessage(tuple.getKey(), ResManager.loadKDString("同一人员一次性最大导入排班天数不得超过%s天。",
						"RosterKDString_59", "wtc-wts-common", importMaxDate));
			} else if (failMsgs.isEmpty()) {
				// Only rows with no errors contribute rosters to the shared list.
				this.rosterDys.addAll(dyList);
			} else {
				this.addErrorMessage(tuple.getKey(), String.join("\n", failMsgs));
			}
		}

	}
}

/*
 * Builds the date picker model for roster screens. It holds the caller's start and end dates plus
 * five preset ranges: last week, this week, next week, yesterday and today. The service is a
 * single bean taken from the application context and reached through getInstance.
 */
package kd.wtc.wts.business.web.roster;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.enums.DatePickerEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerStepVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class RosterControlService {
    /**
     * Resolved once, when the class is initialised, so every getInstance call returns this same
     * bean rather than a new object.
     */
    private static final RosterControlService INSTANCE = WTCAppContextHelper.getBean(RosterControlService.class);

    public static RosterControlService getInstance() {
        return INSTANCE;
    }

    public DatePickerModel setDatePickerModel(Date startDate, Date endDate) {
        DatePickerModel datePickerModel = new DatePickerModel();
        // Null dates are skipped, so the list holds zero, one or two dates; with only an end date
        // given, that date lands at index 0.
        List<Date> dateValue = Lists.newArrayListWithExpectedSize(2);
        if (startDate != null) {
            dateValue.add(startDate);
        }
        if (endDate != null) {
            dateValue.add(endDate);
        }
        datePickerModel.setDateValue(dateValue);
        List<DatePickerStepVo> shortcuts = Lists.newArrayListWithExpectedSize(16);
        // Each shortcut pairs the enum's description and index with a begin-to-end date pair that
        // is computed when this method runs, not cached.
        shortcuts.add(new DatePickerStepVo(DatePickerEnum.LASTWEEK.getDescription(), Lists.newArrayList(WTCDateUtils.getBeginDayOfLastWeek(), WTCDateUtils.getEndDayOfLastWeek()), DatePickerEnum.LASTWEEK.getIndex()));
        shortcuts.add(new DatePickerStepVo(DatePickerEnum.CURWEEK.getDescription(), Lists.newArrayList(WTCDateUtils.getBeginDayOfWeek(), WTCDateUtils.getEndDayOfWeek()), DatePickerEnum.CURWEEK.getIndex()));
        shortcuts.add(new DatePickerStepVo(DatePickerEnum.NEXTWEEK.getDescription(), Lists.newArrayList(WTCDateUtils.getBeginDayOfNextWeek(), WTCDateUtils.getEndDayOfNextWeek()), DatePickerEnum.NEXTWEEK.getIndex()));
        shortcuts.add(new DatePickerStepVo(DatePickerEnum.YESTERDAY.getDescription(), Lists.newArrayList(WTCDateUtils.getBeginDayOfYesterday(), WTCDateUtils.getEndDayOfYesterday()), DatePickerEnum.YESTERDAY.getIndex()));
        shortcuts.add(new DatePickerStepVo(DatePickerEnum.TODAY.getDescription(), Lists.newArrayList(WTCDateUtils.getDayBegin(), WTCDateUtils.getDayEnd()), DatePickerEnum.TODAY.getIndex()));
        datePickerModel.setShortcuts(shortcuts);
        datePickerModel.setEvent("init");

        return datePickerModel;
    }

}

/*
 * Checks the date picker custom control on wts_syncplanroster: the init payload with its
 * shortcuts, then how dateChange sets startdate and enddate and how dateEmpty clears them.
 */
package kd.wtc.wts.formplugin.web.roster;

import static kd.wtc.wts.test.WtsTestData.*;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.mvc.FormHost;
import kd.bos.mvc.form.FormView;
import kd.wtc.wtbs.common.enums.DatePickerEnum;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerModel;
import kd.wtc.wtbs.common.model.customcontrol.DatePickerStepVo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

/** J15: RosterDatePickerPlugin on a roster tool form (wts_syncplanroster). */
class RosterToolDatePickerTest {

    @Test
    void j15DatePicker() {
        reset();
        FormView form = FormHost.open("wts_syncplanroster");
        // The plugin stores the control's payload as custom data, read back here as a
        // DatePickerModel.
        DatePickerModel picker = (DatePickerModel) form.getCustomData("datecustomcontrolap");
        assertEquals("init", picker.getEvent());
        // toMap throws on a duplicate shortcut text; the next assertion requires each text to
        // match a DatePickerEnum description with the same index, and five shortcuts in all.
        Map<String, Integer> shortcuts = picker.getShortcuts().stream()
                .collect(Collectors.toMap(DatePickerStepVo::getText, DatePickerStepVo::getIndex));
        assertEquals(Arrays.stream(DatePickerEnum.values()).filter(e -> shortcuts.containsKey(e.getDescription()))
                .collect(Collectors.toMap(DatePickerEnum::getDescription, DatePickerEnum::getIndex)), shortcuts);
        assertEquals(5, shortcuts.size());
        DatePickerStepVo today = picker.getShortcuts().stream()
                .filter(s -> s.getText().equals(DatePickerEnum.TODAY.getDescription())).findFirst().orElseThrow();
        // The first value of the today shortcut must convert to the current date.
        assertEquals(LocalDate.now(), WTCDateUtils.toLocalDate(today.getValue().get(0)));

        // dateChange args are a JSON array holding the start date, then the end date.
        form.customEvent("datecustomcontrolap", "dateChange", "[\"2026-11-02\",\"2026-11-08\"]");
        assertEquals(date("2026-11-02"), form.getModel().getValue("startdate"));
        assertEquals(date("2026-11-08"), form.getModel().getValue("enddate"));
        // dateEmpty with empty args leaves both fields null.
        form.customEvent("datecustomcontrolap", "dateEmpty", "");
        assertNull(form.getModel().getValue("startdate"));
        assertNull(form.getModel().getValue("enddate"));
    }
}

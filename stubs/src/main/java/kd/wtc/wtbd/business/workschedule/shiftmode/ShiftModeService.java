// Stand-in for Kingdee Cosmic kd.wtc.wtbd.business.workschedule.shiftmode.ShiftModeService, written from the project's callers.
package kd.wtc.wtbd.business.workschedule.shiftmode;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeCell;
import kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable;

/**
 * Checks of a shift-mode cycle: a cell's shift overlaps the next day's when it ends (seconds from its own
 * day's start) after the next cell's shift starts (seconds from the next day's start, plus one day).
 * The cycle wraps: the last cell is followed by cell 0.
 */
public class ShiftModeService {

    private static final int DAY_SECONDS = 86400;

    public static ShiftModeService getInstance() {
        return WTCAppContextHelper.getBean(ShiftModeService.class);
    }

    /** Marks each cell whose shift runs into the next cell's shift; cycleLength is the number of cells of a cycle. */
    public void setCellsOverLap(Collection<ShiftModeCell> cells, int cycleLength) {
        Map<Integer, ShiftModeCell> byIndex = index(cells);
        for (ShiftModeCell cell : cells) {
            cell.setOverLap(overlapsNext(cell, byIndex, cycleLength));
        }
    }

    /** Whether some cell of the table's cycle overlaps the next one. */
    public boolean validateShiftCross(ShiftModeTable table) {
        Map<Integer, ShiftModeCell> byIndex = index(table.getCells());
        int cycleLength = table.getEndindex() + 1;
        return table.getCells().stream().anyMatch(cell -> overlapsNext(cell, byIndex, cycleLength));
    }

    private static Map<Integer, ShiftModeCell> index(Collection<ShiftModeCell> cells) {
        Map<Integer, ShiftModeCell> byIndex = new HashMap<>();
        cells.forEach(cell -> byIndex.put(cell.getIndex(), cell));
        return byIndex;
    }

    private static boolean overlapsNext(ShiftModeCell cell, Map<Integer, ShiftModeCell> byIndex, int cycleLength) {
        if (cycleLength <= 0 || hasNoPeriod(cell)) {
            return false;
        }
        ShiftModeCell next = byIndex.get((cell.getIndex() + 1) % cycleLength);
        if (next == null || hasNoPeriod(next)) {
            return false;
        }
        return cell.getEndTimeSecondsOfDay() > next.getStartTimeSecondsOfDay() + DAY_SECONDS;
    }

    private static boolean hasNoPeriod(ShiftModeCell cell) {
        return cell.isOff() && cell.isOffNoPlan();
    }
}

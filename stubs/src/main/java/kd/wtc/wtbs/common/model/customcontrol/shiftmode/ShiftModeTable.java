// Stand-in for Kingdee Cosmic kd.wtc.wtbs.common.model.customcontrol.shiftmode.ShiftModeTable, written from the project's callers.
package kd.wtc.wtbs.common.model.customcontrol.shiftmode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The shift-mode grid of a cycle: editable index range, rows of 7, mode ("d" by day / "w" by week), filled cells. */
public class ShiftModeTable implements Serializable {

    private static final long serialVersionUID = 1L;

    private int startindex;
    private int endindex;
    private int rows;
    private String mode;
    private Set<ShiftModeCell> cells = new LinkedHashSet<>();
    private List<Integer> selectedCells = new ArrayList<>();

    public int getStartindex() {
        return startindex;
    }

    public void setStartindex(int startindex) {
        this.startindex = startindex;
    }

    public int getEndindex() {
        return endindex;
    }

    public void setEndindex(int endindex) {
        this.endindex = endindex;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public Set<ShiftModeCell> getCells() {
        return cells;
    }

    public void setCells(Set<ShiftModeCell> cells) {
        this.cells = cells == null ? new LinkedHashSet<>() : new LinkedHashSet<>(cells);
    }

    public List<Integer> getSelectedCells() {
        return selectedCells;
    }

    public void setSelectedCells(List<Integer> selectedCells) {
        this.selectedCells = selectedCells == null ? new ArrayList<>() : new ArrayList<>(selectedCells);
    }

    /** Puts the cells in, replacing the cells at the same indexes. */
    public void addCells(Collection<ShiftModeCell> newCells) {
        cells.removeAll(newCells);
        cells.addAll(newCells);
    }

    public void removeCells(Collection<ShiftModeCell> oldCells) {
        cells.removeAll(new HashSet<>(oldCells));
    }

    public void removeCellByIndex(Collection<Integer> indexes) {
        Set<Integer> indexSet = new HashSet<>(indexes);
        cells.removeIf(cell -> indexSet.contains(cell.getIndex()));
    }
}

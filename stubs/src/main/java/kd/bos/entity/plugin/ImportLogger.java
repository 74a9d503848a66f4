// Stand-in for Kingdee Cosmic kd.bos.entity.plugin.ImportLogger, written from the project's callers.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Row errors of an import, by row number; the last row number read. */
public class ImportLogger {
    private final Map<Integer, List<ImportLog>> logCache = new TreeMap<>();
    private int lastRowIndex;

    public static class ImportLog {
        private final String message;

        public ImportLog(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    public int getLastRowIndex() {
        return lastRowIndex;
    }

    public void setLastRowIndex(int lastRowIndex) {
        this.lastRowIndex = lastRowIndex;
    }

    public Map<Integer, List<ImportLog>> getLogCache() {
        return logCache;
    }

    public void log(String sheetName, int rowIndex, String message) {
        logCache.computeIfAbsent(rowIndex, k -> new ArrayList<>()).add(new ImportLog(message));
    }

    /** The same message for each row from startRow to endRow. */
    public void writeRowLog(String sheetName, int startRow, int endRow, String message) {
        for (int row = startRow; row <= endRow; row++) {
            log(sheetName, row, message);
        }
    }

    public boolean hasError(int rowIndex) {
        return logCache.containsKey(rowIndex);
    }
}

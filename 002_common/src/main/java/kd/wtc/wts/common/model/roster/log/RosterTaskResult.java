/*
 * Collects the outcome of a roster task as lists of attendance-file ids and of person ids, each
 * split into all processed, failed and not executed. Results of several tasks are folded into one
 * with mergeTaskResult. distinct then cleans the person lists. File-id lists are appended to but
 * never deduplicated here.
 */
package kd.wtc.wts.common.model.roster.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class RosterTaskResult implements Serializable {
    private static final long serialVersionUID = 5200890312018931604L;
    private List<Long> allAttFileBoIds;
    private List<Long> failFileBoIds;
    /**
     * Initialized at declaration so that the four-argument constructor, which does not touch them,
     * still leaves both not-executed lists empty and non-null.
     */
    private List<Long> unExeFileBoIds = new ArrayList<>();
    private List<Long> allPersonIds;
    private List<Long> failPersonIds;
    private List<Long> unExePersonIds = new ArrayList<>();

    public RosterTaskResult() {
        allAttFileBoIds = new ArrayList<>();
        failFileBoIds = new ArrayList<>();
        allPersonIds = new ArrayList<>();
        failPersonIds = new ArrayList<>();
        unExeFileBoIds = new ArrayList<>();
        unExePersonIds = new ArrayList<>();
    }

    /**
     * Stores the given lists as they are. mergeTaskResult later appends to the three file-id lists
     * and the person lists in place, so these must be mutable and non-null, or the merge throws.
     */
    public RosterTaskResult(List<Long> allAttFileBoIds, List<Long> failFileBoIds, List<Long> allPersonIds, List<Long> failPersonIds) {
        this.allAttFileBoIds = allAttFileBoIds;
        this.failFileBoIds = failFileBoIds;
        this.allPersonIds = allPersonIds;
        this.failPersonIds = failPersonIds;
    }

    public List<Long> getAllAttFileBoIds() {
        return allAttFileBoIds;
    }

    public void setAllAttFileBoIds(List<Long> allAttFileBoIds) {
        this.allAttFileBoIds = allAttFileBoIds;
    }

    public List<Long> getFailFileBoIds() {
        return failFileBoIds;
    }

    public void setFailFileBoIds(List<Long> failFileBoIds) {
        this.failFileBoIds = failFileBoIds;
    }

    public List<Long> getAllPersonIds() {
        return allPersonIds;
    }

    public void setAllPersonIds(List<Long> allPersonIds) {
        this.allPersonIds = allPersonIds;
    }

    public List<Long> getFailPersonIds() {
        return failPersonIds;
    }

    public void setFailPersonIds(List<Long> failPersonIds) {
        this.failPersonIds = failPersonIds;
    }

    public List<Long> getUnExeFileBoIds() {
        return unExeFileBoIds;
    }

    public void setUnExeFileBoIds(List<Long> unExeFileBoIds) {
        this.unExeFileBoIds = unExeFileBoIds;
    }

    public List<Long> getUnExePersonIds() {
        return unExePersonIds;
    }

    public void setUnExePersonIds(List<Long> unExePersonIds) {
        this.unExePersonIds = unExePersonIds;
    }

    /**
     * Appends all six lists of the other result to this one, then rebuilds the three person lists
     * with duplicates removed, keeping first-occurrence order. For example, allPersonIds [1, 2]
     * merged with [2, 3] becomes [1, 2, 3], while file-id lists keep repeats. The argument is only
     * read, never changed.
     */
    public void mergeTaskResult(RosterTaskResult rosterTaskResult) {
        this.allAttFileBoIds.addAll(rosterTaskResult.allAttFileBoIds);
        this.failFileBoIds.addAll(rosterTaskResult.failFileBoIds);
        this.allPersonIds.addAll(rosterTaskResult.allPersonIds);
        this.failPersonIds.addAll(rosterTaskResult.failPersonIds);
        this.unExeFileBoIds.addAll(rosterTaskResult.unExeFileBoIds);
        this.unExePersonIds.addAll(rosterTaskResult.unExePersonIds);
        this.allPersonIds = allPersonIds.stream().distinct().collect(Collectors.toList());
        this.failPersonIds = failPersonIds.stream().distinct().collect(Collectors.toList());
        this.unExePersonIds = unExePersonIds.stream().distinct().collect(Collectors.toList());
    }

    /**
     * Rebuilds each person list without zero ids and without duplicates, in first-occurrence
     * order. For example, [0, 5, 5, 7] becomes [5, 7]. A null element would throw when unboxed for
     * the comparison with 0L. File-id lists are left as they are.
     */
    public void distinct() {
        allPersonIds = allPersonIds.stream().filter(x -> 0L != x).distinct().collect(Collectors.toList());
        failPersonIds = failPersonIds.stream().filter(x -> 0L != x).distinct().collect(Collectors.toList());
        unExePersonIds = unExePersonIds.stream().filter(x -> 0L != x).distinct().collect(Collectors.toList());
    }
}

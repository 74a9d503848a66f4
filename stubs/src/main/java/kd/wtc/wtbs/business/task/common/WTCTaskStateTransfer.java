// Stand-in for Kingdee Cosmic kd.wtc.wtbs.business.task.common.WTCTaskStateTransfer, written from the project's callers.
package kd.wtc.wtbs.business.task.common;

import kd.wtc.wtbs.business.task.repository.WTCTaskRepository;

/** Moves main tasks and sub-tasks of a category to a status (on their rows). */
public final class WTCTaskStateTransfer {
    private WTCTaskStateTransfer() {
    }

    public static void transferToSpecialState(Long taskId, WTCTaskStatus status, String category) {
        WTCTaskRepository.of(category).updateTaskStatus(taskId, status);
    }

    public static void transferToSpecialStateSub(long subTaskId, long mainTaskId, WTCSubTaskStatus status, String category) {
        WTCTaskRepository.of(category).updateSubTaskStatus(subTaskId, status);
    }
}

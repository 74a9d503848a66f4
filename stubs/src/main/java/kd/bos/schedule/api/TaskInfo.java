// Stand-in for Kingdee Cosmic kd.bos.schedule.api.TaskInfo, written from the project's callers.
package kd.bos.schedule.api;

import java.io.Serializable;

/** State of a background task as a caller sees it; `data` is the JSON the main-task callback returned. */
public class TaskInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String status;
    private int progress;
    private String data;
    private boolean taskEnd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public boolean isTaskEnd() {
        return taskEnd;
    }

    public void setTaskEnd(boolean taskEnd) {
        this.taskEnd = taskEnd;
    }
}

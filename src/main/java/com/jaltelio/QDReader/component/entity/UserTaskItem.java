/*
 * Plain bean for one task entry, with private fields exposed through matching getters and setters
 * and no parsing or validation.
 */
package com.jaltelio.QDReader.component.entity;

public class UserTaskItem {
    private int MajorTaskId;
    private int TaskId;
    private String TaskName;
    private String RewardContent;
    /**
     * Raw int with no constants or range checks defined in this class; any value passed to
     * setStatus is stored.
     */
    private int Status;
    public int getMajorTaskId() {
        return MajorTaskId;
    }

    public void setMajorTaskId(int majorTaskId) {
        MajorTaskId = majorTaskId;
    }

    public int getTaskId() {
        return TaskId;
    }

    public void setTaskId(int taskId) {
        TaskId = taskId;
    }

    public String getTaskName() {
        return TaskName;
    }

    public void setTaskName(String taskName) {
        TaskName = taskName;
    }

    public String getRewardContent() {
        return RewardContent;
    }

    public void setRewardContent(String rewardContent) {
        RewardContent = rewardContent;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

}

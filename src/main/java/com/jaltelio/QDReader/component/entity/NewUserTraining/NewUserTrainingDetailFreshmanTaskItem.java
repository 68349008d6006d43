/*
 * Builds one new-user task entry from a JSON object and keeps the caller's position as the index.
 * The id, token, title, subtitle, award, reading flag, target, icon URL and state all come from
 * that object, and setStatus lets callers change the state later.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import org.json.JSONObject;

public class NewUserTrainingDetailFreshmanTaskItem extends NewUserTrainingDetailBaseItem {

    /**
     * This initial value is always overwritten by the constructor, because both branches assign
     * status.
     */
    private int status = STATUS_UNAVAILABLE;
    private boolean isReadingTimeTask = false;
    private int target = 0;
    private long id;
    private String token;
    private String iconUrl;

    public NewUserTrainingDetailFreshmanTaskItem(JSONObject jsonObject, int index) {
        type = TYPE_FRESHMAN_TASK;
        this.index = index;

        if (null == jsonObject) {
            id = 0;
            token = "";
            title = "";
            subTitle = "";
            award = "";
            isReadingTimeTask = false;
            // With no JSON the target is Integer.MAX_VALUE, so a progress check against it cannot
            // be met.
            target = Integer.MAX_VALUE;
            status = STATUS_UNDONE;
            iconUrl = "";
        } else {
            id = jsonObject.optLong("TaskId", 0);
            token = jsonObject.optString("Token", "");
            title = jsonObject.optString("Title", "");
            subTitle = jsonObject.optString("SubTitle", "");
            award = jsonObject.optString("Award", "");

            final int readTaskFlag = jsonObject.optInt("ReadingTask", 0);
            // Only a flag of exactly 1 marks a reading-time task, so 0, 2 or a missing key all
            // give false.
            isReadingTimeTask = readTaskFlag == 1;

            // A missing Target key defaults to 5, unlike the null-JSON case above.
            target = jsonObject.optInt("Target", 5);

            iconUrl = jsonObject.optString("ImageUrl", "");

            final int state = jsonObject.optInt("Status", 0);
            if (state == 2) {
                status = STATUS_UNAVAILABLE;
            } else if (state == 1) {
                status = STATUS_AVAILABLE;
            } else {
                status = STATUS_UNDONE;
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isReadingTask() {
        return isReadingTimeTask;
    }

    public int getTarget() {
        return target;
    }

    public long getTaskId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}

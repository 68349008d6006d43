/*
 * Builds the daily reading-time entry. It holds one ReadingTaskItem per element of a JSON array.
 * Callers address the tasks by position through the AtIndex accessors, which read the target,
 * award, token, id and claimed state, and through setStatusAtIndex, which updates a task's state
 * after a claim. Out-of-range positions give sentinel values and never throw.
 */
package com.jaltelio.QDReader.component.entity.NewUserTraining;

import com.jaltelio.QDReader.component.ResourceIds;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewUserTrainingDetailDailyReadingTaskItem extends NewUserTrainingDetailBaseItem {

    /**
     * This stays null when the constructor gets a null or empty array, and getTaskCount then
     * reports 0.
     */
    private ArrayList<ReadingTaskItem> data;

    public NewUserTrainingDetailDailyReadingTaskItem(JSONArray jsonArray) {
        type = TYPE_DAILY_TASK_READINGTIME;
        title = getString(ResourceIds.StringIds.dushudeqidianbi);

        if (null != jsonArray && jsonArray.length() > 0) {
            if (null == data) {
                data = new ArrayList<>();
            } else {
                data.clear();
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not a JSON object gives null from optJSONObject, and the task
                // item then takes its all-default values.
                data.add(new ReadingTaskItem(jsonArray.optJSONObject(i)));
            }
        }
    }

    public int getTaskCount() {
        return null == data ? 0 : data.size();
    }

    /**
     * Each AtIndex accessor checks 0 <= index < count before it touches data. With 3 tasks, index
     * 3 or -1 returns the sentinel: -1 here, "" for strings, false for the received check.
     */
    public int getTargetAtIndex(int index) {
        return index > -1 && index < getTaskCount() ? data.get(index).mTarget : -1;
    }

    public String getAwardAtIndex(int index) {
        return index > -1 && index < getTaskCount() ? data.get(index).mAward : "";
    }

    public boolean isAwardReceivedAtIndex(int index) {
        // A task counts as received only when its state is STATUS_UNAVAILABLE, which comes from
        // server Status 2 or from a later setStatusAtIndex call.
        return index > -1 && index < getTaskCount() ? data.get(index).mStatus == STATUS_UNAVAILABLE : false;
    }

    public long getTaskidAtIndex(int index) {
        return index > -1 && index < getTaskCount() ? data.get(index).mId : -1;
    }

    public String getTokenAtIndex(int index) {
        return index > -1 && index < getTaskCount() ? data.get(index).mToken : "";
    }

    /**
     * An out-of-range index is ignored silently, and the status value is stored without checking.
     */
    public void setStatusAtIndex(int index, int status) {
        if (index > -1 && index < getTaskCount()) {
            data.get(index).mStatus = status;
        }
    }

    private class ReadingTaskItem {
        long mId;
        String mToken;
        int mTarget;
        String mAward;
        int mStatus;

        ReadingTaskItem(JSONObject jsonObject) {
            if (null != jsonObject) {
                mId = jsonObject.optLong("TaskId", 0);
                mToken = jsonObject.optString("Token", "");
                mTarget = jsonObject.optInt("Target", 0);
                mAward = jsonObject.optString("Award", "");

                // For example, Status 2 maps to UNAVAILABLE and Status 1 maps to AVAILABLE, while
                // 0 or any unknown code maps to UNDONE.
                final int status = jsonObject.optInt("Status", 0);
                if (status == 2) {
                    mStatus = STATUS_UNAVAILABLE;
                } else if (status == 1) {
                    mStatus = STATUS_AVAILABLE;
                } else {
                    mStatus = STATUS_UNDONE;
                }

            } else {
                mId = 0;
                mToken = "";
                mTarget = 0;
                mAward = "";
                mStatus = STATUS_UNDONE;
            }
        }
    }
}

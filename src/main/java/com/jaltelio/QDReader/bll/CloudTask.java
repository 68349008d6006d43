/*
 * Pairs a NotifyConditionChecker with a Context so one configured notification entry can be tested
 * and fired: canRun and getActionName defer to the checker, and run hands the checker's task to
 * DailyTaskAlarmHelper.
 */
package com.jaltelio.QDReader.bll;

import android.content.Context;

import com.jaltelio.QDReader.bll.helper.DailyTaskAlarmHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public class CloudTask {
    private Context context;
    private NotifyConditionChecker task;

    public boolean canRun() {
        if (task != null) {
            return task.shouldNotify();
        }
        return false;
    }

    public void setTask(NotifyConditionChecker task) {
        this.task = task;
    }

    /**
     * Only the context is kept, and a null context leaves the earlier one in place.
     */
    public CloudTask withContext(Context context, JSONObject jSONObject, int i) {
        if (context != null) {
            this.context = context;
        }
        return this;
    }

    public void run() {
        Logger.e(getActionName() + "任务执行了");
        if (this.context != null && this.task != null) {
            DailyTaskAlarmHelper.getInstance().showNotification(this.context, this.task.getTask());
        }
    }

    public String getActionName() {
        return this.task != null ? this.task.getActionName() : "";
    }
}

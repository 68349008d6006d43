/*
 * Holds the CloudTasks built from the cloud config's local-notify entries and dispatches alarm
 * actions to them. The load-from-config action cancels the old tasks' alarms and rebuilds the
 * list. Afterwards, when tasks exist, any non-empty action goes to a TaskRunnable on
 * ThreadPool.getInstance(1), which runs the first matching task that may notify.
 */
package com.jaltelio.QDReader.bll;

import android.app.AlarmManager;
import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.bll.helper.DailyTaskAlarmHelper;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.util.ArrayList;

import org.json.JSONArray;

public class TaskManager {
    private static TaskManager instance;
    private ArrayList<CloudTask> tasks;

    /**
     * Created lazily on the first call; later calls return the same manager.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public void handleAction(Context context, String action) {
        int i = 0;
        if (!TextUtils.isEmpty(action)) {
            if ("com.jaltelio.QDReader.TaskSystem.LOAD_TASK_FORM_CLOUDCONFIG".equals(action)) {
                if (this.tasks == null) {
                    this.tasks = new ArrayList<>();
                }
                // Alarms are cancelled by each old task's action name, so this must happen before
                // clear() drops those names.
                for (int index = 0; index < this.tasks.size(); index++) {
                    DailyTaskAlarmHelper.getInstance().cancelAlarm(context, (AlarmManager) context.getSystemService("alarm"), this.tasks.get(index).getActionName());
                }
                this.tasks.clear();
                JSONArray localNotifyV2 = CloudConfig.getInstance().getLocalNotifyV2();
                if (localNotifyV2 != null) {
                    while (i < localNotifyV2.length()) {
                        CloudTask cloudTask = new CloudTask();
                        NotifyConditionChecker notifyConditionChecker = new NotifyConditionChecker();
                        // Each checker is given the whole raw config together with the index i of
                        // its entry in the array.
                        notifyConditionChecker.loadConfig(context, CloudConfig.getInstance().getRawConfig(), i);
                        cloudTask.withContext(context, CloudConfig.getInstance().getRawConfig(), i).setTask(notifyConditionChecker);
                        this.tasks.add(cloudTask);
                        i++;
                    }
                }
            }
            Logger.e("taskList.size()", String.valueOf(this.tasks != null ? this.tasks.size() : 0));
            // For any other action the list from the last load is reused; before any load it is
            // null and nothing runs.
            if (this.tasks != null && this.tasks.size() > 0) {
                ThreadPool.getInstance(1).submit(new TaskManager.TaskRunnable(action, this.tasks));
            }
        }
    }

    private class TaskRunnable implements Runnable {
        private String action;
        private ArrayList<CloudTask> tasks;

        public TaskRunnable(String action, ArrayList<CloudTask> tasks) {
            this.action = action;
            this.tasks = tasks;
            Logger.e("this.action in Run", this.action);
        }

        @Override
        public void run() {
            for (int i = 0; i < this.tasks.size(); i++) {
                this.tasks.get(i).getActionName();
                this.tasks.get(i).canRun();
                // Matching uses the action name and canRun together; after one task runs the loop
                // stops, so later matches are ignored.
                if (this.action.equals(this.tasks.get(i).getActionName()) && this.tasks.get(i).canRun()) {
                    this.tasks.get(i).run();
                    return;
                }
            }
        }
    }
}

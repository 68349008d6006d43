/*
 * Wraps the new-user training endpoints: status, limited-free end time, the gift, freshman and
 * daily task rewards, and the task list. Each reply is handled by an anonymous JsonCallback with
 * the same rules. Result 0 with a Data object is success, -2 goes to shouldHandleLogin, and
 * anything else goes to onError with the server Message. Result 20000009 also broadcasts a
 * mismatch intent in every method except fetchLimitedFreeEndTime. Successful replies write into
 * the NewUserTrainingInfoItem singleton, whose gift and freshman-task availability later gates
 * which items fetchTaskList adds. Every use of a caller's callback is null-checked.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.component.R;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailBaseItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyCheckInTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyQaTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailDailyReadingTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailFreshmanTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailGiftItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailRulesItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingInfoItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewUserTrainingApi {
    /**
     * Both strings are used only as Intent actions for the broadcasts sent below. A receiver has
     * to register these exact action strings to hear them.
     */
    private static final String EXTRA_STATUS_CHANGED_ACTION = "android.intent.action.NEWUSERTRAINING_STATUS_CHANGED";
    private static final String EXTRA_MISMATCH_ACTION = "android.intent.action.NEWUSERTRAINING_MISMATCH";

    /**
     * Posts with a null body. On success it stores the gift, freshman-task and daily-task
     * statuses, plus the slogan, in the shared singleton before telling the caller.
     */
    public static void fetchTrainingInfo(final Context context, final RewardCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
        String url = Urls.getNewUserTrainingStatusUrl();
        client.enqueuePost(context.toString(), url, null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject, String errMsg, int code) {
                // A reply without Result reads as -1 and so takes the error path.
                int result = jSONObject.optInt("Result", -1);
                JSONObject data = jSONObject.optJSONObject("Data");
                // Both a nonzero Result and a missing Data object count as errors. For example,
                // Result 0 with no Data reaches onError with code 0 and the server Message.
                if (result != 0 || data == null) {
                    // -2 is checked before any message handling and returns without calling
                    // onError. With a callback present, the override below reports it as
                    // onNoNetwork.
                    if (result == -2) {
                        shouldHandleLogin();
                        return;
                    }
                    // The server Message replaces the transport's errMsg only when the reply
                    // contains one.
                    errMsg = jSONObject.optString("Message", errMsg);
                    if (callback != null) {
                        callback.onError(result, errMsg);
                    }
                    // The mismatch broadcast goes out after onError has been delivered.
                    if (result == 20000009) {
                        notifyMismatch();
                    }
                    return;
                }
                // Missing statuses default to 0. The singleton is written before onSuccess, so the
                // caller sees the new values from inside its callback.
                NewUserTrainingInfoItem.getInstance().setGiftStatus(data.optInt("ReceiveStatus", 0));
                NewUserTrainingInfoItem.getInstance().setFreshmanTaskStatus(data.optInt("NewUserTaskStatus", 0));
                NewUserTrainingInfoItem.getInstance().setDailyTaskStatus(data.optInt("DailyTaskStatus", 0));
                // When Document is absent, the slogan falls back to a string resource read through
                // the request's context.
                NewUserTrainingInfoItem.getInstance().setSlogan(data.optString("Document", context.getString(R.string.xinren_zhuanxiang_fuli)));
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errMsg) {
                // Transport failures are reported with the response's own code and message. A null
                // resp means no callback method runs at all.
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                // With a callback present it reports onNoNetwork and returns true. Without one it
                // falls back to JsonCallback's own handling.
                if (callback != null) {
                    callback.onNoNetwork();
                    return true;
                }
                return super.shouldHandleLogin();
            }
        });
    }

    /**
     * Stores only EndTime, which is 0 when absent, in the singleton. Unlike the other methods
     * here, an error of 20000009 sends no mismatch broadcast.
     */
    public static void fetchLimitedFreeEndTime(final Context context, final RewardCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
        String url = Urls.getNewUserTrainingLimitedFreeUrl();
        client.enqueuePost(context.toString(), url, null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject, String errMsg, int code) {
                int result = jSONObject.optInt("Result", -1);
                JSONObject data = jSONObject.optJSONObject("Data");
                if (result != 0 || data == null) {
                    if (result == -2) {
                        shouldHandleLogin();
                        return;
                    }
                    errMsg = jSONObject.optString("Message", errMsg);
                    if (callback != null) {
                        callback.onError(result, errMsg);
                    }
                    return;
                }
                NewUserTrainingInfoItem.getInstance().setLimitedFreeEndTime(data.optLong("EndTime", 0));
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errMsg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                if (callback != null) {
                    callback.onNoNetwork();
                    return true;
                }
                return super.shouldHandleLogin();
            }
        });
    }

    /**
     * Claims the gift with an empty POST body and replies through the same error rules as
     * fetchTrainingInfo.
     */
    public static void receiveGift(final Context context, final RewardCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
        String url = Urls.getNewUserTrainingGiftUrl();
        client.enqueuePost(context.toString(), url, null, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject, String errMsg, int code) {
                int result = jSONObject.optInt("Result", -1);
                JSONObject data = jSONObject.optJSONObject("Data");
                if (result != 0 || data == null) {
                    if (result == -2) {
                        shouldHandleLogin();
                        return;
                    }
                    errMsg = jSONObject.optString("Message", errMsg);
                    if (callback != null) {
                        callback.onError(result, errMsg);
                    }
                    if (result == 20000009) {
                        notifyMismatch();
                    }
                    return;
                }
                // The gift is marked as received locally instead of fetching the status again.
                // This makes isGiftAvailable-based filtering in fetchTaskList reflect the claim at
                // once.
                NewUserTrainingInfoItem.getInstance().setGiftStatus(1);
                notifyStatusChanged();
                if (callback != null) {
                    // onSuccess always comes before onAward. The award text comes from Document
                    // and may be "".
                    callback.onSuccess();
                    String award = data.optString("Document", "");
                    callback.onAward(award);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errMsg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                if (callback != null) {
                    callback.onNoNetwork();
                    return true;
                }
                return super.shouldHandleLogin();
            }
        });
    }

    /**
     * Claims one freshman task reward. On success it broadcasts a status change but does not
     * change the singleton.
     */
    public static void claimFreshmanTaskReward(final Context context, long taskId, String taskToken, final RewardCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("taskId", String.valueOf(taskId));
        // String.valueOf turns a null token into the four-letter text "null" rather than leaving
        // the field out.
        cv.put("taskToken", String.valueOf(taskToken));
        String url = Urls.getNewUserTrainingFreshmanTaskUrl();
        client.enqueuePost(context.toString(), url, cv, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject, String errMsg, int code) {
                int result = jSONObject.optInt("Result", -1);
                JSONObject data = jSONObject.optJSONObject("Data");
                if (result != 0 || data == null) {
                    if (result == -2) {
                        shouldHandleLogin();
                        return;
                    }
                    errMsg = jSONObject.optString("Message", errMsg);
                    if (callback != null) {
                        callback.onError(result, errMsg);
                    }
                    if (result == 20000009) {
                        notifyMismatch();
                    }
                    return;
                }
                notifyStatusChanged();
                if (callback != null) {
                    callback.onSuccess();
                    // Here the award text comes from the Award field, not Document as in
                    // receiveGift.
                    String award = data.optString("Award", "");
                    callback.onAward(award);
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errMsg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                if (callback != null) {
                    callback.onNoNetwork();
                    return true;
                }
                return super.shouldHandleLogin();
            }
        });
    }

    /**
     * Same request shape as the freshman claim. On success it only forwards the Award text and
     * sends no status broadcast.
     */
    public static void claimDailyTaskReward(final Context context, long taskId, String taskToken, final RewardCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
        ContentValues cv = new ContentValues();
        cv.put("taskId", String.valueOf(taskId));
        cv.put("taskToken", String.valueOf(taskToken));
        String url = Urls.getNewUserTrainingDailyTaskUrl();
        client.enqueuePost(context.toString(), url, cv, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject, String errMsg, int code) {
                int result = jSONObject.optInt("Result", -1);
                JSONObject data = jSONObject.optJSONObject("Data");
                if (result != 0 || data == null) {
                    if (result == -2) {
                        shouldHandleLogin();
                        return;
                    }
                    errMsg = jSONObject.optString("Message", errMsg);
                    if (callback != null) {
                        callback.onError(result, errMsg);
                    }
                    if (result == 20000009) {
                        notifyMismatch();
                    }
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                    callback.onAward(data.optString("Award", ""));
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errMsg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                if (callback != null) {
                    callback.onNoNetwork();
                    return true;
                }
                return super.shouldHandleLogin();
            }
        });
    }

    /**
     * Package-private, so other classes in this package can send the same broadcast this class
     * sends after a successful claim.
     */
    static void notifyStatusChanged() {
        broadcastStatusChanged();
    }

    static void notifyMismatch() {
        broadcastMismatch();
    }

    /**
     * The broadcast is sent through AppContext's instance rather than the caller's context, so it
     * does not depend on the screen that started the request.
     */
    private static void broadcastStatusChanged() {
        Intent intent = new Intent(EXTRA_STATUS_CHANGED_ACTION);
        AppContext.getInstance().sendBroadcast(intent);
    }

    private static void broadcastMismatch() {
        Intent intent = new Intent(EXTRA_MISMATCH_ACTION);
        AppContext.getInstance().sendBroadcast(intent);
    }

    /**
     * Builds the task list from the detail reply in a fixed order: gift, freshman tasks, daily
     * reading, daily check-in, daily Q&A, then rules.
     */
    public static void fetchTaskList(final Context context, final TaskListCallback callback) {
        // Site type "0" is sent as 0, any other site type as 1
        int sIdValue = "0".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0")) ? 0 : 1;
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(false).build();
        ContentValues cv = new ContentValues();
        // Unlike the other form fields in this class, sId is stored as an Integer, not as a
        // string.
        cv.put("sId", sIdValue);
        String url = Urls.getNewUserTrainingDetailUrl();
        client.enqueuePost(context.toString(), url, cv, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject jSONObject, String errMsg, int code) {
                int result = jSONObject.optInt("Result", -1);
                if (result == 0) {
                    JSONObject data = jSONObject.optJSONObject("Data");
                    // onFailure is called with a null resp, and onFailure does nothing for a null
                    // resp. A Result of 0 without Data therefore reaches no callback method.
                    if (data == null) {
                        onFailure(null, jSONObject.optString("Message"));
                        return;
                    }
                    ArrayList<NewUserTrainingDetailBaseItem> taskList = new ArrayList<>();
                    // The gift and freshman items need both the key in the reply and availability
                    // in the singleton, which fetchTrainingInfo and receiveGift write. For
                    // example, with WholeFreeReading, two NewUserTask entries and Rules in the
                    // reply, and both flags available, the list is [gift, task 0, task 1, rules].
                    if (data.has("WholeFreeReading") && NewUserTrainingInfoItem.getInstance().isGiftAvailable()) {
                        JSONObject giftObj = data.optJSONObject("WholeFreeReading");
                        if (giftObj != null) {
                            taskList.add(new NewUserTrainingDetailGiftItem(giftObj));
                        }
                    }
                    if (data.has("NewUserTask") && NewUserTrainingInfoItem.getInstance().isFreshmanTaskAvailable()) {
                        JSONArray taskArray = data.optJSONArray("NewUserTask");
                        if (taskArray != null && taskArray.length() > 0) {
                            for (int i = 0; i < taskArray.length(); i++) {
                                // Each freshman item receives its array position. optJSONObject
                                // returns null for an entry that is not an object, and that null
                                // is passed on to the constructor.
                                taskList.add(new NewUserTrainingDetailFreshmanTaskItem(taskArray.optJSONObject(i), i));
                            }
                        }
                    }
                    // The daily sections and rules need only their key to be present. A value of
                    // the wrong type reaches the item constructor as null.
                    if (data.has("DailyReadingTask")) {
                        taskList.add(new NewUserTrainingDetailDailyReadingTaskItem(data.optJSONArray("DailyReadingTask")));
                    }
                    if (data.has("DailyCheckInTask")) {
                        taskList.add(new NewUserTrainingDetailDailyCheckInTaskItem(data.optJSONObject("DailyCheckInTask")));
                    }
                    if (data.has("DailyQATask")) {
                        taskList.add(new NewUserTrainingDetailDailyQaTaskItem(data.optJSONObject("DailyQATask")));
                    }
                    if (data.has("Rules")) {
                        taskList.add(new NewUserTrainingDetailRulesItem(data.optString("Rules", "")));
                    }
                    if (callback != null) {
                        callback.onTaskListLoaded(taskList);
                    }
                } else {
                    // The error branch follows the same rules as the reward methods: -2 goes to
                    // login handling, other codes go to onError, and 20000009 also broadcasts the
                    // mismatch.
                    if (result == -2) {
                        shouldHandleLogin();
                        return;
                    }
                    errMsg = jSONObject.optString("Message", errMsg);
                    if (callback != null) {
                        callback.onError(result, errMsg);
                    }

                    if (result == 20000009) {
                        notifyMismatch();
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String errMsg) {
                if (callback != null && resp != null) {
                    callback.onError(resp.getCode(), resp.getErrorMessage());
                }
            }

            @Override
            protected boolean shouldHandleLogin() {
                // TaskListCallback has no onNoNetwork, so login handling here reports onComplete
                // instead.
                if (callback != null) {
                    callback.onComplete();
                    return true;
                }
                return super.shouldHandleLogin();
            }
        });
    }

    /**
     * On reward claims onSuccess is delivered before onAward. The code passed to onError is either
     * the server Result or the HTTP response's code.
     */
    public interface RewardCallback {
        void onSuccess();

        void onError(int code, String errMsg);

        void onNoNetwork();

        void onAward(String content);
    }

    /**
     * onTaskListLoaded receives the list in the order fetchTaskList builds it. onComplete is
     * called only from login handling.
     */
    public interface TaskListCallback {
        void onTaskListLoaded(ArrayList<NewUserTrainingDetailBaseItem> taskList);

        void onComplete();

        void onError(int code, String errMsg);
    }
}

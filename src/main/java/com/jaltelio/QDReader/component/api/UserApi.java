/*
 * Static helpers over QDHttpClient for user-account requests: updating gender, uploading a head
 * image, reading the task list, changing nickname and introduction, and fetching account info.
 * Most of them enqueue a request and branch on the JSON Result and Message fields to choose which
 * method of a small per-operation callback interface runs. uploadFile instead runs a blocking form
 * post on a ThreadPool worker and posts the outcome back through a Handler bound to the caller's
 * thread. getAccountInfo and uploadRandomFile hand the caller's ResponseListener straight to the
 * client without parsing.
 */
package com.jaltelio.QDReader.component.api;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.component.entity.UserTaskItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.NetworkCache;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserApi {


    /**
     * Outcomes of updateGender: onSuccess for a non-zero UserId, onLoginFailed or onLoggedOut when
     * no user is present, onError for transport or Result errors, and onComplete on cancel.
     */
    public interface UserLoginCallback {
        void onSuccess(JSONObject obj);

        void onLoginFailed(JSONObject obj);

        void onLoggedOut(JSONObject obj);

        void onError(String message);

        void onComplete();
    }

    /**
     * Sends gender as a query parameter on a GET to the user-center URL, with b passed to
     * setFlagC. On Result 0 the full response replaces the NetworkCache entry for that URL before
     * Data is examined. A null context returns with no callback.
     */
    public static void updateGender(final Context context, String gender, boolean b, UserLoginCallback callback) {
        if (context == null) {
            return;
        }
        final UserLoginCallback finalCallback = callback;
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(b).setFlagB(true).build();
        client.enqueueGet(context.toString(), Urls.getUserCenterUrl() + "?gender=" + gender, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                if (response != null) {
                    // A 401 failure produces no callback at all; any other failure code reports
                    // the response's error message.
                    if (response.getCode() != 401) {
                        if (finalCallback != null) {
                            finalCallback.onError(response.getErrorMessage());
                        }
                    }
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                if (response != null) {

                    JSONObject jsonObject = response.toJson();
                    // These defaults send a null body down the error branch, reported as "data is
                    // null(-1)".
                    int result = -1;
                    String Message = "data is null";
                    if (jsonObject != null) {
                        result = jsonObject.optInt("Result");
                        Message = jsonObject.optString("Message");
                    }
                    if (result == 0) {
                        // Clearing and then putting replaces the cached user-center response with
                        // this fresh one, so later cache readers see the updated user.
                        NetworkCache.getInstance().clearCache(Urls.getUserCenterUrl());
                        NetworkCache.getInstance().putCache(Urls.getUserCenterUrl(), jsonObject.toString());

                        JSONObject jData = jsonObject.optJSONObject("Data");
                        if (jData == null) {
                            if (finalCallback != null) {
                                // A missing Data object is reported as the localized failure
                                // string followed by the code -10006.
                                finalCallback.onError(context.getResources().getString(ResourceIds.string.user_center_toast_huoqushibai) + "(-10006)");
                            }
                            return;
                        }

                        JSONObject oUserInfo = jData.optJSONObject("UserBasicInfo");
                        if (oUserInfo != null) {
                            String loginOut = QDConfig.getInstance().GetSetting("SettingLoginOut", "0");
                            // A UserId of 0 or none at all means no user. onLoginFailed runs only
                            // if the SettingLoginOut setting equals "LoginFailed" and the response
                            // sub-code is not 1; otherwise onLoggedOut runs.
                            if (oUserInfo.optInt("UserId", 0) == 0) {
                                if (loginOut.equals("LoginFailed") && response.getSubCode() != 1) {
                                    if (finalCallback != null)
                                        finalCallback.onLoginFailed(jData);
                                } else {
                                    if (finalCallback != null)
                                        finalCallback.onLoggedOut(jData);
                                }
                            } else {
                                if (finalCallback != null)
                                    finalCallback.onSuccess(jData);
                            }
                        } else {
                            // A Data object without UserBasicInfo is treated as logged out.
                            if (finalCallback != null)
                                finalCallback.onLoggedOut(jData);
                        }
                    } else {
                        if (finalCallback != null)
                            finalCallback.onError(Message + "(" + result + ")");
                    }
                }
            }

            // Cancellation is the only path that calls onComplete; success and failure do not.
            @Override
            public void onCancel() {
                if (finalCallback != null) {
                    finalCallback.onComplete();
                }
            }
        });
    }

    public interface FileUploadCallback {
        void onResult(int result, String message);

        void onError(String message);
    }

    /**
     * Posts the file at filePath as a form on a ThreadPool worker, because executeFormPost returns
     * its response synchronously. Results return through a Handler on the caller's thread, which
     * must have a Looper. Result 0 goes to onResult, any other Result goes to onError with the
     * server message, an unsuccessful response gives onError with ErrorCode's text for its code,
     * and a null response gives no callback.
     */
    public static void uploadFile(final String filePath, final FileUploadCallback callback) {
        final Handler handler = new Handler();
        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                QDHttpClient client = new QDHttpClient.Builder().build();
                ContentValues postParams = new ContentValues();
                postParams.put("file", filePath);
                QDHttpResp postResp = client.executeFormPost(Urls.getSetHeadImageUrl(), postParams, filePath);
                if (postResp != null) {
                    if (postResp.isSuccess()) {
                        JSONObject json = postResp.toJson();
                        // result and message are read on the worker and captured as finals for the
                        // Runnable posted to the caller's thread.
                        final int result = json.optInt("Result");
                        final String message = json.optString("Message");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (result == 0) {
                                    if (callback != null) {
                                        callback.onResult(result, message);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError(message);
                                    }
                                }
                            }
                        });
                    } else {
                        final int errorCode = postResp.getCode();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onError(ErrorCode.getResultMessage(errorCode));
                                }
                            }
                        });
                    }
                }
            }
        };

        ThreadPool.getInstance(0).submit(taskRunnable);
    }

    public interface TaskListCallback {
        void onSuccess(List<UserTaskItem> list);

        void onError(String message);
    }

    /**
     * Posts an empty parameter set to the task-list URL. Only a successful response with Result 0
     * yields a list, and responses not marked successful produce no callback.
     */
    public static void getUserTasks(Context context, final TaskListCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().build();
        ContentValues params = new ContentValues();
        client.enqueuePost(context.toString(), Urls.getUserTaskListUrl(), params, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onError(response.getErrorMessage());
                    }
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                if (response != null && response.isSuccess()) {
                    JSONObject json = response.toJson();
                    if (json == null) {
                        if (callback != null) {
                            callback.onError(response.getErrorMessage());
                        }
                        return;
                    }
                    int result = json.optInt("Result");
                    String message = json.optString("Message");
                    if (result == 0) {
                        JSONArray data = json.optJSONArray("Data");
                        if (callback != null) {
                            // The Data array is parsed only when a callback exists to receive it.
                            List<UserTaskItem> list = parseTaskItems(data);
                            callback.onSuccess(list);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps each Data element to a UserTaskItem in array order; a null array gives an empty list,
     * and a two-element array gives a two-item list.
     */
    private static List<UserTaskItem> parseTaskItems(JSONArray array) {
        List<UserTaskItem> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            UserTaskItem task = new UserTaskItem();
            task.setMajorTaskId(item.optInt("MajorTaskId"));
            task.setRewardContent(item.optString("RewardContent"));
            task.setTaskId(item.optInt("TaskId"));
            task.setTaskName(item.optString("TaskName"));
            task.setStatus(item.optInt("Status"));
            list.add(task);
        }
        return list;
    }

    /**
     * onResult may receive null when the response has no parseable JSON body.
     */
    public interface UserInfoCallback {
        void onFailure(String message);

        void onResult(JSONObject json);
    }

    /**
     * Posts the new nickname as parameter nc. Transport failures and unsuccessful responses pass
     * the response's JSON, possibly null, to onResult, and a successful response with no JSON
     * calls onResult(null). Otherwise the Result field chooses between onFailure with the message
     * and onResult with the full JSON.
     */
    public static void updateNickName(Context context, String newNickName, final UserInfoCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().build();
        ContentValues params = new ContentValues();
        params.put("nc", newNickName);
        client.enqueuePost(context.toString(), Urls.getModifyNickNameUrl(), params, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(response.toJson());
                    }
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                if (response != null && response.isSuccess()) {
                    JSONObject data = response.toJson();
                    if (data == null) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }
                    final int result = data.optInt("Result");
                    final String message = data.optString("Message");
                    if (result == 0) {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(data);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(response != null ? response.toJson() : null);
                    }
                }
            }
        });
    }

    /**
     * Same flow as updateNickName, posting the new text as parameter intro to the introduction
     * URL.
     */
    public static void updateIntro(Context context, String newIntro, final UserInfoCallback callback) {
        QDHttpClient client = new QDHttpClient.Builder().build();
        ContentValues params = new ContentValues();
        params.put("intro", newIntro);
        client.enqueuePost(context.toString(), Urls.getSetIntroductionUrl(), params, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp response) {
                if (response != null) {
                    if (callback != null) {
                        callback.onResult(response.toJson());
                    }
                }
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                if (response != null && response.isSuccess()) {
                    JSONObject data = response.toJson();
                    if (data == null) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                        return;
                    }

                    final int result = data.optInt("Result");
                    final String message = data.optString("Message");
                    if (result == 0) {
                        if (callback != null) {
                            callback.onFailure(message);
                        }
                    } else {
                        if (callback != null) {
                            callback.onResult(data);
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(response != null ? response.toJson() : null);
                    }
                }

            }
        });
    }

    /**
     * Leaves all parsing to the caller's listener; as in updateGender, b goes to setFlagC and
     * setFlagB is always on.
     */
    public static void getAccountInfo(Context context, boolean b, ResponseListener responseListener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagC(b).setFlagB(true).build();
        client.enqueueGet(context.toString(), Urls.getPersonalFileUrl(), responseListener);
    }

    /**
     * Posts israndom=1 to the head-image URL without a file and hands the response straight to the
     * caller's listener.
     */
    public static void uploadRandomFile(Context context, boolean b, ResponseListener responseListener) {
        QDHttpClient client = new QDHttpClient.Builder().setFlagB(true).setFlagC(b).build();
        ContentValues params = new ContentValues();
        params.put("israndom", 1);
        client.enqueuePost(context.toString(), Urls.getSetHeadImageUrl(), params, responseListener);
    }

}

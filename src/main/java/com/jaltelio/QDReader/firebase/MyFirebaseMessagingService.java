/*
 * Handles Firebase Cloud Messaging for the app. Incoming data messages carry a JSON string under
 * the data key, which is handed to MsgService through an intent. startMsgService performs that
 * hand-off, and sendTestMessage builds the same intent with a fixed payload. When a notification
 * is tapped, handleMessageClick takes the same JSON and opens the reader at the book and chapter
 * named by the first message's ActionUrl, but only for a book already on the shelf.
 */
package com.jaltelio.QDReader.firebase;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: firebase 消息接收service
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Null messages or null data maps are dropped before any logging.
        if (remoteMessage == null){
            return;
        }

        if (remoteMessage.getData() == null){
            return;
        }

        Log.d("ywfirebase", "From: " + remoteMessage.getFrom());
        // This is written to a file only in debug mode.
        FirebaseUtil.writeDebugLog("ywfirebase received message:" + ",from: " + remoteMessage.getFrom()
                + ",data: " + remoteMessage.getData().toString());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("ywfirebase", "Message data payload: " + ",from: " + remoteMessage.getFrom()
                    + ",data: " + remoteMessage.getData());

            // Only the data key is forwarded; other keys in the payload are logged above but
            // otherwise ignored.
            String msg = remoteMessage.getData().get("data");
            if (!(TextUtils.isEmpty(msg))){
                startMsgService(getApplicationContext(), msg);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Notification payloads are only logged; no action is taken on them here.
            Log.d("ywfirebase", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The new token is only logged; reporting it to the server is left to
        // FirebaseUtil.initFirebase.
        Log.d("ywfirebase", "onNewToken: " + s);
    }

    /**
     * 处理点击通知
     * @param content data字段
     */
    public static void handleMessageClick(Context context, String content){
        FirebaseUtil.writeDebugLog("ywfirebase: click message" + content);
        try {
            // 消息数组,点开通知后跳转到阅读器
            JSONObject object = new JSONObject(content);
            // getJSONArray and getString throw JSONException when a key is missing, and the outer
            // catch logs it, so malformed content opens nothing.
            JSONArray array = object.getJSONArray("MsgList");
            if (array != null && array.length() > 0){
                String actionUrl = array.getJSONObject(0).getString("ActionUrl");
                if (!TextUtils.isEmpty(actionUrl)){
                    Uri uri = Uri.parse(actionUrl);
                    Intent intent = new Intent();
                    intent.setClass(context, QDReaderActivity.class);
                    List<String> list = uri.getPathSegments();
                    if (list != null && list.size() > 1){
                        try{
                            // A non-numeric segment throws NumberFormatException, which the catch
                            // below handles, so no activity starts.
                            long bookId = Long.parseLong(list.get(0));
                            long chapterId = Long.parseLong(list.get(1));
                            // The reader opens only for a book found on the local shelf; otherwise
                            // the click is just logged.
                            if (BookShelfManager.getInstance().findByQdBookId(bookId) == null) {
                                Logger.d("ywbookupdate", "book is null");
                            } else {
                                intent.putExtra("QDBookId", bookId);
                                intent.putExtra("ChapterId", chapterId);
                                // This flag is needed because the context may not be an activity,
                                // as with the application context, and starting an activity from
                                // such a context requires a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            }

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
        } catch (Exception ex){
            Logger.exception(ex);
        }
    }

    /**
     * 处理通知内容
     * @param content 通知内容
     */
    public static void startMsgService(Context context, String content) {
        try {
            Intent intent = new Intent(context, MsgService.class);
            // The action string and the action extra carry the payload to MsgService;
            // sendTestMessage builds the same intent.
            intent.setAction("com.jaltelio.QDReader.message.ACTION_XG_ACTION");
            intent.putExtra("action", content);
            context.startService(intent);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * 用来测试推送消息的
     */
    public static void sendTestMessage(Context context){
        try {
            String testString = "{\n" +
                    "  \"content\": \"\",\n" +
                    "  \"customMap\": {\n" +
                    "    \"data\": \"{\\\"Type\\\":3,\\\"MsgList\\\":[{\\\"ActionText\\\":\\\"1\\\",\\\"TypeId\\\":\\\"17179869185\\\",\\\"Position\\\":\\\"2\\\",\\\"Content\\\":\\\"内容测试\\\",\\\"Title\\\":\\\"小红鞋走天下\\\",\\\"ActionUrl\\\":\\\"QDReaderHant://updatebook/2381959/10242066?bn=xhongxie&cn=123&ct=123\\\",\\\"Image\\\":\\\"imgurl\\\",\\\"FormatType\\\":\\\"0\\\"}]}\"\n" +
                    "  },\n" +
                    "  \"serializeType\": 0,\n" +
                    "  \"title\": \"\"\n" +
                    "}";

            // Only customMap.data is taken from the wrapper, so MsgService receives an inner JSON
            // string like the one onMessageReceived forwards.
            String test = new JSONObject(testString).getJSONObject("customMap").getString("data");
            FirebaseUtil.writeDebugLog("firebase: test:" +  test);
            Intent intent = new Intent(context, MsgService.class);
            intent.setAction("com.jaltelio.QDReader.message.ACTION_XG_ACTION");
            intent.putExtra("action", test);
            context.startService(intent);

        }catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

    }
}

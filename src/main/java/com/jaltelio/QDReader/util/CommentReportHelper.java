/*
 * Runs a two-step report: the first request loads the reason list for a complaint type, a dialog
 * shows the reasons, and the tapped reason's text is sent with the type and ids in a second
 * request. The typed overloads only choose the type and the order of the ids, and that order is
 * what the server receives. Answers count as success only when Result is 0; other answers and
 * network failures end in a toast, and a 401 failure also calls the activity's showRewardDialog.
 * The optional callback fires only after a successful submit.
 */
package com.jaltelio.QDReader.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.ComplaintApi;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports content: loads the report reasons for the content's complaint type, lets the user pick
 * one and sends the complaint with up to three ids of the content.
 */
public class CommentReportHelper {

    /** Complaint types of the report server. */
    public static final int TYPE_CHAPTER = 1;
    /**
     * The fixed types are used by the overloads below; the comment overload passes the caller's
     * own comment type instead.
     */
    public static final int TYPE_TREND = 2;
    public static final int TYPE_ROLE_TAG = 3;
    public static final int TYPE_AUDIO = 4;

    public interface ReportCallback {
        void onFinished();
    }

    private final BaseActivity activity;
    /**
     * Null until setCallback; without one, a successful submit just shows its message.
     */
    private ReportCallback callback;

    public CommentReportHelper(BaseActivity activity) {
        this.activity = activity;
    }

    public void setCallback(ReportCallback callback) {
        this.callback = callback;
    }

    public void report(long bookId, long chapterId) {
        report(TYPE_CHAPTER, new long[]{bookId, chapterId});
    }

    public void report(long trendId) {
        report(TYPE_TREND, new long[]{trendId});
    }

    /** A comment is reported under its own type, with its id, the book and the book type. */
    public void report(long bookId, int bookType, long commentId, int commentType) {
        // bookType is widened to long to share the id array, and commentType is sent as the
        // complaint type itself, so it selects the reason list.
        report(commentType, new long[]{commentId, bookId, bookType});
    }

    public void reportWithOption(long bookId, int bookType, long commentId, int commentType) {
        report(bookId, bookType, commentId, commentType);
    }

    public void reportRoleTag(long tagId, long roleId) {
        report(TYPE_ROLE_TAG, new long[]{tagId, roleId});
    }

    public void feedbackAudio(long adid, long songId) {
        report(TYPE_AUDIO, new long[]{adid, songId});
    }

    /**
     * The ids are not sent with the reason request; the callbacks hold them and pass them on only
     * in submit.
     */
    public void report(final int type, final long[] ids) {
        ComplaintApi.fetchComplaintReasons(activity, type, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String msg, int code) {
                // A Result other than 0, a missing Result (read as -1), a missing Data array or an
                // empty one all end here with the server's Message, or msg when Message is absent;
                // no dialog opens.
                JSONArray reasons = json.optInt("Result", -1) == 0 ? json.optJSONArray("Data") : null;
                if (reasons == null || reasons.length() == 0) {
                    showMessage(json.optString("Message", msg));
                    return;
                }
                showReasons(type, ids, reasons);
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                onError(resp, msg);
            }
        });
    }

    private void showReasons(final int type, final long[] ids, final JSONArray reasons) {
        final String[] items = new String[reasons.length()];
        for (int i = 0; i < items.length; i++) {
            JSONObject reason = reasons.optJSONObject(i);
            // The dialog index matches the array index, so a null entry keeps its slot as an empty
            // item; the ResionDesc text itself, not an id, becomes the reason sent.
            items[i] = reason == null ? "" : reason.optString("ResionDesc");
        }
        new AlertDialog.Builder(activity).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit(type, ids, items[which]);
            }
        }).show();
    }

    private void submit(int type, long[] ids, String reason) {
        ComplaintApi.submitComplaint(activity, type, ids, reason, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String msg, int code) {
                showMessage(json.optString("Message", msg));
                // The message shows for success and failure alike; the callback runs only when
                // Result is 0.
                if (json.optInt("Result", -1) == 0 && callback != null) {
                    callback.onFinished();
                }
            }

            @Override
            public void onFailure(QDHttpResp resp, String msg) {
                onError(resp, msg);
            }
        });
    }

    private void onError(QDHttpResp resp, String msg) {
        showMessage(msg);
        // A 401 response also calls showRewardDialog on the activity after the toast; resp may be
        // null, and then only the message shows.
        if (resp != null && resp.getCode() == 401) {
            activity.showRewardDialog();
        }
    }

    private void showMessage(String msg) {
        // Null or empty messages are skipped so no blank toast appears.
        if (msg != null && msg.length() > 0) {
            QDToast.show(activity, msg, Toast.LENGTH_SHORT);
        }
    }
}

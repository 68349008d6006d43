/*
 * A one-action sheet whose whole content view acts as a single button. When isOwner is true it
 * shows the layout's delete entry: a tap asks for confirmation, then deletes the comment for
 * bookListId through CommentApi and notifies the listener. Otherwise it relabels itself as a
 * report entry, and a tap files a report through BookActionApi. Both network paths check
 * connectivity first and report their outcome only through toasts.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.CommentListAdapter;
import com.jaltelio.QDReader.util.DialogUtils;

import org.json.JSONObject;

public class CommentDeleteDialog extends BaseDialogBuilder implements View.OnClickListener {
    private long bookListId;
    private String bookListTitle;
    /**
     * Chooses the delete or the report branch in both createContentView and onClick; it starts
     * true and nothing in this class changes it.
     */
    private boolean isOwner = true;
    /**
     * Passed as-is to listener.onCommentDeleted; it stays false within this class.
     */
    private boolean itemPosition = false;
    private ImageView deleteIcon;
    private TextView deleteText;
    private CommentListAdapter.CommentItemListener listener;

    public CommentDeleteDialog(Context context) {
        super(context);
        // Stores the context in the inherited field that all string lookups and toasts here use.
        this.context = context;
    }

    public void setListener(CommentListAdapter.CommentItemListener listener) {
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        contentView = inflater.inflate(R.layout.recom_book_list_comment_dialog, null);
        deleteIcon = (ImageView) contentView.findViewById(R.id.imgDeleteIcon);
        deleteText = (TextView) contentView.findViewById(R.id.txvDelete);

        // Report mode clears the icon background, then swaps in the report icon and the same label
        // text that reportComment later sends as the reason.
        if (!isOwner) {
            deleteIcon.setBackgroundResource(0);
            deleteIcon.setImageResource(R.drawable.v666_ad);
            deleteText.setText(context.getString(R.string.recom_ad));
        }
        // The listener sits on the root view, so a tap anywhere on the sheet runs onClick.
        contentView.setOnClickListener(this);
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // The report request is sent and the sheet is closed at once, without waiting for the
        // response; the tracking event is recorded after that.
        if (!isOwner) {
            reportComment();//举报
            dismiss();
            UedasUidLoader.track("qd_Q94", false);
        } else {
            // The message is the prefix, then the book list title in quotes, then the suffix. Both
            // buttons close this sheet, and only the confirm button goes on to delete.
            DialogUtils.showConfirmDialog(context, null, context.getString(R.string.shudan_shanchu) + "\"" + bookListTitle + "\"" + context.getString(R.string.shudan_shanchu2), context.getString(R.string.queding), context.getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                    deleteComment();
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
        }
    }

    private void reportComment() {
        // With no network, it shows the message for this error code and returns before any request
        // is built.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        // Sends bookListId with reason type 2 and the localized report label as the reason text.
        BookActionApi.reportBookReason(context, bookListId, 2, context.getString(R.string.recom_ad), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject result, String httpUrl, int id) {
                // Only Result 0 produces a toast, using the server Message or the default success
                // text when that is blank. Any other code, including the default of -1 when Result
                // is missing, is silent.
                int resultCode = result.optInt("Result", -1);
                String message = result.optString("Message", "");

                switch (resultCode) {
                    case 0:
                        QDToast.show(context, FormatUtils.isBlank(message) ? context.getString(R.string.recombooklist_report_success) : message, 1);
                        break;
                }
            }

            @Override
            public void onFailure(QDHttpResp errorMsg, String message) {
                // On failure it shows the server message, or the fallback text when that message
                // is blank.
                QDToast.show(context, FormatUtils.isBlank(message) ? context.getString(R.string.reporthongbaomsgfail) : message, 1);
            }
        });
    }

    private void deleteComment() {

        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        // onFail shows the API message unchanged. onSuccess shows a fixed "deleted" text and then
        // notifies the listener only if one was set.
        CommentApi.deleteComment(context, bookListId, new CommentApi.DataCallback() {
            @Override
            public void onFail(String msg) {
                QDToast.show(context, msg, 1);
            }

            @Override
            public void onSuccess(String msg, JSONObject data) {
                QDToast.show(context, context.getString(R.string.shudan_deleted), 1);
                if (listener != null) {
                    listener.onCommentDeleted(itemPosition);
                }
            }
        });
    }
}

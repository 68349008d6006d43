/*
 * Shows a dialog-style input for replying to a book comment or to one of its replies, by filling
 * in the hooks of QDBaseDialogInputActivity. The hooks read the intent extras, set a length range
 * of 1 to 350, build the title, the quoted text and the hint, and send the text with
 * BookInteractionApi.replyToReview. A success returns an intent describing the new reply, posts a
 * ChapterEvent of type 307, and closes the screen unless a notice is being shown. Pressing back
 * with unsent text asks for confirmation first.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.bll.callback.HttpResultCallback;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.UserTokenItem;
import com.jaltelio.QDReader.component.event.ChapterEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookCommentReplyActivity extends QDBaseDialogInputActivity {
    private long bookId;
    private int bookType;
    private long commentId;
    private long replyId;
    private String commenterName;
    private String content;
    private String replyText;
    private HttpResultCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Map<String, Object> pars = new HashMap<>();
        withParams(this, pars);
    }

    /**
     * The extra keys set here must match the ones onNoticeClick reads. A positive requestCode
     * requires the context to be a BaseActivity, and the transition override below casts the
     * context in every case.
     */
    public static void start(Context context, int requestCode, long bookId, int bookType, long commentId, long replyId, String commenterName, String content) {
        Intent intent = new Intent(context, BookCommentReplyActivity.class);
        intent.putExtra("qdBookId", bookId);
        intent.putExtra("bookType", bookType);
        intent.putExtra("commentId", commentId);
        intent.putExtra("replyId", replyId);
        intent.putExtra("commenterName", commenterName);
        intent.putExtra("content", content);
        // Clears any activities stacked above an existing instance of this screen before
        // delivering the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (requestCode > 0) {
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
        ((BaseActivity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onNoticeClick() {
        try {
            Intent data = getIntent();
            if (data != null) {
                // When an extra is missing, the book and comment default to 0 and replyId defaults
                // to -1.
                bookId = data.getLongExtra("qdBookId", 0);
                bookType = data.getIntExtra("bookType", QDBookType.TEXT.getValue());
                commentId = data.getLongExtra("commentId", 0);
                replyId = data.getLongExtra("replyId", -1);
                content = data.getStringExtra("content");
                commenterName = data.getStringExtra("commenterName");
            } else {
                bookId = -1;
            }
            // The screen closes when there is no intent, because bookId becomes -1, or when a
            // negative comment id was passed.
            if (bookId < 0 || commentId < 0) {
                finish();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected void showLoadingMore() {
        // Accepted reply length in characters: at least 1 and at most 350.
        minLength = 1;
        maxLength = 350;
    }


    @Override
    protected void showHeader() {
        super.showHeader();
        titleView.setText(getString(R.string.huifu_pinglun));

        if (!FormatUtils.isBlank(content)) {
            // The quote renders as the commenter's name in bold, a full-width colon, then the
            // comment text, trimmed to two lines.
            SpannableString output = new SpannableString(Html.fromHtml(String.format("<b>%1$s：</b>%2$s", commenterName, content)));
            replyView.setText(output);
            replyView.setMaxLines(2);
            replyView.setVisibility(View.VISIBLE);
        }


        // Without a name the hint is a generic prompt. With one it reads as the reply label, then
        // "@", then the name.
        if (FormatUtils.isBlank(commenterName)) {
            editText.setHint(String.format("%1$s...", getString(R.string.shuodian_shenme)));
        } else {
            editText.setHint(String.format("%1$s@%2$s", getString(R.string.huifu), commenterName));
        }
    }

    @Override
    protected void onSubmit() {
        replyText = editText.getText().toString();
        // The callback is built on the first submit and reused for later retries.
        if (callback == null) {
            createCallback();
        }
        BookInteractionApi.replyToReview(this, bookId, bookType, commentId, replyId, replyText, callback);
        UedasUidLoader.track("qd_I02", false, new IdNamePair(20161017, String.valueOf(bookId)));
    }

    private void createCallback() {
        callback = new HttpResultCallback() {

            @Override
            public void onStart() {
                // The input and the button stay disabled while the request is running. onError
                // re-enables them.
                editText.setEnabled(false);
                inputMethodManager.showSoftInput(editText, 0);
                submitView.setEnabled(false);
                submitView.setText(R.string.fa_biao_zhong);
            }

            @Override
            public void onSuccess(QDHttpResp resp) {
                showSection(getString(R.string.huifu_success_shaohouxianshi));
                submitView.setText(R.string.fa_biao);
                // The result intent gives the caller the new reply's fields. Its id comes from the
                // response's "Data" value, and only when the body parses.
                JSONObject json = resp.toJson();
                UserTokenItem user = QDUserManager.getInstance().getCurrentUser();
                Intent intent = new Intent();
                intent.putExtra("UserId", user.UserId);
                intent.putExtra("UserName", user.NickName);
                intent.putExtra("UserHeadIcon", QDUserManager.getInstance().getUserHeadIcon());
                intent.putExtra("PostDate", System.currentTimeMillis());
                // The body is read here, before the field is cleared a few lines down, so the
                // clear must stay after this.
                intent.putExtra("Body", editText.getText().toString());
                intent.putExtra("DataType", 2);
                if (json != null) {
                    intent.putExtra("Id", json.optLong("Data"));
                }
                setResult(RESULT_OK, intent);

                editText.setText("");
                EventBus.getInstance().post(new ChapterEvent(307));

                // The screen closes only when no notice dialog was shown for the response data.
                if (!BuyResultToast.showMztNotice(BookCommentReplyActivity.this, resp.getData(), false)) {
                    finish();
                }
            }

            @Override
            public void onError(int code, QDHttpResp resp) {
                // Every error restores the input and the button before the message for the
                // specific code is chosen.
                editText.setEnabled(true);
                submitView.setEnabled(true);
                submitView.setText(R.string.fa_biao);
                switch (code) {
                    case -1: {
                        showSection(resp.getErrorMessage());
                        break;
                    }
                    case -2: {
                        // Code -2 leaves the screen through onChanged and finish. Codes
                        // not listed re-enable input silently.
                        onChanged();
                        finish();
                        break;
                    }
                    // Code -6 shows the server's "Message". If the body cannot be read, it shows a
                    // generic failure text.
                    case -6: {

                        try {
                            JSONObject json = resp.toJson();
                            String message = json.optString("Message");
                            showSection(message);
                        } catch (Exception e) {
                            showSection(getString(R.string.huifu_shibai));
                        }
                        break;
                    }
                    // Code -4 asks the user to enter text, and -3 says the book does not allow
                    // comments.
                    case -4:
                        showSection(getString(R.string.qing_shuru_fabiaopinglun));
                        break;
                    case -3:
                        showSection(getString(R.string.gaishu_buzhici_pinglun));
                        break;
                }
            }
        };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Under automated monkey testing, the discard prompt is bypassed.
        if (!ActivityManager.isUserAMonkey()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only a non-empty draft triggers the prompt. Returning true consumes the back
                // press.
                if (!TextUtils.isEmpty(editText.getText().toString())) {
                    confirmDiscard();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void confirmDiscard() {

        // Confirming clears the draft and closes the screen. Cancelling has no listener, so the
        // draft stays.
        DialogUtils.showConfirmDialogInternal(this, getResources().getString(R.string.tishi),
                getResources().getString(R.string.fangqi_huifu_shuping),
                getResources().getString(R.string.queding),
                getResources().getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setText("");
                        finish();
                    }
                },
                null, null, false, null);
    }
}

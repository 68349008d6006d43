/*
 * Comment-writing screen for a book, built on the dialog input base through its hooks. start
 * passes the book id and type as extras. onNoticeClick reads them and finishes when the id is
 * missing, and showLoadingMore sets a 5 to 1000 character limit. showHeader restores the last
 * unsent draft, which onStop saves. onSubmit posts the text through a lazily created callback: on
 * success it returns the new comment's details as the activity result, and on failure it maps
 * error codes to messages. Back with unsaved text asks for confirmation before the text is
 * discarded.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.bll.callback.HttpResultCallback;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.UserTokenItem;
import com.jaltelio.QDReader.component.event.ChapterEvent;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 书评输入页
 */
public class BookCommentDeliverActivity extends QDBaseDialogInputActivity {

    /**
     * Created on the first submit and reused for later submits.
     */
    private HttpResultCallback postCallback;
    private String commentBody;
    private long bookId;
    private int bookType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap<>());
    }

    /**
     * context must be a BaseActivity, because the no-animation transition call casts it even when
     * resultCode is 0 or negative. A positive resultCode starts the screen for a result.
     */
    public static void start(Context context, int resultCode, long qdBookId, int bType) {
        Intent intent = new Intent(context, BookCommentDeliverActivity.class);
        intent.putExtra("qdBookId", qdBookId);
        intent.putExtra("bookType", bType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (resultCode > 0) {
            ((BaseActivity) context).startActivityForResult(intent, resultCode);
        } else {
            context.startActivity(intent);
        }
        ((BaseActivity) context).overridePendingTransition(0, 0);
    }


    @Override
    protected void onNoticeClick() {
        try {
            Intent intent = getIntent();
            if(intent != null) {
                // -1 marks a missing id; any negative id finishes the screen right away.
                bookId = intent.getLongExtra("qdBookId", -1);
                bookType = intent.getIntExtra("bookType", QDBookType.TEXT.getValue());
            } else {
                bookId = -1;
            }
            if(bookId < 0) {
                finish();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected void showLoadingMore() {
        // Character limits, inclusive. showHeader uses them to decide whether a restored draft may
        // be submitted at once.
        minLength = 5;
        maxLength = 1000;
    }

    @Override
    protected void showHeader() {
        super.showHeader();
        titleView.setText(getString(R.string.fabiao_pinglun));
        String last = QDConfig.getInstance().GetSetting("SettingLastComment", "");
        if (FormatUtils.isBlank(last)) {
            editText.setHint(String.format("%1$s...", getString(R.string.shuodian_shenme)));
        } else {
            editText.setText(last);
            // A restored draft enables submit only if its length is within the limits; for
            // example, a 3-character draft leaves submit disabled.
            if(last.length() >= minLength
                    && last.length() <= maxLength) {
                setSubmitEnabled(true);
            }
        }
    }

    @Override
    protected void onSubmit() {
        commentBody = editText.getText().toString();
        if (postCallback == null) {
            initPostCallback();
        }
        // The three numeric arguments are passed unchanged as 0, 0 and 1; the callback reports
        // start, success and error for this request.
        BookInteractionApi.submitReview(this, bookId, bookType, commentBody, 0, 0, 1, postCallback);
        //发表按钮统计
        UedasUidLoader.track("qd_I02", false, new IdNamePair(20161017, String.valueOf(bookId)));
    }

    private void initPostCallback()
    {
        postCallback = new HttpResultCallback() {
            @Override
            public void onStart() {
                // Input and submit stay disabled while the request runs; onError re-enables them,
                // so a failure never leaves the screen locked.
                editText.setEnabled(false);
                inputMethodManager.showSoftInput(editText, 0);
                submitView.setEnabled(false);
            }

            @Override
            public void onSuccess(QDHttpResp result) {
                showSection(getString(R.string.fabuchenggong));
                JSONObject json = result.toJson();
                UserTokenItem userTokenItem = QDUserManager.getInstance().getCurrentUser();
                Intent intent = new Intent();
                intent.putExtra("UserId", userTokenItem.UserId);
                intent.putExtra("UserName", userTokenItem.NickName);
                intent.putExtra("UserHeadIcon", QDUserManager.getInstance().getUserHeadIcon());
                intent.putExtra("PostDate", System.currentTimeMillis());
                intent.putExtra("Body", editText.getText().toString());

                if (json != null) {
                    // The new comment's id comes from the response's Data field and defaults to 0;
                    // it is left out entirely when the body is not JSON.
                    intent.putExtra("Id", json.optLong("Data", 0));
                }

                setResult(RESULT_OK, intent);

                // Clearing the text makes onStop save an empty draft, so the sent comment is not
                // restored next time.
                editText.setText("");

                EventBus.getInstance().post(new ChapterEvent(305));
                // The screen finishes only when showMztNotice returns false; otherwise it stays
                // open.
                if (!BuyResultToast.showMztNotice(BookCommentDeliverActivity.this, result.getData(), false)) {
                    finish();
                }
            }

            @Override
            public void onError(int code, QDHttpResp result) {
                editText.setEnabled(true);
                submitView.setEnabled(true);
                switch (code)
                {
                    case -4:
                        showSection(getString(R.string.qing_shuru_fabiaopinglun));
                        break;
                    case -3:
                        showSection(getString(R.string.gaishu_buzhici_pinglun));
                        break;
                    case -2:
                        //显示奖励对话框
                        showRewardDialog();
                        finish();
                        break;
                    case -1:
                        showSection(result.getErrorMessage());
                        break;
                    case -6:
                        // If the error body cannot be read as JSON, the generic failure message is
                        // shown instead.
                        try {
                            JSONObject json = result.toJson();
                            String message = json.optString("Message");
                            showSection(message);
                        } catch (Exception ex) {
                            showSection(getString(R.string.fabiao_pinglun_shibai));
                        }
                        break;
                    // Any other code shows no message, though the inputs are still re-enabled
                    // above.
                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Runs on every stop, so the draft holds whatever the field contains then, including an
        // empty string after a successful post or a confirmed discard.
        QDConfig.getInstance().SetSetting("SettingLastComment", editText.getText().toString());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key's confirmation is skipped under automated monkey testing and when the
        // input is empty.
        if ((!ActivityManager.isUserAMonkey()) && (keyCode == KeyEvent.KEYCODE_BACK) && (!TextUtils.isEmpty(editText.getText().toString())))
        {
            confirmDiscard();
            // Consumes the back key so the screen stays open until the dialog's confirm button
            // closes it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void confirmDiscard()
    {
        // Only the confirm button has a listener here. It clears the text before finishing, so
        // onStop stores an empty draft.
        DialogUtils.showConfirmDialogInternal(this, getResources().getString(R.string.tishi), getResources().getString(R.string.fangqi_fabiao_shuping),
                getResources().getString(R.string.queding), getResources().getString(R.string.quxiao),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        editText.setText("");
                        finish();
                    }
                }, null, null, false, null);
    }

}

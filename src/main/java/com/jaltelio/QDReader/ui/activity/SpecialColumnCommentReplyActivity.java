/*
 * Dialog-style input screen that posts a comment on a column or replies to an existing review.
 * start packs the column id, reply flag, quoted message, user name and review id into the intent
 * and launches for request code 1001 with no transition; onNoticeClick reads them back. On submit
 * the text goes to CommunityApi.replyReview. A JSON Result of 0 sets result code 1001 and closes
 * the screen, which SpecialColumnCommentsActivity handles as a newly posted comment.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;

import org.json.JSONObject;

public class SpecialColumnCommentReplyActivity extends QDBaseDialogInputActivity {
    long columnId;
    boolean isReplyOther;
    String replyMsg;
    String replyUserName;
    long reviewId;

    MessageTextView replyContentView;

    public static void start(Activity fromActivity, long columnId, boolean isReplyOther, String replyMsg, String replyUserName, long reviewId) {
        Intent intent = new Intent(fromActivity, SpecialColumnCommentReplyActivity.class);
        intent.putExtra("columnId", columnId);
        intent.putExtra("isReplyOther", isReplyOther);
        intent.putExtra("replyMsg", replyMsg);
        intent.putExtra("replyUserName", replyUserName);
        intent.putExtra("reviewId", reviewId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1001 matches the result code set after a successful post.
        fromActivity.startActivityForResult(intent, 1001);
        fromActivity.overridePendingTransition(0,0);
    }

    @Override
    protected void onNoticeClick() {
        super.onNoticeClick();
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to 0, false or null, so a launch without start posts to
            // column 0 with no reply target.
            columnId = intent.getLongExtra("columnId", 0);
            isReplyOther = intent.getBooleanExtra("isReplyOther", false);
            replyMsg = intent.getStringExtra("replyMsg");
            replyUserName = intent.getStringExtra("replyUserName");
            reviewId = intent.getLongExtra("reviewId", 0);
        }
    }

    @Override
    protected void showHeader() {
        // The limits are set before super.showHeader runs, so any use of them there already sees 1
        // and 500.
        minLength = 1;//最小评论长度设置
        maxLength = 500;
        super.showHeader();
        titleView.setText(getString(R.string.zhuanlan_pinlun));
        submitView.setText(getResources().getString(R.string.fabiao));
    }

    @Override
    protected void onSubmit() {
        UedasUidLoader.track("qd_C213", false);
        postComment(columnId, editText.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reply branch relies on onNoticeClick having filled isReplyOther and replyMsg during
        // super.onCreate, since they are read right after it.
        if (isReplyOther){
            titleView.setText(getString(R.string.huifu_pinglun));
            replyContentView = (MessageTextView) findViewById(R.id.tvReplyContent);
            if (!FormatUtils.isBlank(replyMsg)) {
                replyContentView.setVisibility(View.VISIBLE);
                replyContentView.setText(replyMsg);
                // A long quoted message is cut to two lines and ends with an ellipsis.
                replyContentView.setMaxLines(2);
                replyContentView.setEllipsize(TextUtils.TruncateAt.END);
            }
            // The hint shows the name of the user being replied to.
            editText.setHint(replyUserName);
        }else{
            titleView.setText(getString(R.string.fabiao_pinglun));
        }

        withParams(this, new HashMap<String, Object>());
    }

    public void postComment(long columnId,String firstContent) {
        String replyContent = firstContent;
        if (isReplyOther) {
            // The name is put directly before the text with nothing in between. For example, a
            // name of "@Ann:" and the text "hi" are sent as "@Ann:hi".
            replyContent = this.replyUserName + firstContent;
        }
        CommunityApi.replyReview(this,columnId,reviewId,replyContent,new ResponseListener(){
            @Override
            public void onFailure(QDHttpResp resp) {
                QDToast.show(AppContext.getApplication(),resp.getErrorMessage(), false);
            }
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                // Success needs non-null JSON with Result 0. A missing Result defaults to -1 and
                // is treated as failure, and the server's Message is shown instead.
                if(json!=null && json.optInt("Result",-1)==0){
                    setResult(1001);
                    finish();
                }else{
                    QDToast.show(AppContext.getApplication(),json==null?null:json.optString("Message"), false);
                }
            }
        });
    }

    @Override
    protected void confirmDiscard() {
        super.confirmDiscard();
        // After the base class's discard handling, the input screen closes.
        finish();
    }
}

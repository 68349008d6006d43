/*
 * Collects a new comment or a reply for a micro-blog trend in a dialog-style input screen and
 * sends it with MicroBlogApi.postComment. The static launchers put the trend id, feed type and a
 * type flag into the Intent (0 for a new comment, 1 for a reply), and for replies also the reply
 * id and the quoted user and text. onNoticeClick reads these back into fields and finishes when
 * the id is not positive. showHeader and onSubmit then use those fields. A successful post sets
 * RESULT_OK, posts BaseEvent 800 and closes the screen, and Back with unsent text asks before
 * discarding it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MicroBlogTrendCommentDeliverActivity extends QDBaseDialogInputActivity {

    //目前提供的类型为 0新评论  1 回复评论
    private int commentType = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap<>());
    }

    /**
     * Type is fixed to 0 and no reply extras are set, so onNoticeClick resets replyId to -1 and
     * both quote strings to empty.
     */
    public static void launchComment(Context context, int requestCode, long trendId,int feedType) {

        Intent intent = new Intent(context, MicroBlogTrendCommentDeliverActivity.class);
        intent.putExtra("id", trendId);
        intent.putExtra("feedType",feedType);
        intent.putExtra("type",0);
        startWithFlags(context, intent, requestCode);
    }

    /**
     * replyUser and content are stored as quoteUserName and quoteContent, which showHeader renders
     * as a two-line quote above the editor.
     */
    public static void launchReply(Context context, int requestCode, long trendId,int feedType,long replyId,String replyUser, String content) {

        Intent intent = new Intent(context, MicroBlogTrendCommentDeliverActivity.class);
        intent.putExtra("id", trendId);
        intent.putExtra("feedType",feedType);
        intent.putExtra("type",1);
        intent.putExtra("replyId",replyId);
        intent.putExtra("quoteUserName",replyUser);
        intent.putExtra("quoteContent",content);
        startWithFlags(context, intent, requestCode);
    }


    /**
     * The context is cast to BaseActivity on both paths, so callers must pass one: the cast is
     * needed for startActivityForResult when requestCode is above 0 and for
     * overridePendingTransition(0, 0) in every case. A requestCode of 0 or less starts the screen
     * without expecting a result.
     */
    private static void startWithFlags(Context context, Intent intent, int requestCode) {
        // setFlags replaces any flags already on the Intent. With CLEAR_TOP, an existing instance
        // in the task is brought forward and the activities above it are cleared.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (requestCode > 0)
            ((BaseActivity) context).startActivityForResult(intent, requestCode);
        else
            context.startActivity(intent);
        ((BaseActivity) context).overridePendingTransition(0, 0);
    }
    private long targetId;
    private int feedType;
    private String content;
    private long replyId;
    private String quoteUserName;
    private String quoteContent;
    @Override
    protected void onNoticeClick() {
        try{
            Intent intent = getIntent();
            if(intent != null){
                // The -1 default makes a missing id fail the check below and close the screen.
                targetId = intent.getLongExtra("id", -1);
                feedType = intent.getIntExtra("feedType",0);
                commentType = intent.getIntExtra("type",0);
                // Reply extras are read only for type 1. Any other type resets them, so a new
                // comment is posted with replyId -1 and empty quotes.
                if(commentType == 1){
                    replyId = intent.getLongExtra("replyId", -1);
                    quoteUserName = intent.getStringExtra("quoteUserName");
                    quoteContent = intent.getStringExtra("quoteContent");
                }else{
                    replyId = -1;
                    quoteUserName = "";
                    quoteContent = "";
                }
            }else{
                targetId = -1;
            }
            // This check covers a null Intent, a missing id, and zero or negative ids. finish()
            // only schedules the close, so the method still returns normally.
            if(targetId <= 0 ){
                finish();
            }
        }catch(Exception e){
            Logger.exception(e);
        }

    }

    @Override
    protected void showLoadingMore() {
        // Assigns the base class's minLength and maxLength bounds: 1 and 150.
        minLength = 1;
        maxLength = 150;
    }

    @Override
    protected void showHeader() {
        super.showHeader();
        if(isNewComment()){
            titleView.setText(getString(R.string.fabiao_pinglun));
            editText.setHint(getString(R.string.shuodian_shenme));
        }else{
            titleView.setText(getString(R.string.huifu_pinglun));
            Spanned span;
            // The quote line stays hidden when the quoted text is blank. When the user name is
            // blank, the text is shown without a prefix.
            if(! FormatUtils.isBlank(quoteContent)){
                if(FormatUtils.isBlank(quoteUserName)){
                    span = new SpannableString(quoteContent);
                }else {
                    // Example: the name "reader1" with the text "hi" builds <b>reader1：</b>hi,
                    // which shows the name and the full-width colon in bold.
                    span = new SpannableString(Html.fromHtml(String.format("<b>%1$s："
                            + "</b>%2$s", quoteUserName,quoteContent)));
                }
                replyView.setText(span);
                replyView.setMaxLines(2);
                replyView.setVisibility(View.VISIBLE);
            }
            // For a named user the hint becomes the reply string followed by "@reader1". A blank
            // name falls back to the new-comment hint.
            if(FormatUtils.isBlank(quoteUserName)){
                editText.setHint(getString(R.string.shuodian_shenme));
            }else{
                editText.setHint(String.format("%1$s@%2$s", getString(R.string.huifu), quoteUserName));
            }
        }
    }

    @Override
    protected void onSubmit() {
        // The text is sent as typed, together with feedType, targetId, commentType and replyId
        // from onNoticeClick.
        content = editText.getText().toString();
        MicroBlogApi.postComment(MicroBlogTrendCommentDeliverActivity.this,feedType,targetId,content,commentType,replyId,new TypedJsonCallback<JSONObject>() {
            @Override
            public void onStart() {
                super.onStart();
                // The submit button and editor stay disabled while the request runs. Only
                // onServerError turns them back on, because success closes the screen.
                submitView.setEnabled(false);
                editText.setEnabled(false);
                inputMethodManager.showSoftInput(editText, 0);
            }

            @Override
            public void onSuccess(JSONObject data, String msg, int code) {
                showSection(msg);
                // RESULT_OK reaches a caller that launched with a requestCode above 0. Event 800
                // is posted on the shared EventBus in every successful case.
                setResult(RESULT_OK);
                EventBus.getInstance().post(new BaseEvent(800));
                finish();
            }

            @Override
            public void onServerError(int retStatus, String retMsg) {
                submitView.setEnabled(true);
                editText.setEnabled(true);
                showSection(retMsg);
            }

            @Override
            public boolean shouldHandleLogin() {
                // When the callback asks about login, this screen calls showRewardDialog itself
                // and answers false.
                showRewardDialog();
                return false;
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Under monkey testing the discard prompt is skipped. Otherwise Back with non-empty text
        // opens confirmDiscard and consumes the key, while an empty editor falls through to the
        // default Back handling.
        if (!ActivityManager.isUserAMonkey()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                String content = editText.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    confirmDiscard();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void confirmDiscard() {
        // The message is chosen by isNewComment. Only the confirm button has a listener: it clears
        // the editor and then finishes. The cancel button has none.
        DialogUtils.showConfirmDialogInternal(this, getResources().getString(R.string.tishi), getResources().getString(isNewComment() ? R.string.fangqi_fabiao_pinglun : R.string.fangqi_huifu_pinglun),
                getResources().getString(R.string.queding), getResources().getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        editText.setText("");
                        finish();
                    }
                }, null, null ,false, null);
    }
    private boolean isNewComment(){
        return commentType == 0;
    }
}

/*
 * Runs a share for a target 5 item through WeiboShare, or handles an SDK request intent and
 * closes. For a share it checks the app and version, shows a spinner, and asks the server to
 * shorten the item URL before starting the share. The result arrives through shareCallBack, which
 * reports success and finishes. onRestart, onNewIntent and onActivityResult share two flags that
 * decide when the activity closes after control returns to it.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.ShareItem;
import com.jaltelio.QDReader.component.share.ShareBase;
import com.jaltelio.QDReader.component.share.WeiboShare;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.net.URLEncoder;

/**
 * 使用微博sdk分享
 */

public class ShareWeiboActivity extends Activity {
    private ShareItem shareItem;
    private ShareBase shareBase;
    /**
     * True until the first onRestart. onNewIntent sets it again, so the next restart does not
     * finish.
     */
    private boolean awaitingReturn = true;
    /**
     * Once true, the delayed finish scheduled by onActivityResult is skipped.
     */
    private boolean newIntentReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent1 = getIntent();
        // An intent with this action, compared ignoring case, is handled at once and the activity
        // closes without sharing.
        if ("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY".equalsIgnoreCase(intent1
                .getAction())) {
            handleSdkRequest();
            finish();
        } else {

            shareItem = (ShareItem) intent1.getSerializableExtra("ShareItem");
            // Only items with target 5 go on. A missing item or any other target ends with the
            // parameter error message.
            if (shareItem != null&&shareItem.ShareTarget == 5) {

                shareBase = new WeiboShare();
                if (!shareBase.isAppInstalled()) {
                    finishWithMessage(getString(R.string.share_weibo_fail_retry));
                } else if (!shareBase.isVersionSupported()) {
                    finishWithMessage(getString(R.string.share_weibo_fail_please_upgrade));
                } else {

                    //显示加载动画
                    CircleProgressBar progressBar = new CircleProgressBar(this);
                    LinearLayout layout = new LinearLayout(this);
                    layout.setGravity(Gravity.CENTER);
                    layout.addView(progressBar,
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    setContentView(layout);

                    //微博分享时，将长链接转为短链接分享
                    QDHttpClient httpClient = new QDHttpClient.Builder().build();
                    // On success the returned data, after a fixed prefix, replaces the item URL
                    // and the share starts. A response that is not successful only shows a toast
                    // and leaves the spinner up. A transport failure finishes with the error and
                    // the response code.
                    httpClient.enqueueGet(toString(), Urls.getShortUrl(shareItem.Url), new ResponseListener() {
                        @Override
                        public void onSuccess(QDHttpResp resp) {
                            if(resp!=null&&resp.isSuccess()){

                                String shortUrl = "http://short.example/"+resp.getData();
                                shareItem.Url = shortUrl;
                                if (shareBase == null)
                                    shareBase = new WeiboShare();
                                shareBase.startShare(ShareWeiboActivity.this, shareItem, shareCallBack);//执行分享
                            }else{
                                QDToast.show(ShareWeiboActivity.this, getString(R.string.network_error), false);
                            }
                        }

                        @Override
                        public void onFailure(QDHttpResp resp) {
                            finishWithMessage(getString(R.string.network_error) + "(" + resp.getCode() + ")");
                        }
                    });

                }
            } else {
                finishWithMessage(getString(R.string.share_weibo_fail_param_error));
            }
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The first restart keeps the activity for target 5 and clears the flag. A later restart
        // without a new intent in between finishes.
        if (shareItem.ShareTarget != 5 || !awaitingReturn) {
            finish();
        }
        awaitingReturn = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        awaitingReturn = true;
        newIntentReceived = true;
        if (shareItem.ShareTarget == 5) {
            handleSdkRequest();
        }
    }
    private ShareBase.ShareCallBack shareCallBack = new ShareBase.ShareCallBack() {
        @Override
        public void onComplete(boolean success,
                               String errMessage, ShareItem shareItem) {
            // Success sends the server report and finishes quietly. Failure toasts errMessage
            // before finishing.
            if (success) {
                reportShareSuccess(shareItem);
                finishWithMessage("");
            } else {
                finishWithMessage(errMessage);
            }
        }
    };

    private void finishWithMessage(String message) {
        // A null or empty message finishes without a toast.
        if (message != null && message.length() > 0) {
            QDToast.show(this, message, Toast.LENGTH_LONG);
        }

        finish();
    }

    public void reportShareSuccess(final ShareItem shareItem)
    {
        // Sends the same fields as ShareActivity.reportShareSuccess, on a pool thread.
        ThreadPool.getInstance(0).submit(new Runnable()
        {

            @Override
            public void run() {
                QDHttpClient httpClient = new QDHttpClient.Builder()
                        .setFlagB(true)
                        .build();
                ContentValues contentValues = new ContentValues();
                contentValues.put("tg", String.valueOf(shareItem.ShareTarget));
                contentValues.put("bid", String.valueOf(shareItem.BookId));
                contentValues.put("t", String.valueOf(shareItem.ShareType));
                contentValues.put("s", "1");
                contentValues.put("gid", QDUserManager.getInstance().getGUID());
                contentValues.put("sw", URLEncoder.encode(shareItem.Description));
                contentValues.put("cid", String.valueOf(shareItem.ChapterId));
                httpClient.executePost(Urls.getShareSuccessAddStatusUrl(), contentValues);
            }
        });
    }

    private void handleSdkRequest() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes 200 ms after a result unless onNewIntent has run by then. The Handler is bound
        // to the calling thread's looper, which is the main thread here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!newIntentReceived) {
                    finish();
                }
            }
        }, 200);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}

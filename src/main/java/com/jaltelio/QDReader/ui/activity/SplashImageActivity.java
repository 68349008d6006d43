/*
 * Image splash that decodes the file named in its intent at screen size, shows it with a skip
 * button and a 3-second countdown, and then moves to MainGroupActivity. A Timer task posts message
 * 1 each second to uiHandler, and handleMessage updates the button and leaves when the count runs
 * out. A blank path, an invalid file or a failed decode goes straight to the main screen. Tapping
 * the image opens actionUrl with a VIEW intent. Pausing stops the countdown, and returning after a
 * pause leaves for the main screen.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.bitmap.ImageUrlUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashImageActivity extends BaseActivity implements Handler.Callback {

    private int countdownMillis = 3000;
    private Timer timer = new Timer();
    private UiHandler uiHandler;
    private Button skipButton;
    private ImageView splashImage;
    private Bitmap splashBitmap;
    private String actionUrl;
    private boolean hasPaused = false;
    private long splashId;

    /**
     * Image taps do nothing unless actionUrl is non-empty. If no activity can handle the URL, the
     * user goes to the main screen. On success this activity stays open; the pause that follows
     * cancels the countdown, and the next resume leaves. Event qd_O05 is logged with the URL
     * either way.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //闪屏界面点击事件监听
                case R.id.imgSplashScreen:
                    if (actionUrl != null && actionUrl.length() != 0) {
                        try {
                            Uri uri = Uri.parse(actionUrl);
                            Intent viewIntent = new Intent("android.intent.action.VIEW", uri);
                            startActivity(viewIntent);
                        } catch (Exception ex) {
                            Logger.exception(ex);
                            onNoticeClick();
                        }
                        showLoadingMore();

                        IdNamePair pair = new IdNamePair(20161022, actionUrl);
                        trackEvent("qd_O05", false, false, new IdNamePair[]{pair});
                    }
                    break;
                //闪屏界面跳过按钮
                case R.id.splash_skip_button:
                    // Skip cancels the task and the timer, then goes to the main screen.
                    showHeader();
                    showLoadingMore();
                    countdownMillis = 0;
                    onNoticeClick();
                    break;
            }
        }
    };


    /**
     * Posts from the Timer thread to the UI thread. uiHandler is created in onCreate before
     * loadImage schedules this task, so it is set by the first run.
     */
    private TimerTask countdownTask = new TimerTask() {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = 1;
            uiHandler.sendMessage(msg);
        }

    };

    /**
     * startActivity is not wrapped here, and no transition is overridden.
     */
    public static void launch(SplashActivity activity, String fileName, String targetUrl, long splashId) {
        Intent intent = new Intent();
        intent.setClass(activity, SplashImageActivity.class);

        intent.putExtra("imageFilePath", fileName);
        intent.putExtra("actionUrl", targetUrl);
        intent.putExtra("splashId", splashId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnabled(false);

        Intent intent = getIntent();
        actionUrl = intent.getStringExtra("actionUrl");
        String strImageFilePath = intent.getStringExtra("imageFilePath");
        splashId = intent.getLongExtra("splashId", 0);

        uiHandler = new UiHandler(this);

        setContentView(R.layout.splash_image_layout);

        splashImage = (ImageView) findViewById(R.id.imgSplashScreen);
        // Both views stay hidden until decoding succeeds, so a failed load never shows an empty
        // frame.
        splashImage.setVisibility(View.GONE);
        skipButton = (Button) findViewById(R.id.splash_skip_button);
        skipButton.setVisibility(View.GONE);

        loadImage(strImageFilePath);

        Map<String, Object> ids = new HashMap<String, Object>();
        ids.put("splashId", String.valueOf(splashId));
        withParams(this, ids);

        Map<String, Object> params = new HashMap<String, Object>();
        // String.valueOf turns a null actionUrl into the text "null" in the tracking parameters.
        params.put("actionUrl", String.valueOf(actionUrl));
        params.put("splashId",String.valueOf(splashId));
        withIdParams(parseTrackIds("imgSplashScreen"), params);
    }

    private void loadImage(String strImageFilePath) {

        // A blank path, a file rejected by isValidFile, or a null bitmap, which includes a caught
        // OutOfMemoryError, each lead to the main screen.
        if (!FormatUtils.isBlank(strImageFilePath)) {
            if (!AudioBookFileUtils.isValidFile(strImageFilePath)) {
                onNoticeClick();
            } else {
                try {
                    splashBitmap = ImageUrlUtil.decodeCompressed(strImageFilePath, AppConfig.getInstance().getScreenWidth(), AppConfig.getInstance().getScreenHeight());
                } catch (OutOfMemoryError e) {
                    Logger.exception(e);
                }

                if (splashBitmap == null) {
                    onNoticeClick();
                } else {
                    splashImage.setImageBitmap(splashBitmap);
                    splashImage.setOnClickListener(clickListener);
                    skipButton.setOnClickListener(clickListener);

                    splashImage.setVisibility(View.VISIBLE);
                    skipButton.setVisibility(View.VISIBLE);

                    countdownMillis = 3000;
                    try {
                        if (timer != null) {
                            // A zero delay makes the first tick show "3S" at once. Ticks follow
                            // each second until the fourth one leaves.
                            timer.schedule(countdownTask, 0, 1000);
                        }
                    } catch (IllegalStateException illegalState) {
                        ThrowableExtension.printStackTrace(illegalState);
                        Logger.exception(illegalState);
                    }
                }
            }
        } else {
            splashImage.setVisibility(View.GONE);
            skipButton.setVisibility(View.GONE);

            onNoticeClick();
        }

    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiHelper.setFullScreenView(getWindow().getDecorView(), true);
        if (hasPaused) {
            onNoticeClick();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the timer, the task and any queued tick so the countdown cannot navigate while
        // paused.
        showLoadingMore();
        showHeader();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        hasPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        showLoadingMore();
        showHeader();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        // The view is cleared before recycling so it never draws a recycled bitmap.
        if (splashBitmap != null && !splashBitmap.isRecycled()) {
            splashImage.setImageBitmap(null);
            splashBitmap.recycle();
        }
    }

    private void onNoticeClick() {
        Intent intent = new Intent();
        intent.setClass(this, MainGroupActivity.class);
        overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled = true;
        // Back or Home leave for the main screen; other keys report not handled.
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            onNoticeClick();
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String seconds = String.valueOf(countdownMillis / 1000);

                // From 3000 the button reads "3S", "2S" and "1S"; at 0 the timer is cancelled and
                // the user moves on. The task itself is cancelled later in onPause or onDestroy.
                if (countdownMillis >= 1000) {
                    skipButton.setText(getString(R.string.tiaoguo) + "\n" + seconds + "S");
                    countdownMillis -= 1000;
                } else {
                    showLoadingMore();
                    onNoticeClick();
                }
                break;
        }
        return false;
    }

    /**
     * Both cancel helpers set their field to null, so calling them again from onPause and
     * onDestroy does nothing.
     */
    private void showLoadingMore() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showHeader() {
        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}

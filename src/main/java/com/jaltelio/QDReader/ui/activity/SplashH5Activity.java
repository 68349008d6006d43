/*
 * Web-page splash built on QDBrowserActivity, showing the URL from its intent and then moving on
 * to MainGroupActivity. With needSkipBtn (default true, false when SplashActivity opens the
 * bundled page) it overlays a skip button and runs a 3-second countdown. A Timer task posts
 * message 1 each second to uiHandler, and handleMessage updates the button until the count drops
 * below 1000, then cancels the timer and leaves. Pausing cancels the timer and the task, and a
 * resume after a pause or a Back press goes straight to the main screen.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SplashH5Activity extends QDBrowserActivity {

    /**
     * Read from the intent with a default of 0 and sent only as a tracking parameter.
     */
    private long splashId;

    private int countdownMillis = 3000;
    /**
     * Used only once: showHeader cancels it and sets it to null, and it is never recreated, so the
     * countdown cannot restart on this instance.
     */
    private Timer timer = new Timer();
    private UiHandler uiHandler;
    private Button skipButton;
    private boolean hasPaused = false;
    private boolean needSkipButton;

    /**
     * Skip stops the timer, zeroes the count so a queued tick cannot redraw it, and leaves for the
     * main screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.splash_skip_button:
                    SplashH5Activity.this.showHeader();
                    countdownMillis = 0;
                    showLoadingMore();
                    break;
            }
        }
    };

    /**
     * Runs on the Timer thread, so it only posts a message for the UI thread to handle. uiHandler
     * is non-null because the task is scheduled only when needSkipButton is set, which is also
     * when the handler is created.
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
     * needSkipBtn is not set, so splashes started this way get the countdown. If startActivity
     * throws, the same intent is retargeted to the main screen.
     */
    public static void launch(Activity context, String absolutePath, long splashId) {
        Intent intent = new Intent();
        intent.setClass(context, SplashH5Activity.class);
        intent.putExtra("isShowTop", false);
        intent.putExtra("Url", "file:///" + absolutePath);
        intent.putExtra("splashId", splashId);

        context.overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        try {
            context.startActivity(intent);
        } catch (Exception ex) {
            Logger.exception(ex);
            intent.setClass(context, MainGroupActivity.class);
            context.startActivity(intent);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initAutoTracker();
        super.onCreate(savedInstanceState);

        setSwipeBackEnabled(false);

        Intent intent = getIntent();
        needSkipButton = intent.getBooleanExtra("needSkipBtn", true);
        splashId = intent.getLongExtra("splashId", 0);

        // The overlay is added on top of the browser content. The image view of the shared layout
        // is hidden because only the button is needed here.
        if (needSkipButton) {
            uiHandler = new UiHandler(this);
            View splashView = LayoutInflater.from(this).inflate(R.layout.splash_image_layout, null);
            addContentView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView splashImage = (ImageView) splashView.findViewById(R.id.imgSplashScreen);
            splashImage.setVisibility(View.GONE);

            skipButton = (Button) splashView.findViewById(R.id.splash_skip_button);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(clickListener);

            splashImage.setVisibility(View.GONE);

            countdownMillis = 3000;
        }

        Map<String, Object> ids = new HashMap<String, Object>();
        ids.put("splashId", String.valueOf(splashId));
        withParams(this, ids);
    }


    @Override
    protected void onResume() {
        super.onResume();
        SystemUiHelper.setFullScreenView(getWindow().getDecorView(), true);
        if (needSkipButton) {
            // The countdown starts 300 ms after resume. After a pause, onPause has set the timer
            // and task to null, so nothing is scheduled and the hasPaused check below sends the
            // user on. IllegalStateException from schedule is logged.
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    skipButton.setVisibility(View.VISIBLE);

                    if (timer != null && countdownTask != null) {
                        try {
                            timer.schedule(countdownTask, 0, 1000);
                        } catch (IllegalStateException e) {
                            ThrowableExtension.printStackTrace(e);
                            Logger.exception(e);
                        }
                    }

                }
            }, 300);
        }
        if (hasPaused) {
            showLoadingMore();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves for the main screen instead of returning to the previous screen; other keys
        // report not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showLoadingMore();
            return true;
        }
        return false;
    }

    private void showLoadingMore() {
        Intent intent = new Intent();
        intent.setClass(this, MainGroupActivity.class);
        overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        startActivity(intent);
        finish();
    }

    /**
     * Starting from 3000, the ticks show "3S", "2S" and "1S" while the count falls to 0, and the
     * fourth tick, about 3 s in, cancels the timer and leaves.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String seconds = String.valueOf(countdownMillis / 1000);
                if (countdownMillis >= 1000) {
                    if (skipButton != null)
                        skipButton.setText(getString(R.string.tiaoguo) + "\n" + seconds + "S");
                    countdownMillis -= 1000;
                } else {
                    showHeader();
                    showLoadingMore();
                }
                break;
        }
        return false;
    }

    /**
     * Idempotent, because the null check makes repeated calls from onPause and onDestroy harmless.
     */
    private void showHeader() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void showFooter() {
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

    /**
     * Clearing the handler also drops the 300 ms start runnable and any queued tick, so nothing
     * navigates while the screen is paused. hasPaused is set even when no countdown runs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (needSkipButton) {
            showHeader();
            showFooter();
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
            }
        }
        hasPaused = true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        showHeader();
        showFooter();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
    }

}

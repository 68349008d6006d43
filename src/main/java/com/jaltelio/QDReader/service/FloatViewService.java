/*
 * Shows one floating overlay window above other apps, chosen by the int "ViewType" in the start
 * intent's extras. Type 0 gives a 30dp strip at the bottom, and tapping it opens the feedback
 * screen. Type 1 gives a 320dp panel whose buttons either copy text to the clipboard or close the
 * panel. Each start that carries extras goes through showFloatView, which removes any earlier
 * window before adding the new one. Stopping the service, including from the panel's own buttons,
 * runs onDestroy, which takes the window down.
 */
package com.jaltelio.QDReader.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.customerview.FloatView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SubmitFeedBackActivity;

public class FloatViewService extends Service
{
    /**
     * Built fresh on each showFloatView and also handed to the FloatView through setParams before
     * the window is added.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private FloatView floatView;
    /**
     * Read from the start extras; a missing key reads as 0, so extras without "ViewType" give the
     * bottom strip.
     */
    int viewType;
    Bundle extras;

    @Override
    public IBinder onBind(Intent intent)
    {
        // The service is only started, never bound; returning null refuses any bind.
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
        // A null intent, or one without extras, leaves any window already on screen as it is.
        if (intent != null)
        {
            extras = intent.getExtras();
            if (extras != null)
            {
                viewType = extras.getInt("ViewType");
                // Each start removes the previous view, then builds and adds a new one, so only
                // the latest view is on screen.
                showFloatView();
                return super.onStartCommand(intent, flags, startId);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // floatView is null if no start ever carried extras or if the last addView failed.
        if (floatView != null)
        {
            windowManager.removeView(floatView);
        }
    }

    private void showFloatView()
    {
        // windowManager was set by the call that created floatView, so it is non-null whenever
        // floatView is.
        if (floatView != null)
        {
            windowManager.removeView(floatView);
            floatView = null;
        }
        floatView = new FloatView(getApplicationContext());
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // Taken from the application context, which is also the context used to build the view and
        // inflater.
        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        // Full display size in pixels: the width goes straight into layoutParams.width, the height
        // is used only to compute the y offset.
        int MATCH_PARENT = windowManager.getDefaultDisplay().getWidth();
        int MATCH_PARENT_HIGH = windowManager.getDefaultDisplay().getHeight();

        // TYPE_SYSTEM_ALERT draws above other apps and needs the overlay permission; without it
        // addView throws and the catch at the end clears floatView.
        layoutParams = new WindowManager.LayoutParams();
        //类型
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        layoutParams.format = PixelFormat.RGBA_8888;

        // Not focusable, so keys and focus stay with whatever is underneath; touches outside are
        // still reported to the view; NO_LIMITS lets the window extend past the screen edges.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        layoutParams.alpha = 1.0f;

        // A viewType other than 0 or 1 adds an empty FloatView, with only the type, format, flags
        // and alpha set above.
        switch (viewType)
        {
            case 0:
            {
                View tipView = inflater.inflate(R.layout.floatview_type_tip, null);
                TextView tip = (TextView) tipView.findViewById(R.id.tips);
                RelativeLayout rootLayout = (RelativeLayout) tipView.findViewById(R.id.view_tip);
                rootLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent();
                        // NEW_TASK is needed because startActivity is called from a Service
                        // context rather than an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(getApplicationContext(), SubmitFeedBackActivity.class);
                        startActivity(intent);
                    }
                });
                tip.setText(R.string.floatview_service_title);
                floatView.addView(tipView);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                layoutParams.x = 0;
                // Puts the strip's top its own height plus the status bar above the display
                // bottom: with a 1920 px display, dp2px(30) giving 90 and a 72 px status bar, y =
                // 1920 - 90 - 72 = 1758.
                layoutParams.y = MATCH_PARENT_HIGH - DensityUtil.dp2px(30.0f) - ScreenUtil.getStatusBarHeight();
                layoutParams.width = MATCH_PARENT;
                layoutParams.height = DensityUtil.dp2px(30.0f);
                break;
            }
            case 1:
            {
                final View layout = inflater.inflate(R.layout.floatview_type_weixin_tip, null);
                final TextView sure = (TextView) layout.findViewById(R.id.sure);
                final TextView noWeixin = (TextView) layout.findViewById(R.id.NO_weixin);
                TextView cancel = (TextView) layout.findViewById(R.id.cancel);
                cancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Stopping the service runs onDestroy, which removes this window.
                        Intent intentService = new Intent(getApplicationContext(), FloatViewService.class);
                        getApplicationContext().stopService(intentService);
                    }
                });
                sure.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        String text = noWeixin.getText().toString();
                        // Keeps only what follows the first colon, so "ID:abc" gives "abc"; with
                        // no colon indexOf gives -1, +1 makes 0 and the whole text is kept.
                        text = text.substring(text.indexOf(":") + 1, text.length());
                        cmb.setText(text);
                        QDToast.show(FloatViewService.this, R.string.copy_clipborad, 1);
                        Intent intentService = new Intent(getApplicationContext(), FloatViewService.class);
                        getApplicationContext().stopService(intentService);
                    }
                });
                floatView.addView(layout);
                layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                floatView.setBackgroundColor(Color.parseColor("#e6e6e6"));
                layoutParams.x = 0;
                // Same placement rule as the strip, with 320dp in place of 30dp.
                layoutParams.y = MATCH_PARENT_HIGH - DensityUtil.dp2px(320.0f) - ScreenUtil.getStatusBarHeight();
                layoutParams.width = MATCH_PARENT;
                layoutParams.height = DensityUtil.dp2px(320.0f);
            }
        }
        // If setParams or addView throws, floatView is set to null so neither the next start nor
        // onDestroy tries to remove a window that was never added.
        try
        {
            floatView.setParams(layoutParams);
            windowManager.addView(floatView, layoutParams);
        } catch (Exception e)
        {
            ThrowableExtension.printStackTrace(e);
            floatView = null;
        }
    }
}

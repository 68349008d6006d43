/*
 * Provides a plain view used as a status bar backdrop. create builds one that matches its parent's
 * width, takes its height from StatusBarUtil, and fills it with the given colour.
 */
package com.jaltelio.QDReader.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.util.StatusBarUtil;

public class StatusBarView extends View {

    public StatusBarView(Context context) {
        super(context);
    }

    public StatusBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * alpha is an int, so only 0 and 1 take the blended path through calculateStatusColor; any
     * other value paints the colour unchanged.
     */
    public static StatusBarView create(Activity activity, int color, int alpha) {
        StatusBarView statusBarView = new StatusBarView(activity);
        statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, StatusBarUtil.getStatusBarHeight((Context) activity)));
        if (alpha >= 0 && alpha <= 1) {
            statusBarView.setBackgroundColor(StatusBarUtil.calculateStatusColor(color, alpha));
        } else {
            statusBarView.setBackgroundColor(color);
        }
        return statusBarView;
    }
}

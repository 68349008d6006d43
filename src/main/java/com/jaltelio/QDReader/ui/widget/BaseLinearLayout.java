/*
 * Base LinearLayout that paints itself white and owns a UiHandler built with this view as its
 * callback, so messages sent through handler arrive at handleMessage here. Both constructors do
 * the same setup, and the second also stores itemId. Subclasses override handleMessage to act on
 * what they post.
 */
package com.jaltelio.QDReader.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.traditional.R;

public class BaseLinearLayout extends LinearLayout  implements Handler.Callback {
    protected Context context;
    protected TextView titleView;
    protected TextView subtitleView;
    protected TextView countView;
    protected View headerView;
    protected View dividerView;
    public UiHandler handler;
    public long itemId;
    public BaseLinearLayout(Context context) {
        super(context);
        this.context = context;
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        handler = new UiHandler(this);
    }
    public BaseLinearLayout(Context context, long itemId) {
        super(context);
        this.context = context;
        this.itemId = itemId;
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        handler = new UiHandler(this);
    }

    /**
     * Returns false for every message, which marks it as not handled; subclasses override this to
     * process their own messages.
     */
    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    protected String getResString(int resId) {
        return getResources().getString(resId);
    }


    /**
     * Passes a null token, which for an Android Handler removes every queued callback and message,
     * not just one kind.
     */
    public void cancelPending(){
        handler.removeCallbacksAndMessages(null);
    }
}

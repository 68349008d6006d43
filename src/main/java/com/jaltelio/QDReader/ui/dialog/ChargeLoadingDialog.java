/*
 * Shows a small centered loading dialog with a looping frame animation and an optional message.
 * setMessage stores the text and also shows the dialog. createContentView applies any stored text
 * and starts the animation through the handler. dismiss and setMessage both stop early when the
 * owning Activity is already finishing.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.setting.ThemeSettings;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

public class ChargeLoadingDialog extends BaseDialogBuilder {
    private TextView messageView;
    private ImageView iconView;
    private Context ownerContext;
    private String message;
    private View loadingView;

    private AnimationDrawable animation;
    /**
     * Every message this handler dispatches starts the animation, whatever the message carries.
     * The handler is bound to the looper of the thread that constructs the dialog.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            animation.start();
        }
    };

    public ChargeLoadingDialog(Context context) {
        super(context);
        this.ownerContext = context;
    }

    @Override
    protected View createContentView() {
        loadingView = LayoutInflater.from(ownerContext).inflate(R.layout.charge_quick_payment_loading,null);
        messageView = (TextView) loadingView.findViewById(R.id.show_message);
        iconView = (ImageView) loadingView.findViewById(R.id.charge_way_icon);

        // The icon's background in the layout must be an AnimationDrawable, otherwise this cast
        // throws.
        animation = (AnimationDrawable) iconView.getBackground();
        animation.setOneShot(false);
        startAnimation();

        // Applies text given through setMessage before the view existed; an empty message keeps
        // the layout's own text.
        if (messageView != null && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        setTransparentBackground(true);
        // In night mode a half-transparent black foreground dims the content. View.setForeground
        // is absent on older platform levels, where NoSuchMethodError is caught and the view stays
        // undimmed.
        if (ThemeSettings.getNightMode() == 1) {
            try {
                loadingView.setForeground(new ColorDrawable(0x7F000000));
            } catch (NoSuchMethodError e) {
                e.getStackTrace();
            }
        }
        return loadingView;
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            // Once the view exists, an empty or null message shows a default string resource
            // instead.
            messageView.setText(TextUtils.isEmpty(this.message) ? ownerContext.getString(R.string.zhengzai_jiazai) : this.message);
        }
        // For a finishing Activity the text still changes, but no window is shown.
        if (ownerContext instanceof Activity) {
            if (((Activity) ownerContext).isFinishing()) {
                return;
            }
        }

        setCanceledOnTouchOutside(false);
        setGravity(Gravity.CENTER);
        setWidth(DensityUtil.dpToPx(150));
        setDialogStyle(1);
        setAnimationStyle(android.R.style.Animation_Dialog);
        showWithMargins(0, 0);
    }

    @Override
    public void dismiss() {
        if (ownerContext instanceof Activity) {
            if (((Activity) ownerContext).isFinishing()) {
                return;
            }
        }

        // Any exception from the base dismiss is logged and not rethrown.
        try {
            super.dismiss();
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * Posting defers the start to a later turn of the handler's looper instead of starting while
     * the view is being created.
     */
    public void startAnimation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }
}

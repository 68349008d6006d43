/*
 * Builds a centered, fixed-size loading dialog of 250 by 82 dp with no background dim, from the
 * theme and layout resources, and exposes its single text line for updates. Because it extends
 * TrackedDialog, dismissing it also goes through that class's dismiss override.
 */
package com.jaltelio.QDReader.comic.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.ComicResources;
import com.jaltelio.QDReader.comic.util.ComicUtil;

/**
 * 加载提示框，消息内容调用{@link #setMessage(java.lang.String)}来更改。
 */
public class LoadingDialog extends TrackedDialog {

    private TextView messageView;

    public LoadingDialog(Context context) {
        super(context, ComicResources.StyleRes.LoadingDialogStyle);
        View layout = View.inflate(context, ComicResources.LayoutRes.login_loading_dialog, null);
        messageView = (TextView) layout.findViewById(ComicResources.IdRes.login_loading_msg);
        // Default text, which says loading failed and the app is exiting; callers replace it
        // through setMessage.
        messageView.setText("加载失败，正在退出…");
        setContentView(layout
                , new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT
                , WindowManager.LayoutParams.WRAP_CONTENT));
        // Window attributes are edited after setContentView so the centering, size and no-dim
        // settings are applied to the window as finally configured.
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.gravity = Gravity.CENTER;
        attr.dimAmount = 0.0f;
        // Clearing the dim flag as well as zeroing dimAmount keeps the content behind the dialog
        // fully visible.
        attr.flags &= ~(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        attr.height = ComicUtil.Screen.dpToPx(context, 82);
        attr.width = ComicUtil.Screen.dpToPx(context, 250);
        getWindow().setAttributes(attr);
    }

    /**
     * 设置加载描述
     * @param message 加载描述
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }
}

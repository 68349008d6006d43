/*
 * Loading and error overlay inflated from a layout: a three-bounce spinner while loading, and a
 * message with a reload button on error. showLoading brings back the spinner and hides the error
 * block, showError swaps the spinner for the message, and hideLoading hides all content; reload
 * taps go to the registered listener.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.traditional.R;

public class QDRecomLoadingView extends LinearLayout {
    private View contentView;
    private TextView msgView;
    private TextView reloadView;
    private LinearLayout errorContainer;
    private OnReloadClickListener reloadListener;
    private Runnable hideRunnable;
    private SpinKitView spinKitView;

    public interface OnReloadClickListener {
        void onClickReload();
    }

    public QDRecomLoadingView(Context context) {
        this(context, null);
    }

    public QDRecomLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QDRecomLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnClickReloadListener(OnReloadClickListener reloadListener) {
        this.reloadListener = reloadListener;
    }

    private void initView() {
        // With this view as the root, inflate attaches the layout to it and returns this view, so
        // hiding contentView hides the whole overlay.
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_recom_loading_view, this);
        contentView.setVisibility(GONE);
        spinKitView = (SpinKitView) contentView.findViewById(R.id.spinKitView);
        spinKitView.setColor(Color.parseColor("#D5D9E0"));
        spinKitView.setIndeterminateDrawable(new ThreeBounceDrawable());
        // The spinner starts once here; later calls only show or hide it.
        spinKitView.start();
        msgView = (TextView) contentView.findViewById(R.id.loading_msg);
        errorContainer = (LinearLayout) contentView.findViewById(R.id.loading_error_container);
        reloadView = (TextView) contentView.findViewById(R.id.loading_reload);
        reloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while no listener is registered.
                if (reloadListener != null) {
                    reloadListener.onClickReload();
                }
            }
        });
    }

    public void showLoading() {
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(VISIBLE);
        }
        if (spinKitView.getVisibility() == GONE) {
            spinKitView.setVisibility(VISIBLE);
        }
        if (errorContainer.getVisibility() == VISIBLE) {
            // INVISIBLE, unlike GONE, keeps the error block's space in the layout.
            errorContainer.setVisibility(INVISIBLE);
            errorContainer.setClickable(false);
        }
    }

    public void showError(String error) {
        contentView.setVisibility(VISIBLE);
        spinKitView.setVisibility(GONE);
        msgView.setText(error);
        errorContainer.setVisibility(VISIBLE);
    }

    /**
     * Any pending hide callback is removed from the view's queue and dropped before the content is
     * hidden; calling this while already hidden does nothing more.
     */
    public void hideLoading() {
        if (hideRunnable != null) {
            removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        if (contentView != null && contentView.getVisibility() == VISIBLE) {
            contentView.setVisibility(GONE);
        }
    }
}

/*
 * Shows a full-screen loading layer over an activity's content, switching between a spinner and an
 * error panel with reload and back buttons. The layer is inflated and attached to the activity in
 * the constructor and starts hidden. After that, showLoading, showError and hideLoading only
 * toggle visibility. showLoadingDelayed keeps its pending task in hideRunnable so that hideLoading
 * can cancel a show that has not fired yet, which keeps quick loads from flashing the layer.
 */
package com.jaltelio.QDReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.StatusBarUtil;

public class LoadingView extends LinearLayout {
    private View loadingView;
    private String message;
    private TextView reloadButton;
    private AppCompatImageView backButton;
    private TextView loadingMessage;
    private ReloadListener reloadListener;
    private TextView titleText;
    private LinearLayout errorContainer;
    private Activity activity;
    private SpinKitView spinKitView;
    private RelativeLayout titleLayout;
    private boolean withStatusBarPadding;
    private Runnable hideRunnable;

    public interface ReloadListener {
        void onNoticeClick();
    }

    public void setOnClickReloadListener(ReloadListener listener) {
        reloadListener = listener;
    }

    /**
     * The layer is attached to the activity here, so each new instance adds another layer to that
     * activity.
     */
    public LoadingView(Activity context, String message, boolean withStatusBarPadding) {
        super(context);
        this.message = message;
        activity = context;
        this.withStatusBarPadding = withStatusBarPadding;
        initViews();
    }

    private void initViews() {
        loadingView = activity.getLayoutInflater().inflate(R.layout.layout_qd_loading_view, null);
        // Starts GONE, so nothing shows until showLoading or showError.
        loadingView.setVisibility(View.GONE);
        spinKitView = (SpinKitView) loadingView.findViewById(R.id.spinKitView);
        spinKitView.setColor(Color.parseColor("#D5D9E0"));

        ThreeBounceDrawable sprite = new ThreeBounceDrawable();
        spinKitView.setIndeterminateDrawable(sprite);
        // The spinner animates from construction on, even while the layer is hidden.
        spinKitView.start();
        loadingMessage = (TextView) loadingView.findViewById(R.id.loading_msg);
        titleLayout = (RelativeLayout) loadingView.findViewById(R.id.rl_title);
        errorContainer = (LinearLayout) loadingView.findViewById(R.id.loading_error_container);
        backButton = (AppCompatImageView) loadingView.findViewById(R.id.loading_back);
        titleText = (TextView) loadingView.findViewById(R.id.loading_title);
        reloadButton = (TextView) loadingView.findViewById(R.id.loading_reload);

        if (withStatusBarPadding) {
            // Pads the title bar down by the status bar height so its content sits below the
            // status bar area.
            titleLayout.setPadding(0,StatusBarUtil.getStatusBarHeight((Context) activity),0,0);
        }

        // The constructor message becomes the title; error text goes to loadingMessage instead.
        titleText.setText(message);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(reloadListener!=null){
                    reloadListener.onNoticeClick();
                }
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        if (activity != null) {
            // Added as a MATCH_PARENT layer above the existing content, not inside this
            // LinearLayout.
            activity.addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void showLoading() {
        if (loadingView.getVisibility() == View.GONE) {
            loadingView.setVisibility(View.VISIBLE);
        }

        if (spinKitView.getVisibility() == View.GONE) {
            spinKitView.setVisibility(View.VISIBLE);
        }

        if (errorContainer.getVisibility() == View.VISIBLE) {
            // Hidden as INVISIBLE rather than GONE, so the panel keeps its layout space, and it is
            // made non-clickable.
            errorContainer.setVisibility(View.INVISIBLE);
            errorContainer.setClickable(false);
        }
    }

    /**
     * 延迟显示加载框，防止闪屏
     * @param delay
     */
    public void showLoadingDelayed(long delay) {
        // Replaces any earlier pending task. If called twice, the first task sees the second in
        // hideRunnable, shows the layer and clears the field, so the second task then does
        // nothing.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                if(hideRunnable!=null) {
                    showLoading();
                    hideRunnable = null;
                }
            }
        };
        LoadingView.this.postDelayed(hideRunnable, delay);
    }

    public void showError(String error) {
        loadingView.setVisibility(View.VISIBLE);
        spinKitView.setVisibility(View.GONE);
        loadingMessage.setText(error);
        errorContainer.setVisibility(View.VISIBLE);
    }

    public void hideLoadingDelayed(long delay) {
        // This task is not kept in hideRunnable, so hideLoading does not remove it, and it hides
        // the layer even if it was shown again in the meantime.
        LoadingView.this.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, delay);
    }

    public void hideLoading() {
        // Cancels a delayed show that has not fired, so a load that ends before the delay never
        // shows the layer.
        if (hideRunnable != null) {
            LoadingView.this.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }
}

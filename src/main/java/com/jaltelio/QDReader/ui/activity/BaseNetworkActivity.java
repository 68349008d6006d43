/*
 * Base screen that builds a shared layout around a subclass-supplied empty view and shows whether
 * a load is in progress, failed or produced the empty state. onCreate runs the showLoadingMore
 * hook, then showPrepare, which inflates the root, configures the title bar from showFooter, adds
 * the empty view below the title bar, and starts the first load through notifyLanguageChanged. The
 * same load hook runs on pull-to-refresh and when the network reconnects. Subclasses call
 * initRiskHandler or showError to switch between the empty view and the refresh layout.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.receiver.NetworkStateChangeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDActionBarView;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.HashMap;

/**
 * 带网络请求界面的基类，统一处理加载条与错误状态
 */
public abstract class BaseNetworkActivity extends BaseActivity {

    /**
     * Wraps the content area; its loading flag guards against starting a second load while one is
     * running.
     */
    protected QDRefreshLayout refreshLayout;

    protected LayoutInflater layoutInflater;

    protected LinearLayout titleBarLayout;

    /**
     * Mode value that makes applyTitleBarStyle apply the shaded immersive title bar; any other
     * mode leaves the bar unchanged.
     */
    protected int lightStatusMode = 1;
    protected RelativeLayout rootLayout;

    protected QDActionBarView actionBarView;

    /**
     * View built from the layout id that showHeader returns; it stays hidden until initRiskHandler
     * shows it.
     */
    protected View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        // Runs before any view exists, so subclasses can set fields in this hook that showPrepare
        // and its callbacks read.
        showLoadingMore();
        showPrepare();
        withParams(this, new HashMap<>());
    }

    private void showPrepare() {
        // Inflated with no parent, so it has no layout params; the next line sets them explicitly
        // to fill the window.
        rootLayout = (RelativeLayout) layoutInflater.inflate(R.layout.activity_network, null, false);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        titleBarLayout = (LinearLayout) rootLayout.findViewById(R.id.layoutTitleBar);
        actionBarView = (QDActionBarView) rootLayout.findViewById(R.id.actionbar_layout);
        setupTitleBar();
        refreshLayout = (QDRefreshLayout) rootLayout.findViewById(R.id.qdrefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                notifyLanguageChanged();
            }

        });
        // rootLayout is passed as the parent without attaching, so the view gets
        // RelativeLayout.LayoutParams; the cast and the BELOW rule below rely on that.
        emptyView = layoutInflater.inflate(showHeader(), rootLayout, false);
        emptyView.setVisibility(View.GONE);
        if(emptyView != null) {
            RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) emptyView.getLayoutParams();
            lps.addRule(RelativeLayout.BELOW, R.id.layoutTitleBar);
            emptyView.setLayoutParams(lps);
            rootLayout.addView(emptyView);
        }
        // onNoticeClick runs after this line, so subclasses can look up views in it.
        setContentView(rootLayout);
        onNoticeClick();
        // Shows the loading view and starts the first load, unless a load is already in progress.
        if (!refreshLayout.getIsLoading()) {
            refreshLayout.showLoadingView();
            notifyLanguageChanged();
        }
    }

    /**
     * Must return the layout resource id used for the empty view.
     */
    protected abstract int showHeader();

    protected void showLoadingMore() {
    }

    protected abstract void onNoticeClick();

    /**
     * Load hook: runs on the first show, on pull-to-refresh and on network reconnect.
     */
    protected abstract void notifyLanguageChanged();

    /**
     * Returning null makes setupTitleBar install a back button that finishes the activity.
     */
    protected TitleConfig showFooter()
    {
        return null;
    }

    protected void setupTitleBar() {
        TitleConfig titleConfig = showFooter();
        if(titleConfig != null) {
            if(!TextUtils.isEmpty(titleConfig.getTitle())) {
                actionBarView.setTitle(titleConfig.getTitle());
            }
            if(!TextUtils.isEmpty(titleConfig.getRightText())) {
                actionBarView.setRightTextviewStr(titleConfig.getRightText());
            }
            // -1 means no right image; the text-based TitleConfig constructor stores it.
            if(titleConfig.getRightImageRes() != -1) {
                actionBarView.setRightImageviewDrawable(titleConfig.getRightImageRes());
            }
            if(titleConfig.getChildClickListener() != null) {
                actionBarView.setChildOnClickListener(titleConfig.getChildClickListener());
            }
        } else {
            actionBarView.setBackButtonOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void applyTitleBarStyle(int mode) {
        if (titleBarLayout != null && actionBarView != null && mode == lightStatusMode) {
            StatusBarUtil.applyStatusBar(this, false);
            setImmersive(true);
            titleBarLayout.setFitsSystemWindows(true);
            titleBarLayout.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
            actionBarView.setActionBarBgDrawable(ContextCompat.getDrawable(this, R.drawable.bg_read_shade));
            actionBarView.setStyle(0);
        }
    }

    /**
     * Holds either right-side text or a right image, depending on the constructor used; the unused
     * one is null or -1, which setupTitleBar skips.
     */
    class TitleConfig {
        private String title;
        private String rightText;
        private int rightImageRes;
        private View.OnClickListener childClickListener;

        public TitleConfig(String title, String rightText, View.OnClickListener childClickListener) {
            this.title = title;
            this.rightText = rightText;
            this.rightImageRes = -1;
            this.childClickListener = childClickListener;
        }

        public TitleConfig(String title, int rightImageRes, View.OnClickListener childClickListener) {
            this.title = title;
            this.rightText = null;
            this.rightImageRes = rightImageRes;
            this.childClickListener = childClickListener;
        }

        public String getTitle() {
            return title;
        }

        public String getRightText() {
            return rightText;
        }

        public int getRightImageRes() {
            return rightImageRes;
        }

        public View.OnClickListener getChildClickListener() {
            return childClickListener;
        }
    }


    /**
     * Hides the refresh layout and shows the empty view in its place.
     */
    public void initRiskHandler() {
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Reverses initRiskHandler and shows the error on the refresh layout; a null or empty message
     * falls back to the generic network error string.
     */
    public void showError(String message) {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(message)) {
            refreshLayout.setLoadingError(getString(R.string.network_error_status));
        } else {
            refreshLayout.setLoadingError(message);
        }
    }

    @Override
    protected NetworkStateChangeReceiver.ConnectedListener getNetworkCallback() {
        return new NetworkStateChangeReceiver.ConnectedListener() {
            @Override
            public void onConnected() {
                // Reloads on reconnect only while the refresh layout is visible and idle, so
                // nothing reloads while the empty view is showing.
                if(refreshLayout != null) {
                    if(!refreshLayout.getIsLoading()
                            && refreshLayout.getVisibility()==View.VISIBLE) {
                        refreshLayout.showLoadingView();
                        notifyLanguageChanged();
                    }
                }
            }
        };
    }
}

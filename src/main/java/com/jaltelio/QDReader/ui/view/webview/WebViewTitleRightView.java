/*
 * Right area of a web page title bar with refresh, share, more, source and a configurable text
 * button, all inflated from one layout. Callers toggle each button's visibility, set texts and
 * colours, and attach click listeners. A single listener is shared by refresh, share and source,
 * while more and the text button take their own.
 */
package com.jaltelio.QDReader.ui.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class WebViewTitleRightView extends FrameLayout {
    Context context;
    View rootView;
    private ImageView shareBtn, refreshBtn, moreBtn;
    private TextView rightBtn, sourceBtn;

    public WebViewTitleRightView(Context context) {
        super(context);
        initView(context);
    }

    public WebViewTitleRightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebViewTitleRightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WebViewTitleRightView(Context context,
                                 AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_webview_common_title_right, null);
        addView(rootView);
        refreshBtn = (ImageView) rootView.findViewById(R.id.btn_refresh);
        shareBtn = (ImageView) rootView.findViewById(R.id.btn_share);
        rightBtn = (TextView) rootView.findViewById(R.id.btn_text);
        sourceBtn = (TextView) rootView.findViewById(R.id.btn_code_source);
        moreBtn = (ImageView) rootView.findViewById(R.id.btn_more);

    }

    public void onLoadingChanged(boolean loadFinish) {


    }

    /**
     * More and refresh are mutually exclusive: passing true shows more and hides refresh, false
     * does the reverse. The listener is attached only to more.
     */
    public void setMoreAndRefreshButtons(boolean isShareVisiable, OnClickListener listener) {
        int v1 = isShareVisiable ? VISIBLE : GONE;
        int v2 = isShareVisiable ? GONE : VISIBLE;
        moreBtn.setVisibility(v1);
        moreBtn.setOnClickListener(listener);
        refreshBtn.setVisibility(v2);
    }

    public TextView getRightBtn() {
        return rightBtn;
    }

    public ImageView getRefreshBtn() {
        return refreshBtn;
    }

    public ImageView getShareBtn() {
        return shareBtn;
    }

    public void setShareBtnVisible(boolean isVisiable) {
        if (isVisiable) {
            shareBtn.setVisibility(VISIBLE);
        } else {
            shareBtn.setVisibility(GONE);
        }
    }

    /**
     * The same listener handles refresh, share and source, so it must tell them apart by the
     * clicked view. More and the text button are not covered here.
     */
    public void setViewClickListener(OnClickListener listener) {
        refreshBtn.setOnClickListener(listener);
        shareBtn.setOnClickListener(listener);
        sourceBtn.setOnClickListener(listener);

    }

    public void setRightTvColor(int color) {
        rightBtn.setTextColor(color);
    }

    /**
     * Replaces the text, colour and listener on every call and forces the button visible, even if
     * it was hidden or INVISIBLE.
     */
    public void setRightBtn(String str, OnClickListener listener, int color) {
        rightBtn.setText(str);
        rightBtn.setTextColor(color);
        if (rightBtn.getVisibility() != VISIBLE) {
            rightBtn.setVisibility(VISIBLE);
        }
        rightBtn.setOnClickListener(listener);
    }

    /**
     * Hides the button from either VISIBLE or INVISIBLE.
     */
    public void hideRightBtn() {
        if (rightBtn.getVisibility() != GONE) {
            rightBtn.setVisibility(GONE);
        }
    }

    /**
     * Acts only when VISIBLE, so an INVISIBLE button keeps its reserved space.
     */
    public void hideRightBtnIfShown() {
        if (rightBtn.getVisibility() == VISIBLE) {
            rightBtn.setVisibility(GONE);
        }
    }

    public void setSourceBtnVisible(boolean sourceBtnVisible) {
        if (sourceBtnVisible) {
            sourceBtn.setVisibility(VISIBLE);
        } else {
            sourceBtn.setVisibility(GONE);
        }
    }

    public void setSourceBtnColor(int color) {
        sourceBtn.setTextColor(color);
    }

    public void setSourceBtnTxt(String txt) {
        sourceBtn.setText(txt);
    }

    /**
     * Hides source, share, text and refresh but leaves the more button as it is.
     */
    public void hideAllButtons() {
        if (sourceBtn != null) {
            sourceBtn.setVisibility(GONE);
        }
        if (shareBtn != null) {
            shareBtn.setVisibility(GONE);
        }
        if (rightBtn != null) {
            rightBtn.setVisibility(GONE);
        }
        if (refreshBtn != null) {
            refreshBtn.setVisibility(GONE);
        }
    }
}

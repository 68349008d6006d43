/*
 * Left area of a web page title bar holding a back icon and a back label. Both are inflated from
 * one layout and share a single click listener set through setViewClickListener. Callers adjust
 * the label text and colour, and show or hide the icon.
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

public class WebViewTitleLeftView extends FrameLayout {
    Context context;
    View rootView;
    private ImageView backImg;
    private TextView backTv;

    public WebViewTitleLeftView(Context context) {
        super(context);
        initView(context);
    }

    public WebViewTitleLeftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebViewTitleLeftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WebViewTitleLeftView(Context context,
                                AttributeSet attrs,
                                int defStyleAttr,
                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public void initView(Context context) {
        this.context = context;
        // No parent is passed, so the layout root's layout_ attributes are dropped and FrameLayout
        // defaults apply after addView.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_webview_common_title_left, null);
        addView(rootView);
        backImg = (ImageView) rootView.findViewById(R.id.imgBack);
        backTv = (TextView) rootView.findViewById(R.id.tvBack);
    }

    public void setBackTvTxt(String str) {
        backTv.setText(str);
    }

    public void setBackTvColor(int color) {
        backTv.setTextColor(color);
    }

    /**
     * Only toggles the icon's visibility. GONE removes its space so the label shifts into its
     * place.
     */
    public void setBackImgResource(boolean isVisiable) {
        if (isVisiable) {
            backImg.setVisibility(VISIBLE);
        } else {
            backImg.setVisibility(GONE);
        }
    }

    public ImageView getBackImg() {
        return backImg;
    }

    /**
     * One listener serves both the icon and the label, so tapping either triggers the same action.
     * Passing null clears both.
     */
    public void setViewClickListener(OnClickListener listener) {
        backImg.setOnClickListener(listener);
        backTv.setOnClickListener(listener);
    }

    public TextView getBackTv() {
        return backTv;
    }
}

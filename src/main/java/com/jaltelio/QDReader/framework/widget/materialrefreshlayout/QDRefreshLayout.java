/*
 * Puts a loading head view at the top of the inherited pull-to-refresh layout, as a non-overlay
 * header 73dp tall over a light grey header background. Setting a new header colour rebuilds the
 * header. Loading counts as active while the inherited refresh flag is set or while the head view
 * reports it is showing.
 */
package com.jaltelio.QDReader.framework.widget.materialrefreshlayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;

public class QDRefreshLayout extends QDOverScrollRefreshLayout {
    private QDLoadingHeadView loadingHeadView;
    /**
     * Default header background colour; it only takes effect through initViews, so changing it
     * after construction needs setLoadingHeadBackgroud.
     */
    private int headBackgroundColor = Color.parseColor("#f5f7fa");

    public QDRefreshLayout(Context ctx) {
        super(ctx);
        initViews();
    }

    public QDRefreshLayout(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
        initViews();
    }


    public QDRefreshLayout(Context ctx, AttributeSet attrs, int defaultStyle) {
        super(ctx, attrs);
        initViews();
    }

    public void setLoadingHeadBackgroud(int headBackgroundColor){
        this.headBackgroundColor = headBackgroundColor;
        initViews();

    }


    /**
     * Each call creates a fresh QDLoadingHeadView and installs it as the header, so any drawable
     * set earlier through setLoadingViewBackground is lost after a colour change.
     */
    private void initViews(){

        setHeaderBackgroundColor(headBackgroundColor);
        loadingHeadView = new QDLoadingHeadView(getContext());
        setIsOverLay(false);
        setHeaderView(loadingHeadView);
        // 73dp is converted to pixels for the current screen density before becoming the header
        // height.
        int height = DensityUtil.dip2px(73.0F);
        setHeaderHeight(height);

    }

    /**
     * Null drawables are ignored; otherwise the drawable goes on the head view and the header area
     * behind it turns opaque white; any exception is logged rather than thrown.
     */
    public void setLoadingViewBackground(Drawable drawable) {
        try {
            if(loadingHeadView != null && drawable != null)
            {
                loadingHeadView.setBackgroundDrawable(drawable);
                setHeaderBackgroundColor(0xffffffff);

            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    public boolean getIsLoading() {
        return  isRefreshing || loadingHeadView.getShowing();
    }

    /**
     * Does nothing while the inherited recyclerView is null.
     */
    public void addDecoration(RecyclerView.ItemDecoration decoration){
        if(recyclerView != null)
        {
            recyclerView.addItemDecoration(decoration);
        }
    }

}

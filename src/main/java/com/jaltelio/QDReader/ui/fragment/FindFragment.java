/*
 * Hosts the discovery tab: the layout's container gets a FindView built for the host activity, the
 * header is padded below the status bar, and the search button opens the search screen. A
 * page-view event is tracked each time the fragment is created. Loading is deferred until the page
 * is first reported visible, when FindView is prepared and loaded. firstShown keeps this to once
 * per view, because BasePagerFragment resets it when the view is destroyed.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.view.FindView;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.HashMap;

public class FindFragment extends BasePagerFragment implements View.OnClickListener {
    private TextView titleView;
    private ImageView searchButton;
    private FrameLayout container;
    private FindView findView;
    private RelativeLayout indicatorLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UedasUidLoader.track("qd_P_find", false);
    }

    @Override
    public int getLayoutId() {
        return R.layout.find_main_layout;
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible, boolean fromSetUserVisibleHit) {

        // Each show passes this fragment and an empty property map to the activity before the base
        // class reports to the tracker.
        if (visible){
            HashMap<String, Object> properties = new HashMap<String, Object>();
            trackData(this,properties);
        }

        super.onFragmentVisibilityChanged(visible, fromSetUserVisibleHit);
        // findView is null until initViews runs, so a show reported before the view exists skips
        // loading and leaves firstShown false for the next show.
        if (visible && !firstShown && findView != null) {
            firstShown = true;
            findView.prepare();
            findView.loadData(true, true);
        }
    }

    @Override
    protected void initViews() {
        container = (FrameLayout) contentView.findViewById(R.id.container);
        titleView = (TextView) contentView.findViewById(R.id.title);
        searchButton = (ImageView) contentView.findViewById(R.id.search);

        // activity comes from onAttach, which precedes view creation, so it is set by now.
        findView = new FindView(activity, this);
        container.addView(findView);

        indicatorLayout = (RelativeLayout) contentView.findViewById(R.id.indicatorLayout);
        indicatorLayout.setPadding(0, StatusBarUtil.getStatusBarHeight((Context) activity), 0, 0);

        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                Intent intent = new Intent();
                intent.setClass(activity, QDSearchActivity.class);
                activity.startActivity(intent);
                break;
        }
    }
}

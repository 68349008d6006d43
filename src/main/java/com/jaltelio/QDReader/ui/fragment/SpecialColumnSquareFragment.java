/*
 * Hosts a single SpecialColumnListView set to column type 0 and a sort order taken from the
 * "sortType" argument. The list first loads on the fragment's first visible showing, and activity
 * results and popup-menu clicks are forwarded to it. Forwarding is skipped while the view does not
 * exist yet.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SpecialColumnListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 专栏广场列表
 */
public class SpecialColumnSquareFragment extends BasePagerFragment {

    SpecialColumnListView listView;
    /**
     * Stays 0 when the fragment has no arguments. It is also sent with each visible-showing
     * tracking event.
     */
    int sortType = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before initViews are dropped, because listView is still null then.
        if (listView != null) {
            listView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_special_column_square;
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, which matches the field's default.
            sortType = getArguments().getInt("sortType");
        }
        listView = (SpecialColumnListView) contentView.findViewById(R.id.listView);
        listView.setSpecialColumnType(0);
        listView.setSortType(sortType);
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visibility, boolean isViewVisibleHint) {
        if (visibility) {
            Map<String, Object> map = new HashMap<>();
            map.put("sortType", String.valueOf(sortType));
            trackData(this, map);
        }
        super.onFragmentVisibilityChanged(visibility, isViewVisibleHint);

        if (isViewCreated() && visibility) {
            // Only the first visible showing after the view exists loads. Later showings rely on
            // refreshList being called directly.
            if (!firstShown) {
                firstShown = true;
                refreshList();
            }
        }
    }

    /**
     * Safe to call before initViews, when it does nothing. Afterwards it asks the list to load
     * with both flags set to true.
     */
    public void refreshList() {
        if (listView != null) {
            listView.loadData(true, true);
        }
    }

    /**
     * Shows the list's popup menu anchored to the clicked view, once the list exists.
     */
    public void onViewClick(View view) {
        if (listView != null) {
            listView.showPopupMenu(view);
        }
    }
}

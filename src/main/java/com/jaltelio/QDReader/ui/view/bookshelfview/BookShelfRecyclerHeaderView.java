/*
 * Stacks the check-in card above the daily reading card, both at full width, and forwards refresh
 * calls to them. The only constructor takes just a Context, so the view is made in code rather
 * than inflated from a layout.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Head of the bookshelf list: the check-in and reading-time card above the daily recommendation.
 * The context must be a BaseActivity, as both cards need.
 */
public class BookShelfRecyclerHeaderView extends LinearLayout {
    private CheckInAndReadingTimeView checkInView;
    private DailyReadingView dailyReadingView;

    public BookShelfRecyclerHeaderView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // The match-parent width lets the head span the list it is placed in.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        checkInView = new CheckInAndReadingTimeView(context);
        addView(checkInView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        dailyReadingView = new DailyReadingView(context);
        addView(dailyReadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Redraws the check-in state, e.g. after a login or a check-in.
     */
    public void refreshHeader() {
        checkInView.refreshStatus();
    }

    /**
     * Loads the check-in state and the daily recommendation again.
     */
    public void reload() {
        checkInView.reloadCheckIn();
        dailyReadingView.markNeedsRefresh();
        // refresh runs after markNeedsRefresh, so the refresh sees the mark.
        dailyReadingView.refresh();
    }

    /**
     * Shows the next daily recommendation from the local data.
     */
    public void rotateDaily() {
        dailyReadingView.refreshData(true, false);
    }
}

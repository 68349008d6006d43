/*
 * Hosts a MyBookListView in the contentView container of the shared list layout. When
 * isRefreshing() returns false, the activity shows the reward dialog and finishes without creating
 * the view, so bookListView can stay null for the life of the activity.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.MyBookListView;

import java.util.HashMap;

public class MyBookListActivity extends BaseActivity {

    MyBookListView bookListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_my_booklist);
        setTitle(getString(R.string.shoucangdeshudan));
        if (!isRefreshing()){
            showRewardDialog();
            finish();
        }else {
            UedasUidLoader.track("qd_P_ShelfList", false);
            bookListView = new MyBookListView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            bookListView.setLayoutParams(params);
            ((LinearLayout) findViewById(R.id.contentView)).addView(bookListView);
        }

        withParams(this, new HashMap<String, Object>());
    }

    /**
     * Forwards results to the list view before the superclass sees them, and skips that step when
     * the view was never created.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (bookListView != null)
           bookListView.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (bookListView != null)
           bookListView.refresh();
        super.onDestroy();
    }
}

/*
 * Shows the list of all topics: it binds the list view, sets a fixed title and starts the first
 * load. setEmptyVisible shows or hides the empty view, and the view's presenter is released in
 * onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SpecialColumnTopicListView;

import java.util.HashMap;

//专题广场
public class SpecialColumnTopicListActivity extends BaseActivity {
    private SpecialColumnTopicListView specialColumnView;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_special_column_topic);
        setTitle(getString(R.string.quanbuzhuanti));
        // Binds specialColumnView; this must come before loadTopics below.
        onNoticeClick();
        specialColumnView.loadTopics(true, true);
        withParams(this, new HashMap());
    }

    private void onNoticeClick() {
        specialColumnView = (SpecialColumnTopicListView) findViewById(R.id.specialColumnView);
    }
    public void setEmptyVisible(boolean visible){
        // The empty view is looked up on every call rather than kept in a field.
        findViewById(R.id.emptyView).setVisibility(visible?View.VISIBLE:View.GONE);
    }
    @Override
    protected void onDestroy() {
        if(specialColumnView!=null)
            specialColumnView.releasePresenter();
        super.onDestroy();
    }
}

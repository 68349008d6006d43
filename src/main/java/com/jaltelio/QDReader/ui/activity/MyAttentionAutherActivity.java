/*
 * Hosts an AttentionAutherListView that fills the contentView container of the shared list layout.
 * When isRefreshing() returns false, the activity shows the reward dialog and finishes; otherwise
 * it loads the list and sends a page tracking event.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AttentionAutherListView;

import java.util.HashMap;

public class MyAttentionAutherActivity extends BaseActivity {

    AttentionAutherListView attentionAutherListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_my_booklist);
        setTitle(getString(R.string.guanzhu_de_zhuanlan_zhu));
        attentionAutherListView = new AttentionAutherListView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        attentionAutherListView.setLayoutParams(params);
        ((LinearLayout) findViewById(R.id.contentView)).addView(attentionAutherListView);
        // The view is built and added before this check, so it exists even on the finishing path,
        // unlike in MyBookListActivity.
        if (!isRefreshing()){
            showRewardDialog();
            finish();
        }else {
            attentionAutherListView.loadData(true, true);
            UedasUidLoader.track("qd_P_guanzhuzhuanlan", false);
        }

        withParams(this, new HashMap<String, Object>());
    }

    /**
     * Only delegates to the superclass; results are not forwarded to the list view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}

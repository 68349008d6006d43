/*
 * Hosts a list view of column authors under a titled toolbar, starts its load when created and
 * releases it when destroyed. Every close through finish reports RESULT_OK to the caller.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.SpecialColumnAuthersListView;

import java.util.HashMap;

public class SpecialColumnAuthersActivity extends BaseActivity {
    private SpecialColumnAuthersListView authorsListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_special_column_authers);
        setTitle(getString(R.string.zhuanlanzhu));

        onNoticeClick();
        authorsListView.loadAuthers(true, true);

        withParams(this, new HashMap<String, Object>());
    }

    private void onNoticeClick() {
        authorsListView = (SpecialColumnAuthersListView) findViewById(R.id.specialColumnView);
    }

    @Override
    protected void onDestroy() {
        if (authorsListView != null) {
            // Releasing here, before super.onDestroy, frees the list view's resources while the
            // activity still exists.
            authorsListView.release();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        // The result is RESULT_OK whatever the reason for closing, so the caller cannot tell a
        // Back press from any other exit.
        setResult(RESULT_OK);
        super.finish();
    }
}

/*
 * Shows the search component demo: it inflates its layout, sets the status bar style, and closes
 * itself when the tvBack view is tapped.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.HashMap;

public class QDComponentSearchActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_component_search);

        StatusBarUtil.setStatusBarStyle(this, true);

        // The back view only finishes this activity, which returns to the screen that started it.
        findViewById(R.id.tvBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        withParams(this, new HashMap<>());
    }
}

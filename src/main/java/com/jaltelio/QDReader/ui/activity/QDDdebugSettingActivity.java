/*
 * A debug-settings screen whose only handled control is a back button that finishes it; onCreate
 * hands a parameter map to withParams.
 */
package com.jaltelio.QDReader.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;

public class QDDdebugSettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView btnBack;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_setting_main);
        btnBack = (TextView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        // The map stays empty, so withParams receives no key-value pairs for this screen.
        Map<String, Object> itemMap = new HashMap<String, Object>();

        withParams(this, itemMap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}

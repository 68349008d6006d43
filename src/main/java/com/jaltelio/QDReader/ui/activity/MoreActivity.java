package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.AppInfoUtil;

/**
 * Settings hub: one row for each settings screen.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    private static final Class[] SCREENS = {
            QDReaderSettingActivity.class, QDFontSettingActivity.class, EyeProtectionSettingActivity.class,
            MsgSettingActivity.class, ClearCacheActivity.class, AboutActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        String[] titles = {
                getString(R.string.yuedushezhi), getString(R.string.setting_font), getString(R.string.huyanmoshi),
                getString(R.string.message_center_setting), getString(R.string.readtext_noimage_clear_title),
                String.format(getString(R.string.about_qidian_read), AppInfoUtil.getAppName(this))
        };
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < SCREENS.length; i++) {
            TextView row = new TextView(this);
            row.setText(titles[i]);
            row.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
            row.setTag(i);
            row.setOnClickListener(this);
            rows.addView(row);
        }
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(rows);
        setContentView(scrollView);
        setTitle(getString(R.string.gengduo));
    }

    @Override
    public void onClick(View view) {
        startActivity(new Intent(this, SCREENS[(Integer) view.getTag()]));
    }
}

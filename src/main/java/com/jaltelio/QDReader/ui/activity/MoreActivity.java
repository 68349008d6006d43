/*
 * Builds the settings list in code: a vertical column of text rows, one for each entry of SCREENS,
 * plus a logout button if a user is signed in when the screen is created, all inside a ScrollView.
 * Each row's tag holds its index, and onClick uses that index to pick the activity class to open.
 * For this reason SCREENS and the titles array must stay in the same order.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.user.QDLoginManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.AppInfoUtil;

/**
 * Settings hub: one row for each settings screen, and the logout button while somebody is signed in.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parallel to titles in onCreate: the row titled titles[i] opens entry i. The loop runs over
     * SCREENS.length, so a screen added here without a title at the same index throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final Class[] SCREENS = {
            QDReaderSettingActivity.class, QDFontSettingActivity.class, EyeProtectionSettingActivity.class,
            MsgSettingActivity.class, ClearCacheActivity.class, QDPrivateStatSettingActivity.class, AboutActivity.class,
            QDAutoBuyManagerActivity.class
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        String[] titles = {
                getString(R.string.yuedushezhi), getString(R.string.setting_font), getString(R.string.huyanmoshi),
                getString(R.string.message_center_setting), getString(R.string.readtext_noimage_clear_title),
                getString(R.string.yinsizhezhi),
                String.format(getString(R.string.about_qidian_read), AppInfoUtil.getAppName(this)),
                getString(R.string.zidong_dingyue)
        };
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < SCREENS.length; i++) {
            TextView row = new TextView(this);
            row.setText(titles[i]);
            row.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
            // onClick reads this boxed index back. For example, the fifth row (tag 4) opens
            // ClearCacheActivity.
            row.setTag(i);
            row.setOnClickListener(this);
            rows.addView(row);
        }
        // Checked only once, at creation. The button does not appear or disappear if the login
        // state changes while this screen stays open.
        if (QDUserManager.getInstance().isLogin()) {
            Button logoutButton = new Button(this);
            logoutButton.setText(R.string.tuichudenglu);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signed out, the user goes back to the page that opened the settings.
                    QDLoginManager.getInstance().logout();
                    finish();
                }
            });
            rows.addView(logoutButton);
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

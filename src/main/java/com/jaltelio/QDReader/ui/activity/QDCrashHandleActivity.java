/*
 * Shown after a crash, this screen logs a crash view event and offers three buttons: restart the
 * activity recorded in the launching intent, open a crash-help page in the in-app browser, or just
 * close. Each button logs its own tracking event before acting, and every path ends by finishing
 * this screen.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.TextView;

import com.jaltelio.QDReader.component.QDCrashManager;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.traditional.R;

public class QDCrashHandleActivity extends Activity implements android.view.View.OnClickListener {
	private TextView restartButton;
	private TextView feedbackButton;
	private TextView exitButton;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both of these run before super.onCreate, ahead of the layout and the tracking call
        // below.
        CookieSyncManager.createInstance(this);
        AppConfig.getInstance().setUserAgent("Mozilla/mobile");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.crash_handle_activity_layout);
		
		//统计 回报崩溃
		UedasUidLoader.track("qd_P_Crash", true);
		
		restartButton = (TextView) findViewById(R.id.btnRestart);
		restartButton.setOnClickListener(this);
		feedbackButton = (TextView) findViewById(R.id.btnCrashFeedback);
		feedbackButton.setOnClickListener(this);
		exitButton = (TextView) findViewById(R.id.btnExit);
		exitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRestart:
			UedasUidLoader.track("qd_O12", true);
			// QDCrashManager reads the class to restart from this activity's intent; when it
			// yields null nothing is restarted and the screen only finishes.
			Class<?> restartClass = QDCrashManager.getCrashActivity(getIntent());
			if (restartClass != null) {
				QDCrashManager.restartActivity(QDCrashHandleActivity.this, new Intent(this, restartClass), null);
			}
			finish();
			break;
		case R.id.btnCrashFeedback:
			UedasUidLoader.track("qd_O10", true);
			Intent intent = new Intent(QDCrashHandleActivity.this, QDBrowserActivity.class);
			intent.putExtra("Url", "http://support.example/help/crash");
			startActivity(intent);
			finish();
			break;
		case R.id.btnExit:
			UedasUidLoader.track("qd_O11", true);
			finish();
			break;
		}
	}
}

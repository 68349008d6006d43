/*
 * Shows the charge screen built from a ChargeMainSdkView. onCreate reads the "fromType" extra.
 * When isRefreshing() is true it reloads the view and requests its data; otherwise it calls
 * showRewardDialog and closes. Each onResume reloads the method items and refreshes the adapter,
 * and a RESULT_OK for request 119 is passed back to the caller.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.ChargeMainSdkView;

import java.util.HashMap;

public class ChargeSdkActivity extends BaseActivity {
    private ChargeMainSdkView sdkView;
    public int fromType = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.charge_main_sdk);
        setTitle(getString(R.string.chongzhi));
        onNoticeClick();
        trackEvent("qd_P_ChargeMain", false);
        withParams(ChargeSdkActivity.this, new HashMap());
    }

    private void onNoticeClick() {
        try {
            sdkView = (ChargeMainSdkView) findViewById(R.id.container);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {

                // "fromType" arrives as a string, so "3" becomes 3. A non-numeric value throws,
                // the catch logs it, and the load below is skipped.
                String typeStr = bundle.getString("fromType");
                if (typeStr != null) {
                    fromType = Integer.parseInt(typeStr);
                }

                String firstPayStr = bundle.getString("FirstPay");
                if (firstPayStr != null && firstPayStr.equals("FirstPay")) {
                }
            }
            if (isRefreshing()) {
                sdkView.reload();
                sdkView.requestData();
                sdkView.setVisibility(View.VISIBLE);
            } else {
                showRewardDialog();
                finish();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // sdkView stays null if the lookup in onCreate threw before assignment, and this check
        // keeps onResume from failing in that case.
        if (sdkView != null) {
            sdkView.loadWayItems();
            sdkView.refreshAdapter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly, and returning false reports the key as not
        // consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 119:
                switch (resultCode) {
                    // Only RESULT_OK for request 119 closes this screen and forwards RESULT_OK;
                    // every other result is ignored.
                    case Activity.RESULT_OK:
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                }
                break;
        }
    }
}

/*
 * Hosts the payment screen for one charge method. It reads the launch extras, saves the chosen
 * method through ChargeInfoSetManager, adds a ChargeGoogleFragment to the main container and
 * listens for payment results. Results reach the fragment by two paths: broadcasts caught by
 * payResultReceiver go to the fragment's presenter, and activity results go to PayManager first
 * and reach the fragment only when PayManager does not take them. The receiver is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeDetailFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeGoogleFragment;
import com.ixlefen.pay.core.PayResultReceiver;
import com.ixlefen.pay.core.PayManager;

import java.util.HashMap;

public class ChargeDetailActivity extends BaseActivity {
    LinearLayout mainContainer;
    FragmentManager fragmentManager;
    ChargeDetailFragment chargeFragment;
    private double chargeMoney=0.0;
    private String chargeSource,chargeName,chargeKey,chargeUrl;
    private boolean fromChargeActivity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.charge_detail_layout);
        setTitle(getString(R.string.chongzhi));
        if (!isRefreshing()) {
            showRewardDialog();
        }
        // The fragment manager has to be set here, before addChargeFragment uses it to begin a
        // transaction.
        fragmentManager = getSupportFragmentManager();
        showFooter();
        showHeader();
        addChargeFragment();
        showLoadingMore();
        withParams(ChargeDetailActivity.this, new HashMap());
    }

    private void showLoadingMore() {
        try {
            // payResultReceiver is set by a field initializer, so it already exists when onCreate
            // runs, and it is the same object that onDestroy unregisters.
            PayManager.registerResultReceiver(this, payResultReceiver);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void showHeader() {
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
    }

    private void showFooter() {
        try {
            // Each extra is read only when its key is present, so a missing key leaves its field
            // null or at its default. If "money" is not a number, for example "abc", parseDouble
            // throws and the catch logs it. By then url, key, name and source are already set, but
            // the isFromChargeActivity check and saveSelectedChargeWay are never reached.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("url")) {
                    chargeUrl = bundle.getString("url");
                }
                if (bundle.containsKey("key")) {
                    chargeKey = bundle.getString("key");
                }
                if (bundle.containsKey("name")) {
                    chargeName = bundle.getString("name");
                }
                if (bundle.containsKey("source")) {
                    chargeSource = bundle.getString("source");
                }
                if (bundle.containsKey("money")) {
                    chargeMoney = Double.parseDouble(bundle.getString("money"));
                }
                // Only the presence of the key counts; its value is never read.
                if (bundle.containsKey("isFromChargeActivity")) {
                    fromChargeActivity = true;
                }
            }
            // The method is saved only when a key was passed; the name and url may still be null
            // at this point.
            if (chargeKey != null) {
                ChargeInfoSetManager.getIntence().saveSelectedChargeWay(chargeKey,
                        chargeName, chargeUrl);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void addChargeFragment() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        chargeFragment = new ChargeGoogleFragment();
        Bundle data = new Bundle();
        // The fragment gets its payment type only through this arguments bundle, which has to be
        // set before the fragment is added.
        data.putInt("pay_type", 1008);
        chargeFragment.setArguments(data);
        transaction.add(R.id.main_container, chargeFragment);
        // commitAllowingStateLoss does not throw if the activity state has already been saved.
        transaction.commitAllowingStateLoss();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHARGE_ACTION");
        sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            PayManager.unregisterResultReceiver(this, payResultReceiver);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private PayResultReceiver payResultReceiver = new PayResultReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            // A result is dropped if it arrives before the fragment exists or while the fragment
            // has no presenter. getResult() is read only after the base onReceive has run.
            if (chargeFragment != null && chargeFragment.getPresenter() != null) {
                chargeFragment.getPresenter().handleResult(getResult());
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("requestCode:"+requestCode+" resultCode:"+resultCode+" data:"+data);
        // When handlePayResult returns true, nothing else runs here. For any other result with
        // request code 100 and a result other than RESULT_OK, such as RESULT_CANCELED, the
        // activity finishes, and the fragment still receives the result afterwards.
        if (!PayManager.handlePayResult(requestCode, resultCode, data)) {
            if (requestCode == 100) {
                if (resultCode != Activity.RESULT_OK) {
                    ChargeDetailActivity.this.finish();
                }
            }
            if (chargeFragment != null) {
                chargeFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public void onNoticeClick() {
    }
}

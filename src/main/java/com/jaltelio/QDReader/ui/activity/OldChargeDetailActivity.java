/*
 * Hosts the payment form for one charge channel, picked from the "key" intent extra. onCreate
 * first reads the extras into fields (showHeader), then builds a fragment transaction for the
 * matching channel (showFooter); that order matters because channel selection and the fragment
 * arguments both read those fields. Keys without a fragment fall back to opening the url extra, or
 * to onNoticeClick, which closes this screen. A receiver registered in onStart and removed in
 * onDestroy turns pay broadcasts into onChargeResult, which reports RESULT_OK and closes unless
 * the isFromChargeActivity extra was passed.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeAlipayFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeMobileCardPayFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeMobilePayFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargePaypalFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeQQWalletFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeTenPayFragment;
import com.jaltelio.QDReader.ui.fragment.charge.ChargeWeChatFragment;

import java.util.HashMap;

public class OldChargeDetailActivity extends BaseActivity {
    LinearLayout container;
    /**
     * Assigned in onCreate before showFooter runs, which needs it to begin its transaction.
     */
    FragmentManager fragmentManager;

    /**
     * One field per fragment type; several channel keys share mobilePayFragment and several share
     * mobileCardPayFragment.
     */
    ChargeAlipayFragment alipayFragment;
    ChargeMobilePayFragment mobilePayFragment;
    ChargePaypalFragment paypalFragment;
    ChargeMobileCardPayFragment mobileCardPayFragment;
    ChargeTenPayFragment tenPayFragment;
    ChargeWeChatFragment wechatFragment;
    ChargeQQWalletFragment qqWalletFragment;

    private String channelKey;
    private String url;
    private String chargeName;
    private String source;
    /**
     * Stays 0 when the "money" extra is absent or fails to parse.
     */
    private double moneyNum = 0;
    /**
     * Set only after registration in onStart, so onDestroy never unregisters a receiver that was
     * not registered.
     */
    private boolean receiverRegistered;
    /**
     * Becomes true whenever the extra key is present at all, whatever value it carries.
     */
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
        fragmentManager = getSupportFragmentManager();
        // Must run before showFooter: it fills channelKey, url and the other fields that channel
        // selection and buildChargeArgs read; with the key still null, showFooter would go
        // straight to onNoticeClick.
        showHeader();
        showLoadingMore();
        showFooter();
        withParams(this, new HashMap());
    }

    private void showLoadingMore() {
        container = (LinearLayout) findViewById(R.id.main_container);
    }

    /**
     * Each extra is read only when its key exists, so absent keys keep the field defaults. A
     * "money" string such as "6.5" becomes 6.5; a null or non-numeric string throws, the catch
     * logs it, and every step after it is skipped, so fromChargeActivity stays false and the
     * channel is not saved.
     */
    private void showHeader() {
        try {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                if (bundle.containsKey("url")) {
                    url = bundle.getString("url");
                }
                if (bundle.containsKey("key")) {
                    channelKey = bundle.getString("key");
                }
                if (bundle.containsKey("name")) {
                    chargeName = bundle.getString("name");
                }
                if (bundle.containsKey("source")) {
                    source = bundle.getString("source");
                }
                if (bundle.containsKey("money")) {
                    String money = bundle.getString("money");
                    moneyNum = Double.parseDouble(money);
                }
                if (bundle.containsKey("isFromChargeActivity")) {
                    fromChargeActivity = true;
                }
            }

            // The selected channel is saved through ChargeInfoSetManager only when a key was
            // supplied.
            if (channelKey != null) {
                ChargeInfoSetManager.getIntence().saveSelectedChargeWay(channelKey, chargeName, url);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Matches channelKey case-insensitively against channel string resources. For a matched
     * channel the fragment is created and added when its field is null, replaced by a fresh
     * instance when it exists but is not added, or shown when already added; in each case it then
     * gets a new argument bundle. The transaction is committed and the charge broadcast sent on
     * every path, fallbacks included.
     */
    private void showFooter() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Null or empty key: onNoticeClick finishes the screen, and the empty transaction is still
        // committed below.
        if (channelKey == null || "".equals(channelKey)) {
            onNoticeClick();
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_alipay))) {
            if (null == alipayFragment) {
                alipayFragment = new ChargeAlipayFragment();
                transaction.add(R.id.main_container, alipayFragment);
            } else {
                if (!alipayFragment.isAdded()) {
                    transaction.remove(alipayFragment);
                    alipayFragment = new ChargeAlipayFragment();
                    transaction.add(R.id.main_container, alipayFragment);
                } else {
                    transaction.show(alipayFragment);
                }
            }
            alipayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_yidong))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.add(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.isAdded()) {
                    transaction.remove(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.add(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.show(mobilePayFragment);
                }
            }
            mobilePayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_wopay))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.add(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.isAdded()) {
                    transaction.remove(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.add(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.show(mobilePayFragment);
                }
            }
            mobilePayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_dianxin))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.add(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.isAdded()) {
                    transaction.remove(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.add(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.show(mobilePayFragment);
                }
            }
            mobilePayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_liantong))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.add(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.isAdded()) {
                    transaction.remove(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.add(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.show(mobilePayFragment);
                }
            }
            mobilePayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_paypal))) {
            if (null == paypalFragment) {
                paypalFragment = new ChargePaypalFragment();
                transaction.add(R.id.main_container, paypalFragment);
            } else {
                if (!paypalFragment.isAdded()) {
                    transaction.remove(paypalFragment);
                    paypalFragment = new ChargePaypalFragment();
                    transaction.add(R.id.main_container, paypalFragment);
                } else {
                    transaction.show(paypalFragment);
                }
            }
            paypalFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_shenzhou_yidong)) ||
                channelKey.equalsIgnoreCase(getString(R.string.charge_channel_shenzhou_liantong)) ||
                channelKey.equalsIgnoreCase(getString(R.string.charge_channel_shenzhou_dianxin))) {
            if (null == mobileCardPayFragment) {
                mobileCardPayFragment = new ChargeMobileCardPayFragment();
                transaction.add(R.id.main_container, mobileCardPayFragment);
            } else {
                if (!mobileCardPayFragment.isAdded()) {
                    transaction.remove(mobileCardPayFragment);
                    mobileCardPayFragment = new ChargeMobileCardPayFragment();
                    transaction.add(R.id.main_container, mobileCardPayFragment);
                } else {
                    transaction.show(mobileCardPayFragment);
                }
            }
            mobileCardPayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.add(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.isAdded()) {
                    transaction.remove(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.add(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.show(mobilePayFragment);
                }
            }
            mobilePayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_card))) {
            if (null == mobileCardPayFragment) {
                mobileCardPayFragment = new ChargeMobileCardPayFragment();
                transaction.add(R.id.main_container, mobileCardPayFragment);
            } else {
                if (!mobileCardPayFragment.isAdded()) {
                    transaction.remove(mobileCardPayFragment);
                    mobileCardPayFragment = new ChargeMobileCardPayFragment();
                    transaction.add(R.id.main_container, mobileCardPayFragment);
                } else {
                    transaction.show(mobileCardPayFragment);
                }
            }
            mobileCardPayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_weixin))) {
            if (null == wechatFragment) {
                wechatFragment = new ChargeWeChatFragment();
                transaction.add(R.id.main_container, wechatFragment);
            } else {
                if (!wechatFragment.isAdded()) {
                    transaction.remove(wechatFragment);
                    wechatFragment = new ChargeWeChatFragment();
                    transaction.add(R.id.main_container, wechatFragment);
                } else {
                    transaction.show(wechatFragment);
                }
            }
            wechatFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_tenpay))) {
            if (null == tenPayFragment) {
                tenPayFragment = new ChargeTenPayFragment();
                transaction.add(R.id.main_container, tenPayFragment);
            } else {
                if (!tenPayFragment.isAdded()) {
                    transaction.remove(tenPayFragment);
                    tenPayFragment = new ChargeTenPayFragment();
                    transaction.add(R.id.main_container, tenPayFragment);
                } else {
                    transaction.show(tenPayFragment);
                }
            }
            tenPayFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_qqwallet))) {
            if (null == qqWalletFragment) {
                qqWalletFragment = new ChargeQQWalletFragment();
                transaction.add(R.id.main_container, qqWalletFragment);
            } else {
                if (!qqWalletFragment.isAdded()) {
                    transaction.remove(qqWalletFragment);
                    qqWalletFragment = new ChargeQQWalletFragment();
                    transaction.add(R.id.main_container, qqWalletFragment);
                } else {
                    transaction.show(qqWalletFragment);
                }
            }
            qqWalletFragment.setArguments(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_sms_tencent)) ||
                channelKey.equalsIgnoreCase(getString(R.string.charge_channel_unionpay))) {
            onNoticeClick();
        } else {
            // Any unrecognised key passes the url extra to openBrowser when one was given, and
            // otherwise falls back to onNoticeClick.
            if (null != url) {
                openBrowser(url);
            } else {
                onNoticeClick();
            }
        }
        // commitAllowingStateLoss does not throw when the activity state is already saved, at the
        // cost of losing this change on restore.
        transaction.commitAllowingStateLoss();

        // Sent after every selection, including those that finish the screen.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHARGE_ACTION");
        sendBroadcast(intent);
    }

    /**
     * Builds a fresh bundle per call from the current fields, so it depends on showHeader having
     * run; absent strings go in as null, and the amount is stored under "moneyNum", not under the
     * extra's "money" key.
     */
    private Bundle buildChargeArgs() {
        Bundle args = new Bundle();
        args.putString("key", channelKey);
        args.putString("name", chargeName);
        args.putString("url", url);
        args.putString("source", source);
        args.putDouble("moneyNum", moneyNum);
        return args;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The three pay actions are registered on every onStart; the receiver is defined below.
        IntentFilter payFilter = new IntentFilter();
        payFilter.addAction("com.jaltelio.QDReader.QQWALLET_PAY");
        payFilter.addAction("com.jaltelio.QDReader.WECHAT_PAY");
        payFilter.addAction("com.jaltelio.QDReader.ALIPAY");
        registerReceiver(payReceiver, payFilter);
        receiverRegistered = true;
    }

    /**
     * Must stay above payReceiver: field initializers run in textual order, so moving it below
     * would hand the ChargeReceiver constructor a null callback.
     */
    private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback() {
        @Override
        public void onPayResult(int errator) {
            onChargeResult(errator);
        }
    };

    /**
     * The base ChargeReceiver handles the intent first. Then two of the three actions reload the
     * matching fragment's charge info, one after resetting its loading and with argument 2, the
     * other after dismissing its loading and with argument 5. The null checks skip fragments whose
     * channel was never selected.
     */
    private BroadcastReceiver payReceiver = new ChargeReceiver(chargeListener) {
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);

            if (intent.getAction() != null) {
                if (intent.getAction().equals("com.jaltelio.QDReader.WECHAT_PAY")) {
                    if (null != wechatFragment) {
                        wechatFragment.resetLoading();
                        wechatFragment.loadChargeInfo(2);
                    }
                } else if (intent.getAction().equals("com.jaltelio.QDReader.QQWALLET_PAY")) {
                    if (null != qqWalletFragment) {
                        qqWalletFragment.dismissLoading();
                        qqWalletFragment.loadChargeInfo(5);
                    }
                }
            }
        }
    };

    public void onChargeResult(int errator) {
        // Only result 0 counts as success: it sets RESULT_OK and closes the screen unless
        // fromChargeActivity is set; any other value changes nothing.
        if (errator == 0) {
            setResult(RESULT_OK);

            if (!fromChargeActivity) {
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The flag keeps a destroy without a prior onStart from unregistering a receiver that was
        // never registered.
        if (receiverRegistered) {
            unregisterReceiver(payReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        // For request 100 any result other than RESULT_OK closes this screen; other request codes
        // are only logged.
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * finish() only schedules closing, so the code after it still runs: when the
     * isFromChargeActivity extra was absent, ChargeActivity is started in this screen's place.
     */
    public void onNoticeClick() {
        finish();
        if (!fromChargeActivity) {
            Intent i = new Intent();
            i.setClass(this, ChargeActivity.class);
            startActivity(i);
        }
    }
}

package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.k;
import android.support.v4.app.q;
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
    k fragmentManager;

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
    private double moneyNum = 0;
    private boolean receiverRegistered;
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
        fragmentManager = g();
        showHeader();
        showLoadingMore();
        showFooter();
        configActivityData(this, new HashMap());
    }

    private void showLoadingMore() {
        container = (LinearLayout) findViewById(R.id.main_container);
    }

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

            if (channelKey != null) {
                ChargeInfoSetManager.getIntence().saveSelectedChargeWay(channelKey, chargeName, url);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void showFooter() {
        q transaction = fragmentManager.a();
        if (channelKey == null || "".equals(channelKey)) {
            onNoticeClick();
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_alipay))) {
            if (null == alipayFragment) {
                alipayFragment = new ChargeAlipayFragment();
                transaction.a(R.id.main_container, alipayFragment);
            } else {
                if (!alipayFragment.w()) {
                    transaction.a(alipayFragment);
                    alipayFragment = new ChargeAlipayFragment();
                    transaction.a(R.id.main_container, alipayFragment);
                } else {
                    transaction.c(alipayFragment);
                }
            }
            alipayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_yidong))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.a(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.w()) {
                    transaction.a(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.a(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.c(mobilePayFragment);
                }
            }
            mobilePayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_wopay))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.a(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.w()) {
                    transaction.a(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.a(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.c(mobilePayFragment);
                }
            }
            mobilePayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_dianxin))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.a(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.w()) {
                    transaction.a(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.a(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.c(mobilePayFragment);
                }
            }
            mobilePayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms_liantong))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.a(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.w()) {
                    transaction.a(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.a(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.c(mobilePayFragment);
                }
            }
            mobilePayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_paypal))) {
            if (null == paypalFragment) {
                paypalFragment = new ChargePaypalFragment();
                transaction.a(R.id.main_container, paypalFragment);
            } else {
                if (!paypalFragment.w()) {
                    transaction.a(paypalFragment);
                    paypalFragment = new ChargePaypalFragment();
                    transaction.a(R.id.main_container, paypalFragment);
                } else {
                    transaction.c(paypalFragment);
                }
            }
            paypalFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_shenzhou_yidong)) ||
                channelKey.equalsIgnoreCase(getString(R.string.charge_channel_shenzhou_liantong)) ||
                channelKey.equalsIgnoreCase(getString(R.string.charge_channel_shenzhou_dianxin))) {
            if (null == mobileCardPayFragment) {
                mobileCardPayFragment = new ChargeMobileCardPayFragment();
                transaction.a(R.id.main_container, mobileCardPayFragment);
            } else {
                if (!mobileCardPayFragment.w()) {
                    transaction.a(mobileCardPayFragment);
                    mobileCardPayFragment = new ChargeMobileCardPayFragment();
                    transaction.a(R.id.main_container, mobileCardPayFragment);
                } else {
                    transaction.c(mobileCardPayFragment);
                }
            }
            mobileCardPayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_sms))) {
            if (null == mobilePayFragment) {
                mobilePayFragment = new ChargeMobilePayFragment();
                transaction.a(R.id.main_container, mobilePayFragment);
            } else {
                if (!mobilePayFragment.w()) {
                    transaction.a(mobilePayFragment);
                    mobilePayFragment = new ChargeMobilePayFragment();
                    transaction.a(R.id.main_container, mobilePayFragment);
                } else {
                    transaction.c(mobilePayFragment);
                }
            }
            mobilePayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_mobile_card))) {
            if (null == mobileCardPayFragment) {
                mobileCardPayFragment = new ChargeMobileCardPayFragment();
                transaction.a(R.id.main_container, mobileCardPayFragment);
            } else {
                if (!mobileCardPayFragment.w()) {
                    transaction.a(mobileCardPayFragment);
                    mobileCardPayFragment = new ChargeMobileCardPayFragment();
                    transaction.a(R.id.main_container, mobileCardPayFragment);
                } else {
                    transaction.c(mobileCardPayFragment);
                }
            }
            mobileCardPayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_weixin))) {
            if (null == wechatFragment) {
                wechatFragment = new ChargeWeChatFragment();
                transaction.a(R.id.main_container, wechatFragment);
            } else {
                if (!wechatFragment.w()) {
                    transaction.a(wechatFragment);
                    wechatFragment = new ChargeWeChatFragment();
                    transaction.a(R.id.main_container, wechatFragment);
                } else {
                    transaction.c(wechatFragment);
                }
            }
            wechatFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_tenpay))) {
            if (null == tenPayFragment) {
                tenPayFragment = new ChargeTenPayFragment();
                transaction.a(R.id.main_container, tenPayFragment);
            } else {
                if (!tenPayFragment.w()) {
                    transaction.a(tenPayFragment);
                    tenPayFragment = new ChargeTenPayFragment();
                    transaction.a(R.id.main_container, tenPayFragment);
                } else {
                    transaction.c(tenPayFragment);
                }
            }
            tenPayFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_qqwallet))) {
            if (null == qqWalletFragment) {
                qqWalletFragment = new ChargeQQWalletFragment();
                transaction.a(R.id.main_container, qqWalletFragment);
            } else {
                if (!qqWalletFragment.w()) {
                    transaction.a(qqWalletFragment);
                    qqWalletFragment = new ChargeQQWalletFragment();
                    transaction.a(R.id.main_container, qqWalletFragment);
                } else {
                    transaction.c(qqWalletFragment);
                }
            }
            qqWalletFragment.g(buildChargeArgs());
        } else if (channelKey.equalsIgnoreCase(getString(R.string.charge_channel_sms_tencent)) ||
                channelKey.equalsIgnoreCase(getString(R.string.charge_channel_unionpay))) {
            onNoticeClick();
        } else {
            if (null != url) {
                openBrowser(url);
            } else {
                onNoticeClick();
            }
        }
        transaction.d();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.CHARGE_ACTION");
        sendBroadcast(intent);
    }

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

        IntentFilter payFilter = new IntentFilter();
        payFilter.addAction("com.jaltelio.QDReader.QQWALLET_PAY");
        payFilter.addAction("com.jaltelio.QDReader.WECHAT_PAY");
        payFilter.addAction("com.jaltelio.QDReader.ALIPAY");
        registerReceiver(payReceiver, payFilter);
        receiverRegistered = true;
    }

    private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback() {
        @Override
        public void onPayResult(int errator) {
            onChargeResult(errator);
        }
    };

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

        if (receiverRegistered) {
            unregisterReceiver(payReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
        if (requestCode == 100) {
            if (resultCode != RESULT_OK) {
                finish();
            }
        }
    }

    public void onNoticeClick() {
        finish();
        if (!fromChargeActivity) {
            Intent i = new Intent();
            i.setClass(this, ChargeActivity.class);
            startActivity(i);
        }
    }
}

/*
 * Gathers the recharge entry points: the cloud and local settings that gate charging, building and
 * launching the charge detail screen with a charge way and amount, opening the pay module's own
 * screen, registering the pay result receiver, and decimal rounding of money values. startRecharge
 * and quickCharge return without doing anything while isChargeBlocked is true, so callers need not
 * check first. The rounding methods go through a BigDecimal built from the decimal text of a
 * double, so values round as they print.
 */
package com.jaltelio.QDReader.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixlefen.pay.IxlefenPayUser;
import com.ixlefen.pay.core.utils.AppState;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.CookieHelper;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.ui.activity.ChargeDetailActivity;

import java.math.BigDecimal;

/**
 * Shared recharge steps: whether charging is open, the intent of the charge detail screen, a quick
 * recharge of a given amount through a charge way, the pay result receiver, and money rounding.
 */
public class ChargeHelper {

    /** Request code under which the charge detail screen returns. */
    public static final int REQUEST_CODE_CHARGE = 119;

    /**
     * isChargeDisabled gives the same answer; both only read CloudConfig.
     */
    public static boolean isChargeBlocked() {
        return CloudConfig.getInstance().isDisabled();
    }

    public static boolean isChargeDisabled() {
        return isChargeBlocked();
    }

    /**
     * Whether the cloud config switched on the channel list screen of the pay SDK
     * (EnableRechargeSDK, kept as SettingEnableRechargeSDK).
     */
    public static boolean isNewChargeEnabled() {
        // Only the exact text "1" turns it on; a missing setting reads as "0".
        return "1".equals(QDConfig.getInstance().GetSetting("SettingEnableRechargeSDK", "0"));
    }

    /**
     * Opens the pay module's own detail screen; false when the module is not set up, so the caller
     * falls back to the app's charge screen.
     */
    public static boolean initIxlefenPay() {
        // A null application from the pay module's AppState means it has not been set up, and
        // nothing is opened.
        if (AppState.getApplication() == null) {
            return false;
        }
        QDUserManager user = QDUserManager.getInstance();
        // The pay screen receives the current cookie string and the user's GUID as decimal text.
        IxlefenPayUser.openPayDetail(CookieHelper.getInstance().getCookieString(), String.valueOf(user.getGUID()));
        return true;
    }

    public static Intent getChargeDetailIntent(Context context) {
        return new Intent(context, ChargeDetailActivity.class);
    }

    public static Intent getChargeIntent(Context context) {
        return getChargeDetailIntent(context);
    }

    /**
     * Opens the charge detail screen for the given charge way with the amount filled in.
     */
    public static void startRecharge(Activity activity, double amount, ChargeWayItem chargeWay, String source) {
        if (activity == null || chargeWay == null || isChargeBlocked()) {
            return;
        }
        Intent intent = getChargeDetailIntent(activity);
        Bundle bundle = new Bundle();
        // The extras are the charge way's Uri, Key and Name and the amount as text; String.valueOf
        // of a double always shows a fraction, so 30 travels as "30.0". An empty or null source is
        // left out rather than sent empty.
        bundle.putString("url", chargeWay.Uri);
        bundle.putString("key", chargeWay.Key);
        bundle.putString("name", chargeWay.Name);
        bundle.putString("money", String.valueOf(amount));
        if (!TextUtils.isEmpty(source)) {
            bundle.putString("source", source);
        }
        intent.putExtras(bundle);
        // Started for a result so the calling activity sees the outcome in onActivityResult under
        // REQUEST_CODE_CHARGE.
        activity.startActivityForResult(intent, REQUEST_CODE_CHARGE);
    }

    public static void quickCharge(Activity activity, double amount, ChargeWayItem chargeWay, String source) {
        startRecharge(activity, amount, chargeWay, source);
    }

    /**
     * Registers a receiver for the WeChat, QQ wallet and Alipay results; the caller unregisters it.
     */
    public static ChargeReceiver registerChargeReceiver(Context context, ChargeReceiver.PayResultCallback callback) {
        // Each call registers a new receiver; calling twice without unregistering leaves two
        // receivers, and both get every matching broadcast. The returned receiver is the one to
        // pass to unregisterReceiver.
        ChargeReceiver receiver = new ChargeReceiver(callback);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jaltelio.QDReader.WECHAT_PAY");
        filter.addAction("com.jaltelio.QDReader.QQWALLET_PAY");
        filter.addAction("com.jaltelio.QDReader.ALIPAY");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    /** Rounds half up to the given number of decimals. */
    public static double roundDouble(double value, int scale) {
        // Building the BigDecimal from Double.toString rather than from the double keeps the
        // printed value: 2.675 is stored as slightly less than 2.675 but prints as "2.675", so
        // rounding to 2 decimals gives 2.68, not 2.67. NaN or an infinity makes the BigDecimal
        // constructor throw NumberFormatException.
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static double round(double value, int scale) {
        return roundDouble(value, scale);
    }

    public static int roundToInt(double value, int scale) {
        // The cast truncates after rounding, so only the whole part is kept: roundToInt(3.75, 1)
        // rounds to 3.8 and returns 3, while roundToInt(3.5, 0) gives 4.
        return (int) roundDouble(value, scale);
    }

    /** Exact decimal product, rounded half up to the given number of decimals. */
    public static double multiply(double a, double b, int scale) {
        // Multiplying the decimal texts avoids binary error: 1.1 times 3 gives 3.3 here, where
        // plain double multiplication gives 3.3000000000000003.
        return new BigDecimal(Double.toString(a)).multiply(new BigDecimal(Double.toString(b)))
                .setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** Parses an amount typed by the user; text that is no number gives 0. */
    public static double parseRoundedDouble(String text, int scale) {
        try {
            // Any exception gives 0: a null text, text that is no number, and also "NaN" or
            // "Infinity", which parse as doubles but fail in roundDouble. " 12.345 " with scale 2
            // gives 12.35.
            return roundDouble(Double.parseDouble(text.trim()), scale);
        } catch (Exception e) {
            return 0;
        }
    }
}

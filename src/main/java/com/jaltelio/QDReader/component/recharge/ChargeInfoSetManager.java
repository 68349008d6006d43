/*
 * Persists recharge preferences as string settings in QDConfig and reads them back, parsing
 * numbers on the way out. Setters write values as strings under fixed keys, and getters read with
 * a default, so a value never saved comes back as 0, an empty string or a built-in fallback. Most
 * callers go through the lazily created shared instance, though the constructor is public. The
 * last-used charge way falls back to the PayPal or Weixin resource strings when none is stored,
 * while the user-selected charge way has no fallback.
 */
package com.jaltelio.QDReader.component.recharge;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.R;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;

/**
 * 充值信息保存类
 */
public class ChargeInfoSetManager {

    private String alipayLastPayKey = "alipayLastPay";
    private String tenpayLastPayKey = "tenpayLastPay";
    private String weixinpayLastPayKey = "weixinpayLastPay";
    private String qqWalletLastPayKey = "weixinpayLastPay";

    private String alipayInfoKey = "alipayInfoOne";
    private String mobileMsgInfoOneKey = "mobileMsgInfoOne";
    private String mobileMsgInfoTwoKey = "mobileMsgInfoTwo";
    private String mobileMsgInfoThreeKey = "mobileMsgInfoOneThree";

    private String mobileCardInfoKey = "mobileCardInfoOne";
    private String mobileCardInfoTwoKey = "mobileCardInfoTwo";

    private String paypalInfoKey = "paypalInfo";

    private String userNameKey = "userNameKey";

    private QDConfig config;
    private static ChargeInfoSetManager intence;


    /**
     * Synchronized so that concurrent first calls cannot create two instances; later calls return
     * the cached one.
     */
    public static synchronized ChargeInfoSetManager getIntence() {
        if (intence == null) {
            intence = new ChargeInfoSetManager();
        }
        return intence;
    }

    public ChargeInfoSetManager() {
        config = QDConfig.getInstance();
    }

    public void setAlipayLastPay(double value) {
        config.SetSetting(alipayLastPayKey, String.valueOf(value));
    }

    /**
     * A missing setting parses from the default "0" to 0.0; a stored value that is not a number
     * makes Double.parseDouble throw NumberFormatException.
     */
    public double getAlipayLastPay() {
        return Double.parseDouble(config.GetSetting(alipayLastPayKey, "0"));
    }

    public double getQQWalletLastPay() {
        return Double.parseDouble(config.GetSetting(qqWalletLastPayKey, "0"));
    }

    public void setQQWalletLastPay(double value) {
        config.SetSetting(qqWalletLastPayKey, String.valueOf(value));
    }

    public void setWeiXinpayLastPay(double value) {
        config.SetSetting(weixinpayLastPayKey, String.valueOf(value));
    }

    public double getWeiXinpayLastPay() {
        return Double.parseDouble(config.GetSetting(weixinpayLastPayKey, "0"));
    }

    /**
     * With isClear the text is written even when empty, clearing the saved text; without it an
     * empty text leaves the previous one in place, and a null text throws NullPointerException.
     * The number and amount are written in both cases.
     */
    public void saveMobileMsgInfo(String text, String num, double amount, boolean isClear) {
        if (isClear) {
            config.SetSetting(mobileMsgInfoOneKey, text);
        } else {
            if (!text.equals("")) {
                config.SetSetting(mobileMsgInfoOneKey, text);
            }
        }
        config.SetSetting(mobileMsgInfoTwoKey, num);
        config.SetSetting(mobileMsgInfoThreeKey, String.valueOf(amount));
    }

    public RechargeInfo getMobileMsgInfo() {
        RechargeInfo info = new RechargeInfo();
        info.text = config.GetSetting(mobileMsgInfoOneKey, "");
        info.extra = config.GetSetting(mobileMsgInfoTwoKey, "");
        info.amount = Double.parseDouble(config.GetSetting(mobileMsgInfoThreeKey, "0"));
        return info;
    }

    public void saveMobileCardInfo(String cardNum, int value) {
        config.SetSetting(mobileCardInfoKey, cardNum);
        config.SetSetting(mobileCardInfoTwoKey, String.valueOf(value));
    }

    /**
     * Reuses RechargeInfo with different slots: the card number goes into extra, the stored value
     * into count, and text is always empty.
     */
    public RechargeInfo getMobileCardInfo() {
        RechargeInfo info = new RechargeInfo();
        info.text = "";
        info.extra = config.GetSetting(mobileCardInfoKey, "");
        info.count = Integer.parseInt(config.GetSetting(mobileCardInfoTwoKey, "0"));
        return info;
    }

    public void setUserName(String userName) {
        config.SetSetting(userNameKey, userName);
    }

    /**
     * Uses the stored charge way only when its key is non-empty; otherwise builds a default from
     * string resources, PayPal when AppConfig prefers it and Weixin otherwise, each with an empty
     * Uri.
     */
    public ChargeWayItem getLastChargeWay() {
        String ItemKey = config.GetSetting("SettingLastChargeKey1", "");
        String ItemName = config.GetSetting("SettingLastCharge1", "");
        String ItemUri = config.GetSetting("SettingLastChargeUrl1", "");
        ChargeWayItem item = new ChargeWayItem();
        if (!TextUtils.isEmpty(ItemKey)) {
            item.Key = ItemKey;
            item.Name = ItemName;
            item.Uri = ItemUri;
        } else {
            if (AppConfig.isPaypalPreferred()) {
                item.Key = AppContext.getContext().getString(R.string.charge_channel_paypal);
                item.Name = AppContext.getContext().getString(R.string.charge_paypal);
                item.Uri = "";
            } else {
                item.Key = AppContext.getContext().getString(R.string.charge_channel_weixin);
                item.Name = AppContext.getContext().getString(R.string.charge_weixin);
                item.Uri = "";
            }

        }
        return item;
    }

    //保存勾选的充值方式！
    public void saveSelectedChargeWay(final String key, final String name, final String uri) {
        // Failures while writing are caught and only printed, so the caller is never told the
        // choice was not saved, and some of the three values may already have been written.
        try {
            config.SetSetting("SettingSelectedChargeWayKey", key);
            config.SetSetting("SettingSelectedChargeWayName", name);
            config.SetSetting("SettingSelectedChargeWayUrl", uri);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    //返回用户勾选的充值方式
    public ChargeWayItem getSelectedChargeWay() {
        String key = config.GetSetting("SettingSelectedChargeWayKey", "");
        String name = config.GetSetting("SettingSelectedChargeWayName", "");
        String uri = config.GetSetting("SettingSelectedChargeWayUrl", "");
        ChargeWayItem item = new ChargeWayItem();
        item.Key = key;
        item.Name = name;
        item.Uri = uri;
        return item;
    }


    /**
     * Inner, non-static holder whose fields mean different things per getter; creating one needs
     * an enclosing ChargeInfoSetManager instance.
     */
    public class RechargeInfo {
        public String text;
        public String extra;
        public double amount;
        public int count;
    }
}

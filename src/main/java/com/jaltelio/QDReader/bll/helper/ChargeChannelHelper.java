/*
 * Converts between payment channel names and fixed integer ids from 1000 to 1007. Names are
 * matched against localized string resources, so the accepted spellings come from the app's
 * resources rather than from this code. parseChannelId and getChannelName each take a default for
 * input they cannot match. Their shorter overloads use WEIXIN, or its resource name, as that
 * default.
 */
package com.jaltelio.QDReader.bll.helper;

import android.content.Context;

import com.jaltelio.QDReader.traditional.R;

public class ChargeChannelHelper {

    public static final int ALIPAY = 1000;
    public static final int WEIXIN = 1001;
    public static final int TENPAY = 1002;
    public static final int QQ_WALLET = 1003;
    public static final int UNION_PAY = 1004;
    public static final int SMS_TENCENT = 1005;
    public static final int MOBILE_CARD = 1006;
    public static final int PAYPAL = 1007;

    /**
     * Null, empty or unknown names fall back to WEIXIN. For example, an unmatched "xyz" returns
     * 1001.
     */
    public static int parseChannelId(Context context, String channel) {
        return parseChannelId(context, channel, WEIXIN);
    }

    public static int parseChannelId(Context context, String channel, int def) {
        // def is returned exactly as given, so a caller can pass a value outside 1000–1007, such
        // as -1, to tell when nothing matched.
        int channelId = def;
        // Matching ignores case, and the branches are tried in order, so the first resource string
        // that matches decides the id.
        if (channel != null && !channel.isEmpty()) {
            if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_alipay))) {
                channelId = ALIPAY;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_paypal))) {
                channelId = PAYPAL;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_card))) {
                channelId = MOBILE_CARD;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_tenpay))) {
                channelId = TENPAY;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_qqwallet))) {
                channelId = QQ_WALLET;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_weixin))) {
                channelId = WEIXIN;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_unionpay))) {
                channelId = UNION_PAY;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_sms_tencent))) {
                channelId = SMS_TENCENT;
            } else if (channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms))
                    || channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms_rdo))
                    || channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms_yidong))
                    || channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms_mmmarket))
                    || channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms_wopay))
                    || channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms_liantong))
                    || channel.equalsIgnoreCase(context.getString(R.string.charge_channel_mobile_sms_dianxin))) {
                // Seven mobile SMS names all map to SMS_TENCENT, so they do not round-trip.
                // getChannelName(SMS_TENCENT) returns the sms_tencent string, not the name that
                // was parsed.
                channelId = SMS_TENCENT;
            }
        }
        return channelId;
    }

    public static String getChannelName(Context context, int id) {
        // The default name is read from resources on every call, even when the id matches a case.
        return getChannelName(context, id, context.getString(R.string.charge_channel_weixin));
    }

    public static String getChannelName(Context context, int id, String def) {

        String channel = def;
        // Each of the eight constants has its own case. Any other id, for example 1008, returns
        // def unchanged.
        switch (id) {
            case ALIPAY:
                channel = context.getString(R.string.charge_channel_alipay);
                break;
            case WEIXIN:
                channel = context.getString(R.string.charge_channel_weixin);
                break;
            case TENPAY:
                channel = context.getString(R.string.charge_channel_tenpay);
                break;
            case QQ_WALLET:
                channel = context.getString(R.string.charge_channel_qqwallet);
                break;
            case UNION_PAY:
                channel = context.getString(R.string.charge_channel_unionpay);
                break;
            case SMS_TENCENT:
                channel = context.getString(R.string.charge_channel_sms_tencent);
                break;
            case MOBILE_CARD:
                channel = context.getString(R.string.charge_channel_mobile_card);
                break;
            case PAYPAL:
                channel = context.getString(R.string.charge_channel_paypal);
                break;
        }
        return channel;
    }
}

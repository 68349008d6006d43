/*
 * Models one selectable amount option parsed from a JSON object and carries it between Android
 * components as a Parcelable. The JSON constructor fills every field and turns the raw amount
 * string into display text through formatAmount. The Parcel constructor and writeToParcel copy the
 * same five fields in the same order, and CREATOR hands the rebuilding to AmountItemCreator.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.NumberFormat;

import org.json.JSONObject;

import com.ixlefen.pay.core.utils.StringUtils;

public class AmountItem implements Parcelable {

    private String amount;
    private long ywAmount;
    private String activityText;
    private boolean selected;
    private String productId;

    /**
     * A null object leaves every field at its default: null strings, zero ywAmount, not selected.
     * Only an isSelected value of exactly 1 marks the item selected.
     */
    public AmountItem(JSONObject amountObj) {
        if (amountObj != null) {
            amount = formatAmount(StringUtils.nullToEmpty(amountObj.optString("amount")));
            ywAmount = amountObj.optLong("ywAmount");
            activityText = StringUtils.nullToEmpty(amountObj.optString("activityText"));
            selected = amountObj.optInt("isSelected") == 1;
            productId = amountObj.optString("productId", "");
        }
    }

    public String getAmount() {
        return amount;
    }

    public long getYwAmount() {
        return ywAmount;
    }

    public String getActivityText() {
        return activityText;
    }

    public String getProductId() {
        return productId;
    }

    public boolean isSelected() {
        return selected;
    }


    /**
     * Drops the fraction when the amount is whole and otherwise keeps up to two digits, using the
     * default locale's separators. "12.00" gives "12" because compareTo ignores scale, while
     * "12.50" gives "12.5" because minimum fraction digits is zero.
     */
    private String formatAmount(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return "";
        } else {
            BigDecimal bd = new BigDecimal(amount);
            long resultLong = bd.longValue();
            BigDecimal resultBd = new BigDecimal(resultLong);

            NumberFormat formatter = NumberFormat.getNumberInstance();
            formatter.setMinimumFractionDigits(0);
            formatter.setMaximumFractionDigits(resultBd.compareTo(bd) != 0 ? 2 : 0);
            return formatter.format(bd.doubleValue());
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone
     * misreads every later field.
     */
    protected AmountItem(Parcel in) {
        amount = in.readString();
        ywAmount = in.readLong();
        activityText = in.readString();
        selected = in.readByte() != 0;
        productId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(amount);
        dest.writeLong(ywAmount);
        dest.writeString(activityText);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AmountItem> CREATOR = new AmountItemCreator();
}

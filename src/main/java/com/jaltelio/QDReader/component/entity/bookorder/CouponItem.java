/*
 * Holds one coupon with its id, name, type code and point value. It is filled from a JSON object,
 * or left at its defaults by the empty constructor.
 */
package com.jaltelio.QDReader.component.entity.bookorder;

import org.json.JSONObject;

public class CouponItem {
    public static final int COUPON_TYPE_BOOK=1;
    public static final int COUPON_TYPE_AUTHOR=2;
    public static final int COUPON_TYPE_CATEGORY=3;   // 分类


    public CouponItem() {

    }
    /**
     * A null JSON leaves the fields at 0 and null. Missing keys give 0, or an empty string for the
     * name.
     */
    public CouponItem(JSONObject json) {
        if(json!=null)
        {
            CouponId=json.optLong("CouponId");
            CouponName=json.optString("CouponName");
            CouponType =json.optInt("CouponType");
            Point=json.optInt("Point");
        }

    }
    public long CouponId;
    public String CouponName;
    public int CouponType;
    public int Point;
}

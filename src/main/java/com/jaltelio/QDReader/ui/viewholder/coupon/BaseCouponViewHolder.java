/*
 * Base holder for coupon list rows: the adapter stores a CouponListItem with setItem and then
 * calls bind, which each row type overrides to fill its views.
 */
package com.jaltelio.QDReader.ui.viewholder.coupon;

import android.view.View;

import com.jaltelio.QDReader.ui.adapter.CouponListAdapter;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class BaseCouponViewHolder extends BaseViewHolder{

    public CouponListAdapter.CouponListItem item;

    public BaseCouponViewHolder(View rootView) {
        super(rootView);
    }

    public void setItem(CouponListAdapter.CouponListItem item){
        this.item = item;
    }

    /**
     * Empty here, so a subclass that does not override it shows nothing.
     */
    public void bind(){

    }
}

/*
 * Rebuilds AmountItem instances from a Parcel for AmountItem.CREATOR: createFromParcel calls the
 * protected Parcel constructor, and newArray returns a typed AmountItem array of the requested
 * size.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

final class AmountItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createAmountItem(in);
    }

    @Override
    public Object[] newArray(int size) {
        return createAmountItemArray(size);
    }

    public AmountItem createAmountItem(Parcel in) {
        return new AmountItem(in);
    }

    public AmountItem[] createAmountItemArray(int size) {
        return new AmountItem[size];
    }
}

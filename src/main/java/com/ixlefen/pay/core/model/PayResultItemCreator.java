/*
 * Lets Android rebuild PayResultItem objects from a Parcel whenever one is passed through an
 * intent or bundle.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator behind PayResultItem.CREATOR; createFromParcel delegates to the protected Parcel
 * constructor.
 */
final class PayResultItemCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createPayResultItem(in);
    }

    /**
     * Returns a typed PayResultItem array, so code that casts the result to PayResultItem[] works.
     */
    @Override
    public Object[] newArray(int size) {
        return createPayResultItemArray(size);
    }

    public PayResultItem createPayResultItem(Parcel in) {
        return new PayResultItem(in);
    }

    public PayResultItem[] createPayResultItemArray(int size) {
        return new PayResultItem[size];
    }
}

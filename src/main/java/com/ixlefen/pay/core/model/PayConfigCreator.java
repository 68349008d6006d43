/*
 * Lets Android rebuild PayConfig objects from a Parcel, as with the payInfo extra that the pay
 * screens pass along.
 */
package com.ixlefen.pay.core.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raw Creator behind PayConfig.CREATOR; createFromParcel delegates to the protected Parcel
 * constructor.
 */
final class PayConfigCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return createPayConfig(in);
    }

    /**
     * Returns a typed PayConfig array, so a cast to PayConfig[] works.
     */
    @Override
    public Object[] newArray(int size) {
        return createPayConfigArray(size);
    }

    public PayConfig createPayConfig(Parcel in) {
        return new PayConfig(in);
    }

    public PayConfig[] createPayConfigArray(int size) {
        return new PayConfig[size];
    }
}

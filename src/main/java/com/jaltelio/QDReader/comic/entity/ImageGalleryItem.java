/*
 * Gallery image entry that carries a preview URL and a full-size URL. Gson maps them from the JSON
 * keys ImgPreview and Img. It fits the nine-grid image base class by overriding its URL accessors
 * so that reads always come from these two fields. The setters update both the base class and the
 * local field. The Parcelable support writes and reads the two strings in a fixed order.
 */
package com.jaltelio.QDReader.comic.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.framework.widget.ninegridimageview.NineGridImageInfo;

public class ImageGalleryItem extends NineGridImageInfo implements Parcelable {
    @SerializedName(value = "ImgPreview")
    public String ImgPreview;
    @SerializedName(value = "Img")
    public String Img;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is ImgPreview then Img, and the Parcel constructor must read in that
        // same order or the two URLs swap.
        dest.writeString(this.ImgPreview);
        dest.writeString(this.Img);
    }

    public ImageGalleryItem() {
    }

    /**
     * The arguments come big image first, then thumbnail, which is the reverse of the parcel
     * order.
     */
    public ImageGalleryItem(String bigImageUrl, String thumbnailUrl) {
        Img = bigImageUrl;
        ImgPreview = thumbnailUrl;
    }

    protected ImageGalleryItem(Parcel in) {
        this.ImgPreview = in.readString();
        this.Img = in.readString();
    }

    @Override
    public void setBigImageUrl(String bigImageUrl) {
        super.setBigImageUrl(bigImageUrl);
        Img = bigImageUrl;
    }

    /**
     * Reads only the local field, so URLs set through the constructor or by Gson show up even
     * though the base setter was never called.
     */
    @Override
    public String getBigImageUrl() {
        return Img;
    }

    @Override
    public String getThumbnailUrl() {
        return ImgPreview;
    }

    @Override
    public void setThumbnailUrl(String thumbnailUrl) {
        super.setThumbnailUrl(thumbnailUrl);
        ImgPreview = thumbnailUrl;
    }

    public static final Parcelable.Creator<ImageGalleryItem> CREATOR = new Parcelable.Creator<ImageGalleryItem>() {
        @Override
        public ImageGalleryItem createFromParcel(Parcel source) {
            return new ImageGalleryItem(source);
        }

        @Override
        public ImageGalleryItem[] newArray(int size) {
            return new ImageGalleryItem[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Null or a different type falls back to the base equals. Otherwise, two items are equal
        // when both URL pairs match, and TextUtils.equals counts two null URLs as equal.
        if (obj == null || !(obj instanceof ImageGalleryItem)) {
            return super.equals(obj);
        }
        ImageGalleryItem imageGalleryItem = (ImageGalleryItem) obj;
        return TextUtils.equals(this.Img,imageGalleryItem.getBigImageUrl())
                && TextUtils.equals(this.ImgPreview,imageGalleryItem.getThumbnailUrl());
    }
}

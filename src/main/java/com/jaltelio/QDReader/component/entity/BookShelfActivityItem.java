/*
 * Carries the bookshelf banner's four strings, filled either from a server JSON object or from a
 * Parcel when the item is passed between Android components. The parcel constructor reads the
 * strings in the same order that writeToParcel writes them: title, content, image, actionUrl.
 * Changing one order without the other mixes up the fields.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The activity banner shown on the bookshelf: title, text, image and the link it opens.
 */
public class BookShelfActivityItem implements Parcelable {
    private String title;
    private String content;
    private String image;
    private String actionUrl;

    /**
     * Required by Parcelable for unparcelling; newArray only allocates the array.
     */
    public static final Creator<BookShelfActivityItem> CREATOR = new Creator<BookShelfActivityItem>() {
        @Override
        public BookShelfActivityItem createFromParcel(Parcel source) {
            return new BookShelfActivityItem(source);
        }

        @Override
        public BookShelfActivityItem[] newArray(int size) {
            return new BookShelfActivityItem[size];
        }
    };

    public BookShelfActivityItem() {
    }

    protected BookShelfActivityItem(Parcel in) {
        title = in.readString();
        content = in.readString();
        image = in.readString();
        actionUrl = in.readString();
    }

    /**
     * A null JSON object leaves all fields null. A missing key becomes an empty string through
     * optString, so both null and empty mean no value.
     */
    public BookShelfActivityItem(JSONObject json) {
        if (json != null) {
            title = json.optString("Title");
            content = json.optString("Content");
            image = json.optString("Image");
            actionUrl = json.optString("ActionUrl");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(image);
        dest.writeString(actionUrl);
    }
}

/*
 * Holds one row of a comic topic's detail list, built from JSON or from a Parcel. A row can carry
 * a nested ComicBookItem, an image and an action URL. The Parcel carries only type, the nested
 * item, the image and the action URL.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ComicTopicDetailItem implements Parcelable
{
    /**
     * These are values for viewType. The JSON constructor sets type from the "Type" key but never
     * sets viewType.
     */
    public static final int VIEW_TYPE_HEADER = 0;
    public static final int VIEW_TYPE_COMIC = 1;
    public static final int VIEW_TYPE_IMAGE = 2;

    public int type;
    public ComicBookItem comicBookeItem;
    public String image;
    public String acitonUrl;
    public String recommendation;
    public int viewType;

    public ComicTopicDetailItem()
    {
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * writeParcelable accepts a null comicBookeItem, and readParcelable then gives back null.
     * recommendation and viewType are not written, so they come back as null and 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.type);
        dest.writeParcelable(this.comicBookeItem, flags);
        dest.writeString(this.image);
        dest.writeString(this.acitonUrl);
    }

    public ComicTopicDetailItem(JSONObject jsonObject)
    {
        type = jsonObject.optInt("Type");
        JSONObject comicInfoJson = jsonObject.optJSONObject("ComicInfo");
        // With no "ComicInfo" object, comicBookeItem stays null.
        if (comicInfoJson != null)
        {
            comicBookeItem = new ComicBookItem(comicInfoJson);
        }
        recommendation = jsonObject.optString("Recommendation");
        image = jsonObject.optString("Image");
        acitonUrl = jsonObject.optString("ActionUrl");
    }

    protected ComicTopicDetailItem(Parcel in)
    {
        this.type = in.readInt();
        // The ComicBookItem class loader lets the nested item's CREATOR be found.
        this.comicBookeItem = in.readParcelable(ComicBookItem.class.getClassLoader());
        this.image = in.readString();
        this.acitonUrl = in.readString();
    }

    public static final Parcelable.Creator<ComicTopicDetailItem> CREATOR = new Parcelable.Creator<ComicTopicDetailItem>()
    {
        @Override
        public ComicTopicDetailItem createFromParcel(Parcel source)
        {
            return new ComicTopicDetailItem(source);
        }

        @Override
        public ComicTopicDetailItem[] newArray(int size)
        {
            return new ComicTopicDetailItem[size];
        }
    };
}

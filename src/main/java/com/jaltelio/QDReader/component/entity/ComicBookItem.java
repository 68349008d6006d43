/*
 * Holds one comic's listing data, filled from a JSON object or from an Android Parcel. The JSON
 * constructor copies each field from its own key and then decodes HTML entities in Intro alone,
 * through checkStr. Pos and StatId are never read from JSON but do travel through the Parcel, so
 * once a caller sets them they survive a round trip. The getters and setters read and write the
 * same public fields directly.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class ComicBookItem implements Parcelable
{
    public long CmId;
    public String ComicName;
    public int SectionCount;
    public String CoverUrl;
    public String Intro;
    public String Author;
    public long LastUpdateSectionUpdateTime;
    public String CategoryName;
    public String TagName;
    public String ExtraTag;
    public int Pos;
    public String StatId;

    /**
     * optString and optLong give an empty string and 0 for missing keys, so Intro is never null
     * when checkStr runs, and its contains call needs that.
     */
    public ComicBookItem(JSONObject jsonObject)
    {
        CmId = jsonObject.optLong("CmId");
        ComicName = jsonObject.optString("ComicName");
        SectionCount = jsonObject.optInt("SectionCount");
        CoverUrl = jsonObject.optString("CoverUrl");

        Intro = jsonObject.optString("Intro");
        Author = jsonObject.optString("Author");
        LastUpdateSectionUpdateTime = jsonObject.optLong("LastUpdateSectionUpdateTime");
        CategoryName = jsonObject.optString("CategoryName");
        TagName = jsonObject.optString("TagName");
        ExtraTag = jsonObject.optString("ExtraTag");

        // Decoding runs after every field is read and touches only Intro, so ComicName and Author
        // keep any entities exactly as sent.
        Intro = checkStr(Intro);
    }

    /**
     * Replaces a fixed set of HTML entities. "&amp;" is replaced last, so "&amp;lt;" becomes
     * "&lt;" and is not turned into "<". The string must be non-null.
     */
    private String checkStr(String intro) {
        // A string with no ampersand skips all five replacements. For example, "Tom &amp; Jerry
        // &lt;3" becomes "Tom & Jerry <3".
        if (intro.contains("&")) {
            intro = intro.replace("&#039;", "'").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        }
        return intro;
    }

    /**
     * Plain accessors over the public fields, with no checks or conversion.
     */
    public long getCmId()
    {
        return CmId;
    }

    public void setCmId(long cmId)
    {
        CmId = cmId;
    }

    public String getComicName()
    {
        return ComicName;
    }

    public void setComicName(String comicName)
    {
        ComicName = comicName;
    }

    public int getSectionCount()
    {
        return SectionCount;
    }

    public void setSectionCount(int sectionCount)
    {
        SectionCount = sectionCount;
    }

    public String getCoverUrl()
    {
        return CoverUrl;
    }

    public void setCoverUrl(String coverUrl)
    {
        CoverUrl = coverUrl;
    }

    public String getIntro()
    {
        return Intro;
    }

    public void setIntro(String intro)
    {
        Intro = intro;
    }

    public String getAuthor()
    {
        return Author;
    }

    public void setAuthor(String author)
    {
        Author = author;
    }

    public long getLastUpdateSectionUpdateTime()
    {
        return LastUpdateSectionUpdateTime;
    }

    public void setLastUpdateSectionUpdateTime(long lastUpdateSectionUpdateTime)
    {
        LastUpdateSectionUpdateTime = lastUpdateSectionUpdateTime;
    }

    public String getCategoryName()
    {
        return CategoryName;
    }

    public void setCategoryName(String categoryName)
    {
        CategoryName = categoryName;
    }

    public String getTagName()
    {
        return TagName;
    }

    public void setTagName(String tagName)
    {
        TagName = tagName;
    }

    public String getExtraTag()
    {
        return ExtraTag;
    }

    public void setExtraTag(String extraTag)
    {
        ExtraTag = extraTag;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes twelve fields, Pos and StatId included, in the order the Parcel constructor reads
     * them, so the two must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.CmId);
        dest.writeString(this.ComicName);
        dest.writeInt(this.SectionCount);
        dest.writeString(this.CoverUrl);
        dest.writeString(this.Intro);
        dest.writeString(this.Author);
        dest.writeLong(this.LastUpdateSectionUpdateTime);
        dest.writeString(this.CategoryName);
        dest.writeString(this.TagName);
        dest.writeString(this.ExtraTag);
        dest.writeInt(this.Pos);
        dest.writeString(this.StatId);
    }

    /**
     * Leaves every field at its default, for callers that fill the fields by hand.
     */
    public ComicBookItem()
    {

    }

    protected ComicBookItem(Parcel in)
    {
        this.CmId = in.readLong();
        this.ComicName = in.readString();
        this.SectionCount = in.readInt();
        this.CoverUrl = in.readString();
        this.Intro = in.readString();
        this.Author = in.readString();
        this.LastUpdateSectionUpdateTime = in.readLong();
        this.CategoryName = in.readString();
        this.TagName = in.readString();
        this.ExtraTag = in.readString();
        this.Pos = in.readInt();
        this.StatId = in.readString();
    }

    /**
     * Android uses this to rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<ComicBookItem> CREATOR = new Parcelable.Creator<ComicBookItem>()
    {
        @Override
        public ComicBookItem createFromParcel(Parcel source)
        {
            return new ComicBookItem(source);
        }

        @Override
        public ComicBookItem[] newArray(int size)
        {
            return new ComicBookItem[size];
        }
    };
}

/*
 * Holds one recommended book for a daily reading list, built from JSON or from a Parcel. The JSON
 * constructor derives display values: shortened intro texts, a formatted word count, a
 * recommendation style chosen by whether ShowTime is set, year, month and day split from ShowTime,
 * and the latest chapter picked from the free and VIP updates. The Parcel carries only part of the
 * fields: CategoryName, Honor, AuthorTags, Did, Pos, Type and Dt are not written. After
 * unparcelling, those fields keep their Java or constructor defaults.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReadingItem implements Parcelable {

    /**
     * Values for Type; every constructor sets Type to 0, TYPE_BOOK.
     */
    public static final int TYPE_BOOK = 0;

    public static final int TYPE_GAME = 1;

    public static final Creator<DailyReadingItem> CREATOR = new Creator<DailyReadingItem>() {
        @Override
        public DailyReadingItem createFromParcel(Parcel source) {
            return new DailyReadingItem(source);
        }

        @Override
        public DailyReadingItem[] newArray(int size) {
            return new DailyReadingItem[size];
        }
    };
    public long BookId;
    public String BookName;
    public String AuthorName;
    public String SubCategoryName;
    public String CategoryName;
    public int CategoryId;
    public String BookStatus;
    public String BookIntro;
    public String Description;
    public String Honor;
    public String[] AuthorTags;
    public long ShowTime;
    public String year;
    public String month;
    public String day;
    public long LastChapterId;
    public String LastChapterName;
    public long LastChapterTime;
    public String WordCount;
    public String AlgInfo;
    public String Did;
    public int Dt;
    public int recommendStyle;
    public int isVip;
    public boolean isReal;
    public int Pos;
    public int Type;
    public String recommendCol;
    public String lastUpdateTimes;

    /**
     * isReal is set to true and then to false, so this constructor ends with false. The JSON
     * constructor leaves it true, and the Parcel constructor restores the stored value.
     */
    public DailyReadingItem() {
        recommendStyle = 0;
        isVip = 0;
        isReal = true;
        Type = 0;
        Dt = 1;
        isReal = false;
    }

    /**
     * Defaults are assigned first, so Type and Dt, which are not in the Parcel, still get them.
     * The reads below must follow the order in writeToParcel.
     */
    protected DailyReadingItem(Parcel in) {
        this.recommendStyle = 0;
        this.isVip = 0;
        this.isReal = true;
        this.Type = 0;
        this.Dt = 1;
        this.BookId = in.readLong();
        this.BookName = in.readString();
        this.AuthorName = in.readString();
        this.CategoryId = in.readInt();
        this.SubCategoryName = in.readString();
        this.BookStatus = in.readString();
        this.BookIntro = in.readString();
        this.Description = in.readString();
        this.ShowTime = in.readLong();
        this.year = in.readString();
        this.month = in.readString();
        this.day = in.readString();
        this.LastChapterId = in.readLong();
        this.LastChapterName = in.readString();
        this.LastChapterTime = in.readLong();
        this.lastUpdateTimes = in.readString();
        this.WordCount = in.readString();
        this.recommendStyle = in.readInt();
        this.recommendCol = in.readString();
        this.isVip = in.readInt();
        // isReal travels as a single byte; any non-zero byte reads as true.
        this.isReal = in.readByte() != 0;
        this.AlgInfo = in.readString();
    }

    /**
     * A null object leaves only the defaults set. Any exception during parsing is logged, and the
     * item keeps whatever fields were filled before the failure.
     */
    public DailyReadingItem(JSONObject object) {
        recommendStyle = 0;
        isVip = 0;
        isReal = true;
        Type = 0;
        Dt = 1;

        try {
            if (object != null) {
                BookId = object.optLong("BookId");
                // Did is the book id as a decimal string; a missing BookId gives "0".
                Did = String.valueOf(BookId);
                BookName = object.optString("BookName");
                AuthorName = object.optString("Author");
                SubCategoryName = object.optString("SubCategoryName");
                CategoryName = object.optString("CategoryName");
                CategoryId = object.optInt("CategoryId");
                BookStatus = object.optString("BookStatus");
                BookIntro = DateFormatUtil.truncateSummary(object.optString("BookIntro"));
                // Line breaks are removed from the description before it is truncated.
                Description = DateFormatUtil.truncateSummary(DateFormatUtil.stripLineBreaks(object.optString("Description")));
                Honor = DateFormatUtil.truncateSummary(object.optString("Honor"));
                JSONArray tags = object.optJSONArray("AuthorTags");
                int i;
                // AuthorTags stays null when the array is missing or empty, so readers must check
                // for null.
                if (tags != null && tags.length() > 0) {
                    this.AuthorTags = new String[tags.length()];

                    for (i = 0; i < tags.length(); ++i) {
                        this.AuthorTags[i] = tags.optString(i);
                    }
                }

                // The JSON key is WordsCount, but the formatted string goes into WordCount.
                WordCount = NumberFormatUtil.formatCountWithUnit(object.optInt("WordsCount"), true);
                ShowTime = object.optLong("ShowTime");
                // no show time means an algorithmic recommendation
                if (ShowTime == 0L) {
                    recommendStyle = 1;
                    recommendCol = "zhinengtuijian";
                } else {
                    recommendStyle = 0;
                    recommendCol = "rengongtuijian";
                }

                // A ShowTime of 0 is still formatted. year, month and day are set only when the
                // formatted date splits into at least three dash-separated parts; otherwise they
                // stay null.
                String[] dateParts = DateFormatUtil.formatDate(new Date(ShowTime)).split("-");
                if (dateParts.length > 2) {
                    year = dateParts[0];
                    month = dateParts[1];
                    day = dateParts[2];
                }

                long chapterUpdateTime = object.optLong("LastChapterUpdateTime");
                long vipChapterUpdateTime = object.optLong("LastVipChapterUpdateTime");
                // Takes the later of the two update times. For example, 100 for the free chapter
                // and 200 for the VIP chapter gives 200 for lastUpdateTimes.
                long latestUpdateTime = chapterUpdateTime;
                if (vipChapterUpdateTime > chapterUpdateTime) {
                    latestUpdateTime = vipChapterUpdateTime;
                }

                lastUpdateTimes = DateFormatUtil.formatTimeAgo(latestUpdateTime);
                // The test is strict. Free chapter data is used only when it is newer, so equal
                // times, including both missing as 0, read the VIP chapter keys. For example, 500
                // against 300 takes the free chapter id, name and time.
                if (chapterUpdateTime > vipChapterUpdateTime) {
                    LastChapterId = object.optLong("LastUpdateChapterID");
                    LastChapterName = object.optString("LastUpdateChapterName");
                    LastChapterTime = object.optLong("LastChapterUpdateTime");
                } else {
                    LastChapterId = object.optLong("LastVipUpdateChapterId");
                    LastChapterName = object.optString("LastVipUpdateChapterName");
                    LastChapterTime = object.optLong("LastVipChapterUpdateTime");
                }

                this.isVip = object.optInt("IsVip");
                AlgInfo = object.optString("AlgInfo");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.BookId);
        dest.writeString(this.BookName);
        dest.writeString(this.AuthorName);
        dest.writeInt(this.CategoryId);
        dest.writeString(this.SubCategoryName);
        dest.writeString(this.BookStatus);
        dest.writeString(this.BookIntro);
        dest.writeString(this.Description);
        dest.writeLong(this.ShowTime);
        dest.writeString(this.year);
        dest.writeString(this.month);
        dest.writeString(this.day);
        dest.writeLong(this.LastChapterId);
        dest.writeString(this.LastChapterName);
        dest.writeLong(this.LastChapterTime);
        dest.writeString(this.lastUpdateTimes);
        dest.writeString(this.WordCount);
        dest.writeInt(this.recommendStyle);
        dest.writeString(this.recommendCol);
        dest.writeInt(this.isVip);
        dest.writeByte((byte) (this.isReal ? 1 : 0));
        dest.writeString(this.AlgInfo);
    }
}

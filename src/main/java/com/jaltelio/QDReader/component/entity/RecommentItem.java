/*
 * Builds one recommended-book entry from a JSONObject by copying each known key into a public
 * field of the same name. Keys that are absent leave the field at its Java default, 0 or null. The
 * argument must be non-null, since the constructor calls has on it directly.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

/**
 * The public fields are plain storage; the constructor fills them and callers then read them
 * directly.
 */
public class RecommentItem {

    public int GroupId;
    public String GroupName;
    public int OrderIdEx;

    public int IsShowCover;
    public int EnableBookUnitLease;
    public int EnableBookUnitBuy;
    public int WholeSale;

    public long BookId;
    public String BookName;
    public int AuthorId;
    public String AuthorName;

    public int CategoryId;
    public String CategoryName;

    public String Description;
    public int ImageStatus;
    public long LastUpdateChapterID;
    public String LastUpdateChapterName;
    public long LastChapterUpdateTime;
    public long LastVipUpdateChapterId;
    public String LastVipUpdateChapterName;
    public long LastVipChapterUpdateTime;
    public int IsVip;
    public String BookStatus;
    public int IsQin;
    public int BssReadTotal;
    public int BssRecomTotal;

    /**
     * Each field is guarded with has, so a missing key leaves 0 or null rather than the
     * empty-string default of optString. A present key with a non-numeric value still goes through
     * optInt or optLong and falls back to 0.
     */
    public RecommentItem(JSONObject json) {
        if (json.has("GroupId")) {
            GroupId = json.optInt("GroupId");
        }
        if (json.has("GroupName")) {
            GroupName = json.optString("GroupName");
        }
        if (json.has("OrderIdEx")) {
            OrderIdEx = json.optInt("OrderIdEx");
        }
        if (json.has("IsShowCover")) {
            IsShowCover = json.optInt("IsShowCover");
        }
        if (json.has("EnableBookUnitLease")) {
            EnableBookUnitLease = json.optInt("EnableBookUnitLease");
        }
        if (json.has("EnableBookUnitBuy")) {
            EnableBookUnitBuy = json.optInt("EnableBookUnitBuy");
        }
        if (json.has("WholeSale")) {
            WholeSale = json.optInt("WholeSale");
        }
        if (json.has("BookId")) {
            BookId = json.optLong("BookId");
        }
        if (json.has("BookName")) {
            BookName = json.optString("BookName");
        }
        if (json.has("AuthorId")) {
            AuthorId = json.optInt("AuthorId");
        }
        // The JSON key here is "Author", not "AuthorName", unlike the other fields, whose keys
        // match their names.
        if (json.has("Author")) {
            AuthorName = json.optString("Author");
        }
        if (json.has("CategoryId")) {
            CategoryId = json.optInt("CategoryId");
        }
        if (json.has("CategoryName")) {
            CategoryName = json.optString("CategoryName");
        }
        if (json.has("Description")) {
            Description = json.optString("Description");
        }
        if (json.has("ImageStatus")) {
            ImageStatus = json.optInt("ImageStatus");
        }
        // Chapter ids and update times are read as long, while the author and category ids are
        // read as int.
        if (json.has("LastUpdateChapterID")) {
            LastUpdateChapterID = json.optLong("LastUpdateChapterID");
        }
        if (json.has("LastUpdateChapterName")) {
            LastUpdateChapterName = json.optString("LastUpdateChapterName");
        }
        if (json.has("LastChapterUpdateTime")) {
            LastChapterUpdateTime = json.optLong("LastChapterUpdateTime");
        }
        if (json.has("LastVipUpdateChapterId")) {
            LastVipUpdateChapterId = json.optLong("LastVipUpdateChapterId");
        }
        if (json.has("LastVipUpdateChapterName")) {
            LastVipUpdateChapterName = json.optString("LastVipUpdateChapterName");
        }
        if (json.has("LastVipChapterUpdateTime")) {
            LastVipChapterUpdateTime = json.optLong("LastVipChapterUpdateTime");
        }
        if (json.has("IsVip")) {
            IsVip = json.optInt("IsVip");
        }
        if (json.has("BookStatus")) {
            BookStatus = json.optString("BookStatus");
        }
        if (json.has("IsQin")) {
            IsQin = json.optInt("IsQin");
        }
        if (json.has("BssReadTotal")) {
            BssReadTotal = json.optInt("BssReadTotal");
        }
        if (json.has("BssRecomTotal")) {
            BssRecomTotal = json.optInt("BssRecomTotal");
        }

    }

    /**
     * Entries match when both book id and book name match; two missing names match.
     */
    @Override
    public boolean equals(Object o) {
        // Any object that is not a RecommentItem falls back to Object.equals, which is identity.
        if (o instanceof RecommentItem) {
            RecommentItem other = (RecommentItem)o;
            return BookId == other.BookId && (BookName == null ? other.BookName == null : BookName.equals(other.BookName));
        }

        return super.equals(o);
    }
}

/*
 * Holds one book in a ranking detail list in public fields, filled from JSON. Most keys match the
 * field names, except AuthorName from "Author", BookWords from "WordsCount", BookDescription from
 * "Description" and BookCategory from "CategoryName". ComicCoverUrl and isComicBook are never read
 * from JSON, so they stay null and false unless assigned. Equality uses BookId and BookName.
 */
package com.jaltelio.QDReader.component.entity;

import org.json.JSONObject;

public class RankingRightItem
{
    public long BookId;
    public String BookName;
    public long AuthorId;
    public String AuthorName;
    public int CategoryId;
    public String BookCategory;
    public int BookWords;
    public String BookDescription;
    public String BookStatus;
    public String LastUpdateChapterName;
    public String LastVipUpdateChapterName;
    public int BssReadTotal;
    public int BssRecomTotal;
    public int EnableBookUnitLease;
    public int EnableBookUnitBuy;

    public long LastChapterUpdateTime;
    public long LastVipChapterUpdateTime;

    public String ExtraName;
    public int ExtraValue;

    public int TopListType;//1=点击榜单，2=推荐榜单，3=收藏榜单等，和栏位ExtraName一一对应
    public int TopNo;
    public int IsVip;
    public String ComicCoverUrl;
    public int IsOutBook; //是否外部数据源 0==否, 除0之外=是
    public boolean isComicBook = false;

    /**
     * Leaves every field at its default so callers can fill the public fields by hand.
     */
    public RankingRightItem()
    {
        super();
    }

    public RankingRightItem(JSONObject object)
    {
        super();

        // A null object leaves every field 0, null or false.
        if(null != object) {
            // The opt* calls give 0 or "" for missing keys, so a partial object still builds.
            ExtraValue = object.optInt("ExtraValue");
            ExtraName = object.optString("ExtraName");
            BookId = object.optLong("BookId");
            BookName = object.optString("BookName");
            AuthorId = object.optLong("AuthorId");
            AuthorName = object.optString("Author");
            LastUpdateChapterName = object.optString("LastUpdateChapterName");
            LastChapterUpdateTime = object.optLong("LastChapterUpdateTime");
            IsVip = object.optInt("IsVip");
            LastVipUpdateChapterName = object.optString("LastVipUpdateChapterName");
            LastVipChapterUpdateTime = object.optLong("LastVipChapterUpdateTime");
            BookStatus = object.optString("BookStatus");
            EnableBookUnitLease = object.optInt("EnableBookUnitLease");
            EnableBookUnitBuy = object.optInt("EnableBookUnitBuy");
            BssReadTotal = object.optInt("BssReadTotal");
            BssRecomTotal = object.optInt("BssRecomTotal");

            BookWords = object.optInt("WordsCount");
            BookDescription = object.optString("Description");
            BookCategory = object.optString("CategoryName");
            CategoryId = object.optInt("CategoryId");

            IsOutBook = object.optInt("IsOutBook");
            TopListType = object.optInt("TopListType");

            TopNo = object.optInt("TopNo");
        }
    }

    /**
     * Returns true for another RankingRightItem with the same BookId and an equal BookName. For
     * any other type it falls back to Object identity.
     */
    public boolean equals(Object o)
    {
        boolean ret = false;
        if(o instanceof RankingRightItem)
        {
            final RankingRightItem item = (RankingRightItem) o;
            ret = (this.BookId == item.BookId && this.BookName.equals(item.BookName));
        }
        else
        {
            ret =super.equals(o);
        }
        return ret;
    }
}

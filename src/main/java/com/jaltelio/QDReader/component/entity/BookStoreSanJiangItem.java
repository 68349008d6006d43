/*
 * Holds one book entry for a store listing, built from a JSON object, and converts it into a
 * BookItem. The constructor reads every field with the JSON opt methods, so a missing key gives 0
 * or an empty string instead of throwing. It also picks either the free or the VIP latest-chapter
 * record as the book's last chapter. changeToBookItem then copies that chosen chapter and the
 * book's identity into a new BookItem tagged with the current user.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.user.QDUserManager;

import org.json.JSONObject;

public class BookStoreSanJiangItem {
    public long QDBookId;
    public String BookName;
    public String AuthorName;
    public String Cover;
    public String BookStatus;
    public int BookWords;
    public String BookCategory;
    public String RecommendReason;
    public String BookDescription;
    public int CategoryId;
    public int IsVip;
    public String LastUpdateChapterName;
    public long LastChapterUpdateTime;
    public String LastVipUpdateChapterName;
    public long LastVipChapterUpdateTime;
    public long LastChapterId;
    public String LastChapterName;
    public long LastChapterTime;
    public boolean isFirstItemInSection = false;
    public String timeStr = "";
    public int BssReadTotal;
    public int BssRecomTotal;
    public boolean add_to_bookshelf_success = false;
    public int ExtraValue;
    public String ExtraName;
    public long AuthorId;
    public int EnableBookUnitLease;
    public int EnableBookUnitBuy;
    private int IsOffline;

    public BookStoreSanJiangItem(JSONObject object) {
        // A null object leaves every field at its Java default, so BookName and the other strings
        // stay null.
        if (object != null) {
            QDBookId = object.optLong("BookId");
            BookName = object.optString("BookName");
            AuthorName = object.optString("Author");
            Cover = object.optString("Cover");
            BookStatus = object.optString("BookStatus");
            BookWords = object.optInt("WordsCount");
            BookCategory = object.optString("CategoryName");
            RecommendReason = object.optString("RecommendReason");
            BookDescription = object.optString("Description");
            CategoryId = object.optInt("CategoryId");
            LastUpdateChapterName = object.optString("LastUpdateChapterName");
            LastChapterUpdateTime = object.optLong("LastChapterUpdateTime");
            LastVipUpdateChapterName = object.optString("LastVipUpdateChapterName");
            LastVipChapterUpdateTime = object.optLong("LastVipChapterUpdateTime");
            // The comparison is strict, so a tie goes to the VIP record. For example, free 200 and
            // VIP 150 picks the free chapter. If both times are missing they read as 0 and the VIP
            // branch runs. The key spellings differ between branches ("LastUpdateChapterID" vs
            // "LastVipUpdateChapterId") and must match the server exactly.
            if (LastChapterUpdateTime > LastVipChapterUpdateTime) {
                LastChapterId = object.optLong("LastUpdateChapterID");
                LastChapterName = object.optString("LastUpdateChapterName");
                LastChapterTime = object.optLong("LastChapterUpdateTime");
            } else {
                LastChapterId = object.optLong("LastVipUpdateChapterId");
                LastChapterName = object.optString("LastVipUpdateChapterName");
                LastChapterTime = object.optLong("LastVipChapterUpdateTime");
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Two items are equal only when both id and name match. Any other type falls back to
        // Object identity.
        if (o instanceof BookStoreSanJiangItem) {
            BookStoreSanJiangItem bookStoreSanJiangItem = (BookStoreSanJiangItem) o;
            return this.QDBookId == bookStoreSanJiangItem.QDBookId && this.BookName.equals(bookStoreSanJiangItem.BookName);
        } else {
            return super.equals(o);
        }
    }

    /**
     * Builds a new BookItem of type "qd" from this item's id, name, category, author, status and
     * the last-chapter fields chosen in the constructor.
     */
    public BookItem changeToBookItem(){
        BookItem bookItem = new BookItem();
        bookItem.QDBookId = QDBookId;
        bookItem.BookName = BookName;
        bookItem.Type = "qd";
        bookItem.QDCategoryId = CategoryId;
        // Reads the logged-in user id at conversion time, so the result depends on who is signed
        // in when this is called.
        bookItem.QDUserId = QDUserManager.getInstance().getUserId();
        bookItem.Author = AuthorName;
        bookItem.BookStatus = BookStatus;
        bookItem.LastChapterId = LastChapterId;
        bookItem.LastChapterName = LastChapterName;
        bookItem.LastChapterTime = LastChapterTime;
        return bookItem;
    }
}

/*
 * Carries one search result row as a flat set of public fields covering every row kind, so one
 * list can hold mixed rows and read only the fields its kind uses. A row is either filled field by
 * field after the no-argument constructor or copied from a shelf book. Nothing is validated or
 * initialized beyond Java defaults.
 */
package com.jaltelio.QDReader.component.entity.search;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of a search list. Type says which kind of row it is (0 a book on the shelf, 1 a book,
 * 2 an author, 3 a role, 18 a comic, 19 an audio book, ...); the fields for that kind are filled
 * by SearchApi, the others stay at their defaults. Did, Dt, Spdid, Col, Pdid and Pos feed the
 * click statistics.
 */
public class SearchItem {
    public int Type;
    public String keyword;
    public String Col;
    public long Did;
    public int Dt;
    public int Spdid;
    public int Pdid;
    public int Pos;
    public String AlgInfo;
    public String mMoreTxt;

    public long BookId;
    public String BookName;
    public String BookType;
    public String BookStatus;
    public String Description;
    public String Intro;
    public long WordsCount;
    public int IsVip;
    public int IsTop;
    public int IsSpecific;
    public int Staticscore;
    public int BssReadTotal;
    public int BssRecomTotal;
    public int EnableBookUnitBuy;
    public int EnableBookUnitLease;
    public String ExtValues;
    public String ExtraTag;
    public String TagName;
    public String CoverUrl;
    public String ReadPercent;
    public String RecommendRate;
    public String LastUpdateChapterName;
    public long LastChapterUpdateTime;
    public String LastVipUpdateChapterName;
    public long LastVipChapterUpdateTime;
    /**
     * Null until assigned; neither constructor sets it.
     */
    public BookStoreItem mBookStoreItem;

    public long AuthorId;
    public String AuthorName;
    public String AuthorDesc;
    public String AuthorLevel;
    public String RealImageUrl;
    /**
     * Null until assigned, like every list field here, so readers must check before iterating.
     */
    public ArrayList<BookItem> AuthorBooks;

    public long RoleId;
    public String RoleName;
    public String Position;

    public long CmId;
    public String ComicName;
    public int SectionCount;
    public long LastUpdateSectionUpdateTime;

    public long AudioId;
    public int AudioPlayCount;

    public long BookListId;
    public String BookListName;
    public long BookListAuthorId;
    public String BookListAuthorName;
    public String BookListAuthorIcon;
    public String BookListTypeName;
    public int BookListType;
    public String BookListDescription;
    public List<Long> BookListCoverIds;
    public int BookListBookCounts;
    public int BookListCollectCounts;

    public int CategoryId;
    public int SubCategoryId;
    public int CategorySite;
    public String CategoryName;
    public long LabelId;
    public String LabelName;
    public String TagTitle;
    public String TagDesc;
    public String Recommend;
    public String RecommendTarget;
    public ArrayList<SearchRecommendBookItem> TagRecommendsBooks;

    /**
     * Leaves every number at 0 and every string and list null until the fields are assigned one by
     * one.
     */
    public SearchItem() {
    }

    /**
     * A book of the reader's own shelf that matched a local search.
     */
    public SearchItem(BookItem book) {
        // Copies only the book's id, name, type, author and status; every other field keeps its
        // default, so Did, Pos and the other statistics fields stay 0. book is read without a
        // check, so a null book throws NullPointerException.
        Type = 0;
        BookId = book.QDBookId;
        BookName = book.BookName;
        BookType = book.Type;
        AuthorName = book.Author;
        BookStatus = book.BookStatus;
    }
}

/*
 * Describes one book list: its id, name, description, author, counts, collect and self-created
 * flags, and the books it contains. The SerializedName annotations let Gson map capitalized JSON
 * keys onto the m-prefixed fields, while unannotated fields bind by their own names;
 * QDRecomActionItem instead fills the fields by hand from lowercase keys. The getters and setters
 * read and write the fields directly.
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class QDRecomBookListItem {
    public String GroupName;
    public int Pos;
    public long mListId;
    public long mCommentCount;
    /**
     * Kept as an int; QDRecomActionItem reads it with optInt, so an absent value is 0.
     */
    public int isCollect;
    public String mBookListType;
    public int mBookTag;
    public String mBookListLabel;
    public int mIsSelfCreate;
    public int mPro;
    /**
     * Gson reads and writes this field under the key UserId; each annotated field below follows
     * the same pattern with its own key.
     */
    @SerializedName("UserId")
    public long userId;
    @SerializedName("Id")
    public long mBookCellId;
    @SerializedName("Des")
    public String mBookCellDesc;
    @SerializedName("Name")
    public String mBookCellName;
    @SerializedName("AuthorName")
    public String mAuthorName;
    @SerializedName("AuthorHeadImg")
    public String mAuthorHeadUrl;
    @SerializedName("CollectCount")
    public long mCollectCount;
    @SerializedName("BookCount")
    public long mBookCount;//后台返回的小说本数对象
    @SerializedName("Books")
    public List<Books> mBooks = new ArrayList();
    /**
     * Unannotated, so Gson binds it only to a key named mBook; QDRecomActionItem repoints it at
     * each book it parses.
     */
    public Books mBook = new Books();

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public long getBookCellId()
    {
        return mBookCellId;
    }

    public void setBookCellId(long bookCellId)
    {
        mBookCellId = bookCellId;
    }

    public long getCollectCount()
    {
        return mCollectCount;
    }

    public void setCollectCount(long collectCount)
    {
        mCollectCount = collectCount;
    }

    public long getBookCount() {
        return mBookCount;
    }

    public void setBookCount(long bookCount) {
        mBookCount = bookCount;
    }

    public String getBookCellDesc()
    {
        return mBookCellDesc;
    }

    public void setBookCellDesc(String bookCellDesc)
    {
        mBookCellDesc = bookCellDesc;
    }

    public String getAuthorHeadUrl()
    {
        return mAuthorHeadUrl;
    }

    public void setAuthorHeadUrl(String authorHeadUrl)
    {
        mAuthorHeadUrl = authorHeadUrl;
    }

    public String getAuthorName()
    {
        return mAuthorName;
    }

    public void setAuthorName(String authorName)
    {
        mAuthorName = authorName;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<QDRecomBookListItem.Books> getBooks()
    {
        return mBooks;
    }

    /**
     * Stores the caller's list itself, which may be null.
     */
    public void setBooks(List<QDRecomBookListItem.Books> books)
    {
        mBooks = books;
    }

    public int getIsCollect()
    {
        return isCollect;
    }

    public void setIsCollect(int isCollect)
    {
        this.isCollect = isCollect;
    }

    public long getCommentCount()
    {
        return mCommentCount;
    }

    public void setCommentCount(long commentCount)
    {
        mCommentCount = commentCount;
    }

    public String getBookListType()
    {
        return mBookListType;
    }

    public void setBookListType(String bookListType)
    {
        mBookListType = bookListType;
    }

    public String getBookCellName()
    {
        return mBookCellName;
    }

    public void setBookCellName(String bookCellName)
    {
        mBookCellName = bookCellName;
    }

    public QDRecomBookListItem.Books getBook()
    {
        return mBook;
    }

    /**
     * Replaces only the working Books; entries already in mBooks keep their own objects.
     */
    public void setBook(QDRecomBookListItem.Books book)
    {
        mBook = book;
    }

    public int getBookTag()
    {
        return mBookTag;
    }

    public void setBookTag(int bookTag)
    {
        mBookTag = bookTag;
    }

    public String getBookListLabel()
    {
        return mBookListLabel;
    }

    public void setBookListLabel(String bookListLabel)
    {
        mBookListLabel = bookListLabel;
    }

    public int getIsSelfCreate()
    {
        return mIsSelfCreate;
    }

    public void setIsSelfCreate(int isSelfCreate)
    {
        mIsSelfCreate = isSelfCreate;
    }

    public int getPro()
    {
        return mPro;
    }

    public void setPro(int pro)
    {
        mPro = pro;
    }

    /**
     * One book inside a list: Gson maps BookName and BookId, while GroupName, Pos and mListId bind
     * by their field names. Being static, it can be created without an outer instance.
     */
    public static class Books
    {
        public String GroupName;
        @SerializedName("BookName")
        public String mBookName;
        @SerializedName("BookId")
        public long mBookId;
        public int Pos;
        public long mListId;
    }
}

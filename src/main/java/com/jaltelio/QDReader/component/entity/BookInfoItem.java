/*
 * Holds the summary fields of one book, parsed from a JSONObject with lower-camel keys plus one
 * BookType key. The string getters turn a blank value into an empty string, while the public
 * fields can still be read raw.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

/**
 * 书籍详细信息
 */
public class BookInfoItem {
    public long bookId;
    public String bookName;
    public String description ;
    public String categoryName;
    public String bookStatus;
    public long wordsCount;
    public String authorName;
    public int bookType;

    /**
     * With a null object every field keeps its Java default: strings are null, numbers are 0, and
     * bookType is 0 rather than the TEXT value. Missing keys in a non-null object instead give
     * empty strings and 0.
     */
    public BookInfoItem(JSONObject json) {
        if (json != null) {
            bookId = json.optLong("bookId");
            bookName = json.optString("bookName");
            description = json.optString("description");
            categoryName = json.optString("categoryName");
            bookStatus = json.optString("bookStatus");
            wordsCount = json.optLong("wordsCount");
            authorName = json.optString("authorName");
            // Only this key is capitalized; when it is absent, bookType falls back to the value of
            // QDBookType.TEXT.
            bookType = json.optInt("BookType", QDBookType.TEXT.getValue());
        }
    }

    public long getBookId() {
        return bookId;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    /**
     * Returns the name unless FormatUtils.isBlank reports it blank, in which case it returns an
     * empty string. The same rule holds for the other string getters but not for the number
     * getters.
     */
    public String getBookName() {
        return FormatUtils.isBlank(bookName) ? "" : bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getDescription() {
        return FormatUtils.isBlank(description) ? "" : description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategoryName() {
        return FormatUtils.isBlank(categoryName) ? "" : categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getBookStatus() {
        return FormatUtils.isBlank(bookStatus) ? "" : bookStatus;
    }

    public void setBookStatus(String bookStatus) {
        this.bookStatus = bookStatus;
    }

    public long getWordsCount() {
        return wordsCount;
    }

    public void setWordsCount(long wordsCount) {
        this.wordsCount = wordsCount;
    }

    public String getAuthorName() {
        return FormatUtils.isBlank(authorName) ? "" : authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }
}

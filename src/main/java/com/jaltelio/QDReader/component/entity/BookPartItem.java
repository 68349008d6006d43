/*
 * Base book model parsed from JSON, or filled with defaults via the overridable defaultInit when
 * the JSON is null. Subclasses such as BookLibraryItem add their own fields on top. The getters
 * return the stored values, except getAuthorName, which turns a blank name into "".
 */
package com.jaltelio.QDReader.component.entity;

import com.google.gson.annotations.SerializedName;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class BookPartItem {
    /**
     * Tells Gson to fill this field from the "BookId" key when the class is deserialized that way.
     */
    @SerializedName(value = "BookId")
    protected long QDBookId;
    protected String BookName;
    protected String AuthorName;
    protected String Description;
    protected String CategoryName;
    protected String Status;
    protected int WordsCount;
    protected int ReaderCount;
    protected int BookType;//QDBookType
    protected int ChapterCount;

    /**
     * A null object routes to defaultInit, which a subclass may override. Such an override runs
     * before the subclass constructor body.
     */
    public BookPartItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            QDBookId = jsonObject.optLong("BookId", -1);
            BookType = jsonObject.optInt("BookType", QDBookType.TEXT.getValue());
            BookName = jsonObject.optString("BookName", "");
            Description = jsonObject.optString("Description", "");
            AuthorName = jsonObject.optString("AuthorName", "");
            CategoryName = jsonObject.optString("CategoryName", "");
            // The status text comes from the "ActionStatusString" key.
            Status = jsonObject.optString("ActionStatusString", "");
            // "WordCount" takes priority, and "WordsCount" is tried only when that value is zero
            // or negative. For example, {WordCount:0, WordsCount:5000} gives 5000.
            WordsCount = jsonObject.optInt("WordCount", 0);
            if (WordsCount <= 0) {
                WordsCount = jsonObject.optInt("WordsCount", 0);
            }
            ReaderCount = jsonObject.optInt("ReaderCount", 0);
            ChapterCount = jsonObject.optInt("ChapterCount", 0);
        } else {
            defaultInit();
        }
    }

    /**
     * ChapterCount is not reset here and remains at its default of 0.
     */
    protected void defaultInit() {
        QDBookId = -1;
        BookType = QDBookType.TEXT.getValue();
        BookName = "";
        AuthorName = "";
        Description = "";
        CategoryName = "";
        Status = "";
        WordsCount = 0;
        ReaderCount = 0;
    }

    public String getBookName() {
        return BookName;
    }

    public void setBookName(String bookName) {
        BookName = bookName;
    }

    public long getQDBookId() {
        return QDBookId;
    }

    public void setQDBookId(long bId) {
        this.QDBookId = bId;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        CategoryName = categoryName;
    }

    /**
     * A blank or null name is returned as "", so callers can display it directly.
     */
    public String getAuthorName() {
        return FormatUtils.isBlank(AuthorName) ? "" : AuthorName;
    }

    public void setAuthorName(String authorName) {
        AuthorName = authorName;
    }

    public int getWordsCount() {
        return WordsCount;
    }

    public void setWordsCount(int wordsCount) {
        WordsCount = wordsCount;
    }

    public String getStatus() {
        return Status;
    }

    public int getReaderCount() {
        return ReaderCount;
    }

    public int getBookType() {
        return BookType;
    }

    public void setBookType(int bookType) {
        BookType = bookType;
    }

    public int getChapterCount() {
        return ChapterCount;
    }

}

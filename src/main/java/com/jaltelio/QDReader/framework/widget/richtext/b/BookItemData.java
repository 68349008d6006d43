/*
 * Holds the data for one book card: id, name, author id and name, category and status. fromJson
 * and toJson convert it to and from a JSON object whose keys are the field names with a leading
 * capital.
 */
package com.jaltelio.QDReader.framework.widget.richtext.b;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

/**
 * @Description:阅读器书籍卡片数据信息类
 */
public class BookItemData {

    public long bookId;
    public String bookName;
    public int authorId;
    public String authorName;
    public String categoryName;
    public String bookStatus;

    /**
     * Missing keys give 0 or an empty string through the opt getters. If the text is not valid
     * JSON, the exception is logged and null is returned, so callers must check for null.
     */
    public static BookItemData fromJson(String jsonData){
        BookItemData bookData = null;
        try {
            JSONObject object = new JSONObject(jsonData);
            bookData = new BookItemData();
            bookData.bookId = object.optLong("BookId");
            bookData.bookName = object.optString("BookName");
            bookData.authorId = object.optInt("AuthorId");
            bookData.authorName = object.optString("AuthorName");
            bookData.categoryName = object.optString("CategoryName");
            bookData.bookStatus = object.optString("BookStatus");
        } catch (Exception e) {
            Logger.exception(e);
        }

        return  bookData;
    }
    /**
     * Writes the six fields under the same keys fromJson reads. If a put fails, the error is
     * logged and whatever the object holds so far is still returned as text.
     */
    public String toJson(){
        JSONObject object = new JSONObject();
        try {
            object.put("BookId",bookId);
            object.put("BookName",bookName);
            object.put("AuthorId",authorId);
            object.put("AuthorName",authorName);
        object.put("CategoryName",categoryName);
        object.put("BookStatus",bookStatus);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return object.toString();
    }
}

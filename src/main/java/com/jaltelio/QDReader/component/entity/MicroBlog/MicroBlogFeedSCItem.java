/*
 * Parses a column summary from JSON, keeping its id, title, short description and the first id in
 * BookIds.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroBlogFeedSCItem {

    private long scId, bookId;
    private String scName, scIntro;


    /**
     * With null input every field keeps its default, so the name getters can return null. An
     * absent or empty BookIds array leaves bookId at 0.
     */
    public MicroBlogFeedSCItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            scId = jsonObject.optLong("ColumnId", 0);
            JSONArray bookPicArray = jsonObject.optJSONArray("BookIds");
            if (bookPicArray != null && bookPicArray.length() > 0 ) {
                bookId = bookPicArray.optLong(0);
            }
            scName = jsonObject.optString("Title", "");
            scIntro = jsonObject.optString("ShortDes", "");
        }
    }

    public long getScId() {
        return scId;
    }

    public String getScName() {
        return scName;
    }

    public String getScIntro() {
        return scIntro;
    }

    public long getBookId() {
        return bookId;
    }
}

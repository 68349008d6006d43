/*
 * Parses one book entry of a weekly book-list ranking from JSON, and normalizes a blank book or
 * author name to an empty string.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

@Deprecated
public class BookListLastWeekDetailBookItem {
    public long QDBookId;
    public String BookName;
    public String Des;
    public long AuthorId;
    public String AuthorName;
    public String AuthorIconUrl;
    public int count;

    /**
     * The JSON object must be non-null. Count defaults to 0; other missing keys become 0 or "".
     */
    public BookListLastWeekDetailBookItem(JSONObject jsonObject) {
        QDBookId = jsonObject.optLong("BookId");
        BookName = jsonObject.optString("BookName");
        Des = jsonObject.optString("Des");
        AuthorId = jsonObject.optLong("AuthorId");
        AuthorName = jsonObject.optString("AuthorName");
        AuthorIconUrl = jsonObject.optString("AuthorIconUrl");
        count = jsonObject.optInt("count", 0);
        nullTextFilter();
    }

    /**
     * Only the two name fields are normalized. Des and AuthorIconUrl keep whatever the parse
     * produced.
     */
    private void nullTextFilter() {
        if (FormatUtils.isBlank(BookName)) {
            BookName = "";
        }
        if (FormatUtils.isBlank(AuthorName)) {
            AuthorName = "";
        }
    }

}

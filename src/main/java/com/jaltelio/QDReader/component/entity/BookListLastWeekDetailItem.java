/*
 * Parses one book list of a weekly ranking from JSON, including up to the ids listed under
 * "ThreeBookIds". Each id becomes a BookInBookListRank that holds only its book id, and blank list
 * or owner names are normalized to "".
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListLastWeekDetailItem {
    public long bookListId;
    public String bookListName;
    /**
     * Each entry added here has only QDBookId set; any other fields are left for callers to fill.
     */
    public List<BookInBookListRank> booksInList = new ArrayList<BookInBookListRank>();
    public long OwnerUserId;
    public String OwnerName;
    public long CollectCount;
    public long BookCount;
    public int Type;
    public String Label;
    public String Des;
    public String OwnerUrl;
    public int IncreasedCount;

    public BookListLastWeekDetailItem(JSONObject jsonObject) {
        bookListId = jsonObject.optLong("Id");
        bookListName = jsonObject.optString("Name");
        // The JSON must contain an array under "ThreeBookIds", because its length is read without
        // a null check. For [101,102,103], three entries are added in that order.
        JSONArray temp_array = jsonObject.optJSONArray("ThreeBookIds");
        for (int i = 0; i < temp_array.length(); i++) {
            // A non-numeric element becomes book id 0.
            long bookId = temp_array.optLong(i);
            BookInBookListRank item = new BookInBookListRank();
            item.QDBookId = bookId;
            booksInList.add(item);
        }
        OwnerUserId = jsonObject.optLong("OwnerUserId");
        OwnerName = jsonObject.optString("OwnerName");
        CollectCount = jsonObject.optLong("CollectCount");
        BookCount = jsonObject.optLong("BookCount");
        Type = jsonObject.optInt("Type");
        Label = jsonObject.optString("Label");
        Des = jsonObject.optString("Des");
        OwnerUrl = jsonObject.optString("OwnerUrl");
        IncreasedCount = jsonObject.optInt("IncreasedCount", 0);
        nullTextFilter();
    }

    /**
     * Runs after every field is parsed, so the blank checks see the final values.
     */
    private void nullTextFilter() {
        if (FormatUtils.isBlank(bookListName)) {
            bookListName = "";
        }
        if (FormatUtils.isBlank(OwnerName)) {
            OwnerName = "";
        }
    }
}

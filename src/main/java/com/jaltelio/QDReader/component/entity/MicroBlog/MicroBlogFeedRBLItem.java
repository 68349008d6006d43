/*
 * Holds a list summary parsed from JSON: its id, name, owner name, book and favorite counts, and
 * the ids of its books. getOtherInfo builds a one-line stats string from app string resources. The
 * three book-id getters map the first three ids to display positions.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.ResourceIds.StringIds;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroBlogFeedRBLItem {

    protected long rblId;
    protected String rblName, creatorName;
    protected int bookCount, fansCount;

    protected ArrayList<Long> bookIdList;

    /**
     * With a null object every field keeps its default and bookIdList stays null. The book-id
     * getters handle that case by returning -1.
     */
    public MicroBlogFeedRBLItem(JSONObject jsonObject) {
        if (jsonObject != null) {
            rblId = jsonObject.optLong("Id", 0);
            rblName = jsonObject.optString("BookListName", "");
            creatorName = jsonObject.optString("OwnerName", "");
            bookCount = jsonObject.optInt("BookCount", 0);
            fansCount = jsonObject.optInt("FavorCount", 0);
            JSONArray bookPicArray = jsonObject.optJSONArray("BookIds");
            bookIdList = new ArrayList<>();
            // The loop bound treats a missing BookIds array as length zero, which gives an empty
            // list.
            for (int i = 0; i < (bookPicArray == null ? 0 : bookPicArray.length()); i++) {
                bookIdList.add(bookPicArray.optLong(i));
            }
        }
    }

    public String getName() {
        return FormatUtils.isBlank(rblName) ? "" : rblName;
    }

    public String getCreatorName() {
        return FormatUtils.isBlank(creatorName) ? "" : creatorName;
    }

    /**
     * The creator name itself is not appended. A leading divider is added only when a name exists.
     * Example: bookCount 12 and fansCount 3 give formatCount(12), the bu string, a divider,
     * formatCount(3), and then the shuliang_shoucang string formatted with an empty argument.
     */
    public String getOtherInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        if (!FormatUtils.isBlank(creatorName)) {
            stringBuilder.append(getString(StringIds.divider_dot));
        }
        stringBuilder.append(NumberFormatUtil.formatCount(bookCount))
                .append(getString(StringIds.bu))
                .append(getString(StringIds.divider_dot));
        stringBuilder.append(NumberFormatUtil.formatCount(fansCount))
                .append(String.format(getString(StringIds.shuliang_shoucang), ""));
        return stringBuilder.toString();
    }

    private String getString(int resource) {
        return AppContext.getInstance().getString(resource);
    }

    public long getRblId() {
        return rblId;
    }

    /**
     * Positions map as middle = index 0, left = index 1 and right = index 2. Each getter returns
     * -1 when the list is too short, e.g. with two ids getRightBookId returns -1.
     */
    public long getLeftBookId() {
        return bookIdList != null && bookIdList.size() >= 2 ? bookIdList.get(1) : -1;
    }

    public long getMiddleBookId() {
        return bookIdList != null && bookIdList.size() >= 1 ? bookIdList.get(0) : -1;
    }

    public long getRightBookId() {
        return bookIdList != null && bookIdList.size() >= 3 ? bookIdList.get(2) : -1;
    }
}

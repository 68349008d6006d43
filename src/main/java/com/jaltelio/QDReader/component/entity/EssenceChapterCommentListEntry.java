/*
 * Holds one chapter's list of essence comments, loaded either from a database row or from a JSON
 * object. The Cursor constructor copies the row columns, then hands the stored JSON text to
 * parseFromJSON, which fills totalCount and the ChapterCommentItem list. parseToJSON writes the
 * same two keys back, so its output can be parsed again. The row fields id, qdBookId, chapterId
 * and createTime move only through the cursor and the setters, never through JSON.
 */
package com.jaltelio.QDReader.component.entity;

import android.database.Cursor;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EssenceChapterCommentListEntry {
    private int id;
    private long qdBookId;
    private long chapterId;
    private int totalCount;
    private ArrayList<ChapterCommentItem> chapterCommentItems;
    private long createTime;

    public EssenceChapterCommentListEntry() {
    }

    public EssenceChapterCommentListEntry(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        qdBookId = cursor.getLong(cursor.getColumnIndex("qdBookId"));
        chapterId = cursor.getLong(cursor.getColumnIndex("chapterId"));
        String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
        createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        // If jsonContent cannot be parsed, the exception is logged. The row fields stay set, while
        // totalCount stays 0 and the item list stays null.
        try {
            JSONObject json = new JSONObject(jsonContent);
            parseFromJSON(json);
        } catch (JSONException ex) {
            Logger.exception(ex);
        }
    }

    /**
     * A null object leaves every field at its default, because parseFromJSON returns at once.
     */
    public EssenceChapterCommentListEntry(JSONObject json) {
        parseFromJSON(json);
    }

    /**
     * Null input leaves the current state untouched. The item list is replaced only when
     * EssenceReviewList is present, so a missing key keeps any earlier list. If an element is not
     * an object, getJSONObject throws, the exception is logged, and the list keeps only the items
     * added before that element.
     */
    public void parseFromJSON(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            setTotalCount(json.optInt("TotalCount"));
            JSONArray jsonArray = json.optJSONArray("EssenceReviewList");
            if (jsonArray != null) {
                int lenth = jsonArray.length();
                setChapterCommentItems(new ArrayList<ChapterCommentItem>());

                for (int i = 0; i < lenth; ++i) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    getChapterCommentItems().add(new ChapterCommentItem(jsonObject));
                }
            }
        } catch (JSONException ex) {
            Logger.exception(ex);
        }
    }

    /**
     * A null or empty item list is written as an empty EssenceReviewList array. Reading this
     * output back through parseFromJSON therefore always yields a non-null list, which may be
     * empty.
     */
    public JSONObject parseToJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("TotalCount", totalCount);
            JSONArray jsonArray = new JSONArray();
            if (chapterCommentItems != null) {
                if (chapterCommentItems.size() > 0) {
                    for (ChapterCommentItem item : chapterCommentItems) {
                        jsonArray.put(item.parseToJSON());
                    }
                }
            }
            json.put("EssenceReviewList", jsonArray);
        } catch (JSONException ex) {
            Logger.exception(ex);
        }

        return json;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getQdBookId() {
        return qdBookId;
    }

    public void setQdBookId(long qdBookId) {
        this.qdBookId = qdBookId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public void setChapterId(long chapterId) {
        this.chapterId = chapterId;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public ArrayList<ChapterCommentItem> getChapterCommentItems() {
        return chapterCommentItems;
    }

    public void setChapterCommentItems(ArrayList<ChapterCommentItem> chapterCommentItems) {
        this.chapterCommentItems = chapterCommentItems;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}

/*
 * Holds the paragraph comment counts of one chapter, plus author info and a flag on whether the
 * author may silence users. It is loaded either from a database row, whose jsonContent column
 * holds the JSON body, or directly from a JSON object. Both routes go through parseFromJSON, which
 * builds one ParagraphCommentCountItem per DataList entry. parseToJSON writes back only QDBookId,
 * ChapterId and the items' own JSON, so author info and the flag are not kept in the serialized
 * form.
 */
package com.jaltelio.QDReader.component.entity;

import android.database.Cursor;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParagraphCommentCountListEntry {

    /**
     * The row id and creation time come only from the database cursor; no JSON path sets them.
     */
    private int id;
    private long QDBookId;
    private long ChapterId;
    private long createTime;

    //数据
    private boolean CanAuthorForbiddenUserSpeaking;
    private AuthorInfoItem AuthorInfo;

    private List<ParagraphCommentCountItem> DataList;

    public ParagraphCommentCountListEntry() {

    }

    /**
     * Reads the row columns first and then parses jsonContent. parseFromJSON then sets ChapterId
     * again from the JSON, so the column value is replaced, and it becomes 0 when the JSON has no
     * ChapterId key. QDBookId keeps the column value. A JSON parse error is logged, leaving the
     * row fields already read and DataList null.
     */
    public ParagraphCommentCountListEntry(Cursor cursor) {
        try {
            this.id = cursor.getInt(cursor.getColumnIndex("id"));
            this.QDBookId = cursor.getLong(cursor
                    .getColumnIndex("qdBookId"));
            this.ChapterId = cursor.getLong(cursor
                    .getColumnIndex("chapterId"));
            String jsonContent = cursor.getString(cursor
                    .getColumnIndex("jsonContent"));
            this.createTime = cursor.getLong(cursor
                    .getColumnIndex("createTime"));
            parseFromJSON(new JSONObject(jsonContent));
        } catch (JSONException e) {
            Logger.exception(e);
        }

    }

    public ParagraphCommentCountListEntry(JSONObject json) {
        if (json != null) {
            parseFromJSON(json);
        }
    }

    /**
     * DataList is replaced only when the key holds an array, so an existing list stays if the new
     * JSON lacks one. Exceptions are caught for the whole block: a failure after the loop keeps
     * the list already built, while the later fields keep their old values.
     */
    public void parseFromJSON(JSONObject json) {
        if (json != null) {
            try {
                this.ChapterId = json.optLong("ChapterId");
                JSONArray jarr = json.optJSONArray("DataList");
                if (jarr != null) {
                    DataList = new ArrayList<ParagraphCommentCountItem>();

                    for (int i = 0, len = jarr.length(); i < len; i++) {
                        DataList.add(new ParagraphCommentCountItem(jarr
                                .optJSONObject(i)));
                    }
                }
                // AuthorInfo is always rebuilt; when the JSON has no AuthorInfo object,
                // optJSONObject passes null to the constructor.
                AuthorInfo = new AuthorInfoItem(json.optJSONObject("AuthorInfo"));
                // optBoolean gives false when the key is absent.
                CanAuthorForbiddenUserSpeaking = json.optBoolean("CanAuthorForbiddenUserSpeaking");
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * DataList is always written, as an empty array when the list is null or empty. Each item's
     * parseToJSON may return null, which is put into the array as is.
     */
    public JSONObject parseToJSON() {
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put("QDBookId", QDBookId);
            json.put("ChapterId", ChapterId);
            JSONArray jArray = new JSONArray();
            if (DataList != null && DataList.size() > 0) {
                for (ParagraphCommentCountItem dataList : DataList) {
                    jArray.put(dataList.parseToJSON());
                }
            }
            json.put("DataList", jArray);
        } catch (JSONException e) {
            Logger.exception(e);
            json = null;
        }
        return json;
    }


    public long getQDBookId() {
        return QDBookId;
    }

    public void setQDBookId(long qDBookId) {
        QDBookId = qDBookId;
    }

    public long getChapterId() {
        return ChapterId;
    }

    public void setChapterId(long chapterId) {
        ChapterId = chapterId;
    }


    public List<ParagraphCommentCountItem> getDataList() {
        return DataList;
    }

    public void setDataList(List<ParagraphCommentCountItem> dataList) {
        DataList = dataList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public AuthorInfoItem getAuthorInfo() {
        return AuthorInfo;
    }

    public void setAuthorInfo(AuthorInfoItem authorInfo) {
        AuthorInfo = authorInfo;
    }

    public boolean isCanAuthorForbiddenUserSpeaking() {
        return CanAuthorForbiddenUserSpeaking;
    }

    public void setCanAuthorForbiddenUserSpeaking(boolean canAuthorForbiddenUserSpeaking) {
        CanAuthorForbiddenUserSpeaking = canAuthorForbiddenUserSpeaking;
    }
}

/*
 * Groups the comments on one paragraph of a chapter with their total count and the author's
 * permission flag, and moves that data between three forms: a JSON object, a local database row
 * and a Parcel. A row stores the book, chapter, position and flag values as separate columns, and
 * the whole JSON form as a jsonContent text column made by parseToJSON. Reading a row takes the
 * columns and then parses that text, so the comment list, total count, permission flag and author
 * info come back from the JSON. Each comment converts itself through ParagraphCommentItem.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 段评列表数据
 */
public class ParagraphCommentListEntry implements Parcelable {
    private long QDBookId;
    private long ChapterId;
    private List<ParagraphCommentItem> DataList;
    private int StartPositionIndex;//段落起始索引位置
    private int EndPositionIndex;//段落结束索引位置
    private int ParagraphId;//段落Id
    private int TotalCount;
    private int allOwnSend;//当前章节是否包含自己的段评
    private int id;//用于本地paragraphCommentList的Id
    private long createTime;
    private boolean CanAuthorForbiddenUserSpeaking = false; //作者是否具备相关权限
    private AuthorInfoItem AuthorInfo;

    public ParagraphCommentListEntry() {

    }

    /**
     * The cursor must already be positioned on a row that holds every column named below.
     */
    public ParagraphCommentListEntry(Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        QDBookId = cursor.getLong(cursor.getColumnIndex("qdBookId"));
        ChapterId = cursor.getLong(cursor.getColumnIndex("chapterId"));
        StartPositionIndex = cursor.getInt(cursor.getColumnIndex("startPositionIndex"));
        EndPositionIndex = cursor.getInt(cursor.getColumnIndex("endPositionIndex"));
        ParagraphId = cursor.getInt(cursor.getColumnIndex("paragraphId"));
        String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
        createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        allOwnSend = cursor.getInt(cursor.getColumnIndex("allOwnSend"));
        // A malformed jsonContent is only logged. The column fields stay set, but the comment
        // list, total count and author info keep their defaults.
        try {
            parseFromJSON(new JSONObject(jsonContent));
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    public ParagraphCommentListEntry(JSONObject jsonObject) {
        if (jsonObject != null) {
            parseFromJSON(jsonObject);
        }
    }

    /**
     * Reads only TotalCount, CanAuthorForbiddenUserSpeaking, AuthorInfo and DataList. The book,
     * chapter, paragraph and position values that parseToJSON also writes are not read back here,
     * so they must come from cursor columns or setters.
     */
    public void parseFromJSON(JSONObject object) {
        if (object != null) {
            try {
                TotalCount = object.optInt("TotalCount");
                CanAuthorForbiddenUserSpeaking = object.optBoolean("CanAuthorForbiddenUserSpeaking");
                // AuthorInfo is replaced on every call. optJSONObject hands it null when the key
                // is missing or is not an object.
                AuthorInfo = new AuthorInfoItem(object.optJSONObject("AuthorInfo"));
                JSONArray dataList = object.optJSONArray("DataList");
                // Without a "DataList" array the previous list is kept, which is null on a new
                // entry. With one, the list is rebuilt from scratch.
                if (dataList != null) {
                    DataList = new ArrayList<>();
                    int count = dataList.length();
                    for (int i = 0; i < count; i++) {
                        // A non-object element gives null, which the item constructor accepts,
                        // producing an item with default fields.
                        DataList.add(new ParagraphCommentItem(dataList.optJSONObject(i)));
                    }
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    }

    /**
     * Returns null if a put throws. getContentValues calls toString on the result without a null
     * check.
     */
    public JSONObject parseToJSON() {
        JSONObject js = null;
        try {
            js = new JSONObject();
            js.put("QDBookId", QDBookId);
            js.put("ChapterId", ChapterId);
            js.put("ParagraphId", ParagraphId);
            js.put("StartPositionIndex", StartPositionIndex);
            js.put("EndPositionIndex", EndPositionIndex);
            js.put("allOwnSend", allOwnSend);
            JSONArray commentsArray = new JSONArray();
            // A null or empty list still produces an empty "DataList" array, so the key is always
            // present.
            if (DataList != null && DataList.size() > 0) {
                for (ParagraphCommentItem item : DataList) {
                    commentsArray.put(item.parseToJSON());
                }
            }
            js.put("DataList", commentsArray);
            js.put("TotalCount", TotalCount);
            js.put("CanAuthorForbiddenUserSpeaking", CanAuthorForbiddenUserSpeaking);
            // AuthorInfo is omitted entirely when null rather than written as an empty object.
            if (AuthorInfo != null) {
                js.put("AuthorInfo", AuthorInfo.parseToJSON());
            }
        } catch (JSONException e) {
            Logger.exception(e);
            js = null;
        }
        return js;
    }

    /**
     * The local id is not included in the values.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("qdBookId", QDBookId);
        values.put("chapterId", ChapterId);
        values.put("startPositionIndex", StartPositionIndex);
        values.put("endPositionIndex", EndPositionIndex);
        values.put("paragraphId", ParagraphId);
        // A createTime of 0 is taken to mean no time was set, so the current time in milliseconds
        // is stored. This object's own createTime is left unchanged.
        if (createTime == 0) {
            values.put("createTime", new Date().getTime());
        } else {
            values.put("createTime", createTime);
        }
        values.put("allOwnSend", allOwnSend);
        // The stored text also repeats the ids and positions held in the columns above. The cursor
        // constructor only uses its list, count, flag and author parts.
        values.put("jsonContent", parseToJSON().toString());
        return values;
    }

    public long getQDBookId() {
        return QDBookId;
    }

    public void setQDBookId(long QDBookId) {
        this.QDBookId = QDBookId;
    }

    public long getChapterId() {
        return ChapterId;
    }

    public void setChapterId(long chapterId) {
        ChapterId = chapterId;
    }

    public List<ParagraphCommentItem> getDataList() {
        return DataList;
    }

    public void setDataList(List<ParagraphCommentItem> dataList) {
        DataList = dataList;
    }

    public int getStartPositionIndex() {
        return StartPositionIndex;
    }

    public void setStartPositionIndex(int startPositionIndex) {
        StartPositionIndex = startPositionIndex;
    }

    public int getEndPositionIndex() {
        return EndPositionIndex;
    }

    public void setEndPositionIndex(int endPositionIndex) {
        EndPositionIndex = endPositionIndex;
    }

    public int getParagraphId() {
        return ParagraphId;
    }

    public void setParagraphId(int paragraphId) {
        ParagraphId = paragraphId;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public boolean isCanAuthorForbiddenUserSpeaking() {
        return CanAuthorForbiddenUserSpeaking;
    }

    public void setCanAuthorForbiddenUserSpeaking(boolean canAuthorForbiddenUserSpeaking) {
        CanAuthorForbiddenUserSpeaking = canAuthorForbiddenUserSpeaking;
    }

    public AuthorInfoItem getAuthorInfo() {
        return AuthorInfo;
    }

    public void setAuthorInfo(AuthorInfoItem authorInfo) {
        AuthorInfo = authorInfo;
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

    public int getAllOwnSend() {
        return allOwnSend;
    }

    public void setAllOwnSend(int allOwnSend) {
        this.allOwnSend = allOwnSend;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a different order from the fields' declaration order. The Parcel
        // constructor must follow this exact sequence.
        dest.writeInt(this.id);
        dest.writeLong(this.createTime);
        dest.writeLong(this.QDBookId);
        dest.writeLong(this.ChapterId);
        dest.writeInt(this.StartPositionIndex);
        dest.writeInt(this.EndPositionIndex);
        dest.writeInt(this.ParagraphId);
        dest.writeInt(this.allOwnSend);
        dest.writeInt(this.TotalCount);
        // writeTypedList handles a null list, and createTypedArrayList then reads it back as null.
        dest.writeTypedList(this.DataList);
        // The boolean travels as a byte of 1 or 0 and is read back as any non-zero value.
        dest.writeByte(this.CanAuthorForbiddenUserSpeaking ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.AuthorInfo, flags);
    }

    /**
     * Must read each value in exactly the order writeToParcel wrote it.
     */
    protected ParagraphCommentListEntry(Parcel in) {
        this.id = in.readInt();
        this.createTime = in.readLong();
        this.QDBookId = in.readLong();
        this.ChapterId = in.readLong();
        this.StartPositionIndex = in.readInt();
        this.EndPositionIndex = in.readInt();
        this.ParagraphId = in.readInt();
        this.allOwnSend = in.readInt();
        this.TotalCount = in.readInt();
        this.DataList = in.createTypedArrayList(ParagraphCommentItem.CREATOR);
        this.CanAuthorForbiddenUserSpeaking = in.readByte() != 0;
        // AuthorInfoItem's class loader lets the nested parcelable be instantiated when the entry
        // is unparcelled.
        this.AuthorInfo = in.readParcelable(AuthorInfoItem.class.getClassLoader());
    }

    public static final Creator<ParagraphCommentListEntry> CREATOR = new Creator<ParagraphCommentListEntry>() {
        @Override
        public ParagraphCommentListEntry createFromParcel(Parcel source) {
            return new ParagraphCommentListEntry(source);
        }

        @Override
        public ParagraphCommentListEntry[] newArray(int size) {
            return new ParagraphCommentListEntry[size];
        }
    };
}

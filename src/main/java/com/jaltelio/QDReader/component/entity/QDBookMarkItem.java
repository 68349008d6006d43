/*
 * Represents one bookmark or highlight of a book and moves it between four forms: a database row
 * (Cursor in, getContentValues out), a server JSON object (JSON constructor in, getDataForUrl out
 * as request parameters), a Parcel, and in-memory drawing data. Drawing data lives in rectItems, a
 * list of per-page QDMarkLineRectItem entries. Every mark-line Rect accessor goes through
 * getDefaultRectItem, so only the first entry is read or changed. With an empty list, getters
 * return null or an empty list and setters do nothing. Items of TYPE_SENTENCE_MARKLINE also carry
 * sentences, stored as a JSON array in JsonContent together with book and user ids.
 */
package com.jaltelio.QDReader.component.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QDBookMarkItem implements Parcelable {
    /**
     * Values stored in Type; only the sentence type 5 changes which columns are read and written.
     */
    public static final int TYPE_NORMAL = 2;
    public static final int TYPE_READ = 1;
    public static final int TYPE_MARKLINE = 3;
    public static final int TYPE_MARKNOTE = 4;
    public static final int TYPE_SENTENCE_MARKLINE = 5;
    public long ID;
    /**
     * Stays -1 for items built with the no-argument or touch constructors; the cursor and JSON
     * constructors overwrite it, and the JSON one writes 0 when BookMarkId is missing.
     */
    public long MarkID = -1;
    public String Description;
    /**
     * Filled from the server's ChapterId and sent back as chapterid.
     */
    public long Position;
    /**
     * Filled from the server's Position field and sent back as position.
     */
    public long Position2;
    public long CreateTime;
    /**
     * Only the JSON constructor and the Parcel set it; no ContentValues built here include it.
     */
    public long HostTime;
    public int State;// 0:本地 1:网络 2:已删除
    public int Type;
    public String ChapterName;
    /**
     * Stored in the StartPos column and sent as spos; EndIndex likewise uses EndPos and epos.
     */
    public int StartIndex;
    public int EndIndex;
    public String MarkSelectedContent;
    public long qdBookId;
    public long qdUserId;
    public String JsonContent;
    public static final int STATE_DELETE = 2;
    public static final int STATE_SYNC = 1;
    public static final int STATE_DEFAULT = 0;
    /**
     * Filled from and saved to the database only for TYPE_SENTENCE_MARKLINE, though it is always
     * parceled.
     */
    public List<ParagraphCommentItem> sentences;
    private Paint mMarkLinePaint;
    /**
     * Kept in memory and parceled, never stored in the database; it starts empty, so the rect
     * accessors have no target until an entry is added.
     */
    private ArrayList<QDMarkLineRectItem> rectItems = new ArrayList<>();
    public String Area;

    public boolean mIsTitleSelected = false;//划线的弹窗状态

    public QDBookMarkItem() {
        sentences = new ArrayList<>();
    }

    /**
     * 数据库中数据转换为对象
     */
    public QDBookMarkItem(Cursor cursor) {
        sentences = new ArrayList<>();
        // Column names here match the keys written by getContentValues, so a row saved by that
        // method reads back field for field.
        ID = cursor.getLong(cursor.getColumnIndex("ID"));
        MarkID = cursor.getLong(cursor.getColumnIndex("MarkID"));
        Description = cursor.getString(cursor.getColumnIndex("Description"));
        if (Description != null) {
            // Removes bracketed position tags from the text, so "Note[PARA:3|S:0|E:12]" becomes
            // "Note". The second pattern also removes a tag left without its closing bracket, as
            // in "Note[PARA:3|S:0".
            Description = Description.replaceAll("\\[?P?A?R?A?:?\\d*\\|?S?:?\\d*\\|?E?:?\\d*\\]", "")
                    .replaceAll("\\[P?A?R?A?:?\\d*\\|?S?:?\\d*\\|?E?:?\\d*\\]?", "");
        }
        Position = cursor.getLong(cursor.getColumnIndex("Position"));
        Position2 = cursor.getLong(cursor.getColumnIndex("Position2"));
        CreateTime = cursor.getLong(cursor.getColumnIndex("CreateTime"));
        Area = cursor.getString(cursor.getColumnIndex("Area"));
        State = cursor.getInt(cursor.getColumnIndex("State"));
        Type = cursor.getInt(cursor.getColumnIndex("Type"));
        ChapterName = cursor.getString(cursor.getColumnIndex("ChapterName"));
        StartIndex = cursor.getInt(cursor.getColumnIndex("StartPos"));
        EndIndex = cursor.getInt(cursor.getColumnIndex("EndPos"));
        /**
         * SelectedContent
         */
        MarkSelectedContent = cursor.getString(cursor
                .getColumnIndex("MarkSelectedContent"));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only shifts every later value.
     */
    protected QDBookMarkItem(Parcel in) {
        sentences = new ArrayList<>();
        ID = in.readLong();
        MarkID = in.readLong();
        Position = in.readLong();
        Position2 = in.readLong();
        CreateTime = in.readLong();
        HostTime = in.readLong();
        State = in.readInt();
        Type = in.readInt();
        StartIndex = in.readInt();
        EndIndex = in.readInt();
        Description = in.readString();
        MarkSelectedContent = in.readString();
        Area = in.readString();
        ChapterName = in.readString();
        // Replaces the list created by the field initializer with the parceled entries; sentences
        // below is replaced the same way.
        rectItems = in.createTypedArrayList(QDMarkLineRectItem.CREATOR);
        JsonContent = in.readString();
        qdBookId = in.readLong();
        qdUserId = in.readLong();
        sentences = in.createTypedArrayList(ParagraphCommentItem.CREATOR);
        mIsTitleSelected = in.readByte() != 0;
    }

    public static final Creator<QDBookMarkItem> CREATOR = new Creator<QDBookMarkItem>() {
        @Override
        public QDBookMarkItem createFromParcel(Parcel in) {
            return new QDBookMarkItem(in);
        }

        @Override
        public QDBookMarkItem[] newArray(int size) {
            return new QDBookMarkItem[size];
        }
    };

    /**
     * 由服务端返回的JSON构造书签
     */
    public QDBookMarkItem(JSONObject json) {
        sentences = new ArrayList<>();
        /** ID */
        MarkID = json.optLong("BookMarkId");
        Description = json.optString("WordsDesc");
        if (Description != null) {
            // Same tag stripping as in the cursor constructor.
            Description = Description.replaceAll("\\[?P?A?R?A?:?\\d*\\|?S?:?\\d*\\|?E?:?\\d*\\]", "")
                    .replaceAll("\\[P?A?R?A?:?\\d*\\|?S?:?\\d*\\|?E?:?\\d*\\]?", "");
        }
        Position = json.optLong("ChapterId");
        Position2 = json.optLong("Position");
        Type = json.optInt("MarkType");
        CreateTime = json.optLong("UploadTime");
        HostTime = json.optLong("CreateDate");
        Area = json.optString("AreaId");
        // Marked as synced because the data came from the server.
        State = STATE_SYNC;
        ChapterName = json.optString("ChapterName");
        // ReferContent is itself a JSON string. Empty content or the literal text "null" is
        // skipped, which leaves StartIndex and EndIndex at 0 and MarkSelectedContent null.
        String referContent = json.optString("ReferContent");
        if (!TextUtils.isEmpty(referContent) && !"null".equals(referContent)) {
            try {
                JSONObject referJSON = new JSONObject(referContent);
                StartIndex = referJSON.optInt("StartPos");
                EndIndex = referJSON.optInt("EndPos");
                MarkSelectedContent = referJSON.optString("MarkSelectedContent");
            } catch (JSONException e) {
                // A ReferContent that does not parse is only logged; parsing fails before any of
                // the three fields is assigned, so they keep their defaults.
                Logger.exception(e);
            }
        }
    }

    /**
     * With isTouch true, seeds a single rect entry for pageIndex, which then serves as the default
     * for the rect accessors; with false, rectItems stays empty.
     */
    public QDBookMarkItem(boolean isTouch, int pageIndex) {
        this.sentences = new ArrayList<>();
        if (isTouch) {
            QDMarkLineRectItem rectItem = new QDMarkLineRectItem();
            rectItem.setBookPageIndex(pageIndex);
            rectItems.add(rectItem);
        }
    }

    public QDBookMarkItem(Cursor cursor, int type) {
        // Runs the plain cursor constructor first. For TYPE_SENTENCE_MARKLINE it then reads the
        // book and user ids and rebuilds sentences from the JSON array in JsonContent.
        this(cursor);
        if (type == TYPE_SENTENCE_MARKLINE) {
            qdBookId = cursor.getLong(cursor.getColumnIndex("qdBookId"));
            qdUserId = cursor.getLong(cursor.getColumnIndex("qdUserId"));
            JsonContent = cursor.getString(cursor.getColumnIndex("JsonContent"));
            // Cleared so that only entries parsed from this row remain.
            sentences.clear();
            if (!FormatUtils.isBlank(JsonContent)) {
                JSONArray jArray;
                try {
                    jArray = new JSONArray(JsonContent);
                    if (jArray != null && jArray.length() > 0) {
                        ParagraphCommentItem item;
                        JSONObject json;
                        int size = jArray.length();
                        for (int i = 0; i < size; i++) {
                            // Array elements that are not JSON objects are skipped.
                            json = jArray.optJSONObject(i);
                            if (json != null) {
                                item = new ParagraphCommentItem(json);
                                sentences.add(item);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // If JsonContent does not parse as an array, the error is logged and sentences
                    // stays empty.
                    Logger.exception(e);
                }
            }
        }
    }

    /**
     * Builds upload request parameters, with numbers as strings. Description and ChapterName are
     * encoded with the one-argument URLEncoder.encode, which uses the platform default charset. A
     * null or empty Description, ChapterName or MarkSelectedContent is left out rather than sent
     * empty.
     */
    public ContentValues getDataForUrl() {
        ContentValues values = new ContentValues();
        values.put("uploadtime", String.valueOf(CreateTime));
        if (!TextUtils.isEmpty(Description)) {
            values.put("wordsdesc", URLEncoder.encode(Description));
        }
        values.put("marktype", String.valueOf(Type));
        values.put("chapterid", String.valueOf(Position));
        values.put("position", String.valueOf(Position2));
        if (!TextUtils.isEmpty(ChapterName))
            values.put("chaptername", URLEncoder.encode(ChapterName));
        values.put("spos", String.valueOf(StartIndex));
        values.put("epos", String.valueOf(EndIndex));
        if (!TextUtils.isEmpty(MarkSelectedContent)) {
            values.put("markselectedcontent", String.valueOf(MarkSelectedContent));
        }
        return values;
    }

    /**
     * Writes the columns that the cursor constructor reads back; HostTime and the sentence fields
     * are not included here.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put("ID", ID);
        values.put("MarkID", MarkID);
        values.put("Description", Description);
        values.put("Position", Position);
        values.put("Position2", Position2);
        values.put("CreateTime", CreateTime);
        values.put("Area", Area);
        values.put("State", State);
        values.put("Type", Type);
        values.put("ChapterName", ChapterName);
        values.put("StartPos", StartIndex);
        values.put("EndPos", EndIndex);
        values.put("MarkSelectedContent", MarkSelectedContent);

        return values;
    }

    /**
     * For type 5, the TYPE_SENTENCE_MARKLINE value, serializes sentences into JsonContent,
     * updating that field as a side effect, then adds it along with the book and user ids. If
     * serializing fails, the error is logged and the previous JsonContent is stored.
     */
    public ContentValues getContentValues(int type) {
        ContentValues values = getContentValues();
        if (type == 5) {
            try {
                JSONArray array = new JSONArray();
                for (ParagraphCommentItem item : sentences) {
                    array.put(item.parseToJSON());
                }
                JsonContent = array.toString();
            } catch (Exception e) {
                Logger.exception(e);
            }
            values.put("JsonContent", JsonContent);
            values.put("qdBookId", qdBookId);
            values.put("qdUserId", qdUserId);
        }
        return values;
    }

    public ContentValues getDeleteContentValues() {
        // Carries only State, so an update with these values changes no other column.
        ContentValues values = new ContentValues();
        values.put("State", State);
        return values;
    }

    public ArrayList<QDMarkLineRectItem> getRectItems() {
        return rectItems;
    }

    public void addMarkLineRectItem(QDMarkLineRectItem item) {
        rectItems.add(item);
    }

    //RECT的接口
    public ArrayList<Rect> getMarkLineRectList() {
        // Returns a new, unattached empty list when there is no default entry, so adding to that
        // list changes nothing in this item.
        if (getDefaultRectItem() != null) {
            return getDefaultRectItem().getMarkLineRectList();
        } else {
            return new ArrayList<Rect>();
        }
    }

    public void setMarkLineRectList(ArrayList<Rect> mMarkLineRectList) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().setMarkLineRectList(mMarkLineRectList);
        }
    }

    public void addMarkLineRect(Rect mMarkLineRect) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().getMarkLineRectList().add(mMarkLineRect);
        }
    }

    public void addMarkLineRectAll(ArrayList<Rect> mMarkLineRectList) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().getMarkLineRectList().addAll(mMarkLineRectList);
        }
    }

    /**
     * Inserts at index in the default entry's list; an index outside 0..size makes the list throw
     * IndexOutOfBoundsException.
     */
    public void addMarkLineRectAll(ArrayList<Rect> mMarkLineRectList, int index) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().getMarkLineRectList().addAll(index, mMarkLineRectList);
        }
    }

    public void clearMarkLineRectList() {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().getMarkLineRectList().clear();
        }
    }

    public void reverseMarkLineRectList() {
        if (getDefaultRectItem() != null) {
            Collections.reverse(getDefaultRectItem().getMarkLineRectList());
        }
    }

    /**
     * Created lazily once per item with a 1 dp stroke. It is not parceled, so an item rebuilt from
     * a Parcel makes a new one.
     */
    public Paint getMarkLinePaint() {
        if (mMarkLinePaint == null) {
            mMarkLinePaint = new Paint();
            mMarkLinePaint.setStrokeWidth(DensityUtil.dpToPx(1.0F));
        }
        return mMarkLinePaint;
    }

    public Rect getMarkLineStartRect() {
        if (getDefaultRectItem() != null) {
            return getDefaultRectItem().getMarkLineStartRect();
        } else {
            return null;
        }
    }

    public Rect getMarkLineEndRect() {
        if (getDefaultRectItem() != null) {
            return getDefaultRectItem().getMarkLineEndRect();
        } else {
            return null;
        }
    }

    public void setMarkLineStartRect(Rect startRect) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().setMarkLineStartRect(startRect);
        }
    }

    public void setMarkLineEndRect(Rect endRect) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().setMarkLineEndRect(endRect);
        }
    }

    public Rect getMarkLineStartIndicatorRect() {
        if (getDefaultRectItem() != null) {
            return getDefaultRectItem().getMarkLineStartIndicatorRect();
        } else {
            return null;
        }
    }

    public void setMarkLineStartIndicatorRect(
            Rect markLineStartIndicatorRect) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().setMarkLineStartIndicatorRect(markLineStartIndicatorRect);
        }
    }

    public Rect getMarkLineEndIndicatorRect() {
        if (getDefaultRectItem() != null) {
            return getDefaultRectItem().getMarkLineEndIndicatorRect();
        } else {
            return null;
        }
    }

    public void setMarkLineEndIndicatorRect(
            Rect markLineEndIndicatorRect) {
        if (getDefaultRectItem() != null) {
            getDefaultRectItem().setMarkLineEndIndicatorRect(markLineEndIndicatorRect);
        }
    }

    /**
     * Returns "" for a null or blank Area, so callers get a non-null string.
     */
    public String getArea() {
        if (FormatUtils.isBlank(Area)) {
            return "";
        } else {
            return Area;
        }
    }

    /**
     * The first entry is the default for all Rect accessors. An empty list logs an error and
     * returns null on every call.
     */
    public QDMarkLineRectItem getDefaultRectItem() {
        if (rectItems.size() == 0) {
            Logger.e("-------------------------- getDefaultRectItem is null --------------------------");
            return null;
        } else {
            return rectItems.get(0);
        }
    }

    /**
     * Linear search that returns the first entry with the given page index, or null when none
     * matches.
     */
    public QDMarkLineRectItem getSelectedMarkLineRectItem(int bookPageIndex) {
        for (int i = 0; i < rectItems.size(); i++) {
            if (rectItems.get(i).getBookPageIndex() == bookPageIndex) {
                return rectItems.get(i);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Debug text with type, description, selected content and positions only.
        StringBuilder sb = new StringBuilder();
        sb.append("Type:");
        sb.append(Type);
        sb.append(",Description:");
        sb.append(Description);
        sb.append(",SelectedContent:");
        sb.append(MarkSelectedContent);
        sb.append(",SPos:");
        sb.append(StartIndex);
        sb.append(",EPos:");
        sb.append(EndIndex);
        return sb.toString();
    }


    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor's read order; mIsTitleSelected goes last as one byte,
        // 1 for true.
        dest.writeLong(ID);
        dest.writeLong(MarkID);
        dest.writeLong(Position);
        dest.writeLong(Position2);
        dest.writeLong(CreateTime);
        dest.writeLong(HostTime);
        dest.writeInt(State);
        dest.writeInt(Type);
        dest.writeInt(StartIndex);
        dest.writeInt(EndIndex);
        dest.writeString(Description);
        dest.writeString(MarkSelectedContent);
        dest.writeString(Area);
        dest.writeString(ChapterName);
        dest.writeTypedList(rectItems);
        dest.writeString(JsonContent);
        dest.writeLong(qdBookId);
        dest.writeLong(qdUserId);
        dest.writeTypedList(sentences);
        dest.writeByte((byte) (mIsTitleSelected ? 1 : 0));
    }
}

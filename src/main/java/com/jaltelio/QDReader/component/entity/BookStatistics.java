/*
 * Describes one shelf filter entry (a label, a count, a type code and a reference id) and carries
 * it between Android Parcel form and a JSON string. The Parcel constructor must read the fields in
 * the same order writeToParcel writes them, so the two change together. The String constructor and
 * toJson share the keys "label", "type", "total" and "refId". Text made by toJson reads back into
 * an equal object only when label was non-null.
 */
package com.jaltelio.QDReader.component.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONObject;

public class BookStatistics implements Parcelable {
    /**
     * 书籍类型
     */
    public static final int BOOKTYPE_FEMALE = 0; // 女生频道
    public static final int BOOKTYPE_MALE = 1; // 男生频道
    public static final int BOOKTYPE_PUBLICATION = 2; // 出版频道
    public static final int BOOKTYPE_AUDIO = 3; // 有声频道
    public static final int BOOKTYPE_COMIC = 4; // 漫画频道
    public static final int BOOKTYPE_LOCAL = 5; // 本地

    /**
     * 书籍状态
     */
    public static final int BOOKSTATUS_WANBEI = 1; // 完备
    public static final int BOOKSTATUS_LIANZAI = 2; // 连载
    public static final int BOOKSTATUS_UNREAD_UP_50 = 3; // 未读且更新50快以上
    public static final int BOOKSTATUS_UNREAD_UP_100 = 4; // 未读且更新100快以上
    public static final int BOOKSTATUS_UNREAD = 5; // 未读
    public static final int BOOKSTATUS_READ_FINISHED = 6; // 连载完读完
    public static final int BOOKSTATUS_UPDATE_WITHIN_10_DAY = 7; // 未读且更新10天内
    public static final int BOOKSTATUS_UPDATE_WITHIN_30_DAY = 8; // 未读且更新30天内

    /**
     * 分类类型
     */
    public static final int TYPE_ALL = 1; // 全部书籍
    public static final int TYPE_MYGROUP = 2; // 我创建的分组
    public static final int TYPE_BOOKTYPE = 3; // 书籍类型
    public static final int TYPE_BOOKSTATUS = 4; // 书籍状态
    public static final int TYPE_BOOKCATEGORY_MALE = 5; // 书籍分类男生
    public static final int TYPE_BOOKCATEGORY_FEMALE = 6; // 书籍分类女生

    public static final int TYPE_NOGROUP = 7; // 非自定义分组

    public static final int TYPE_ALL_EXCEPT_LOCAL = 11; // 全部书籍(除去本地书)
    public static final int TYPE_ALL_EXCEPT_LOCAL_AUDIO = 12; // 全部书籍(除去本地书)(除去有声书)
    public static final int TYPE_ALL_EXCEPT_LOCAL_COMIC = 13; // 全部书籍(除去本地书)(除去漫画书)
    public static final int TYPE_ALL_EXCEPT_LOCAL_AUDIO_COMIC = 14; // 全部书籍(除去本地书)(除去有声书)(除去漫画书)

    public String label;
    public int total;
    public int type;
    public long refId;

    /**
     * Leaves label null and total and refId at zero. Such an object is never equal to anything,
     * itself included, because equals requires a non-null label.
     */
    public BookStatistics(int type) {
        this.type = type;
    }

    /**
     * The groupId argument is stored as refId, the id that equals compares.
     */
    public BookStatistics(int type, String label, int total, long groupId) {
        this.label = label;
        this.total = total;
        this.type = type;
        this.refId = groupId;
    }

    @Override
    public boolean equals(Object o) {
        // A null o casts without error and yields false, but any other class throws
        // ClassCastException. Entries match only when type, refId and a non-null label all agree.
        // total is ignored, so the same group with a different count still matches.
        BookStatistics statistics = (BookStatistics) o;
        return statistics != null && statistics.type == type && statistics.refId == refId && statistics.label != null && statistics.label.equals(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeInt(this.total);
        dest.writeInt(this.type);
        dest.writeLong(this.refId);
    }

    /**
     * Reads label, total, type and refId, the exact order writeToParcel uses; reordering either
     * side scrambles the fields.
     */
    protected BookStatistics(Parcel in) {
        this.label = in.readString();
        this.total = in.readInt();
        this.type = in.readInt();
        this.refId = in.readLong();
    }

    public static final Creator<BookStatistics> CREATOR = new Creator<BookStatistics>() {
        @Override
        public BookStatistics createFromParcel(Parcel source) {
            return new BookStatistics(source);
        }

        @Override
        public BookStatistics[] newArray(int size) {
            return new BookStatistics[size];
        }
    };

    /**
     * A null value leaves every field at its default. Malformed text is logged and keeps only the
     * fields already read. Missing keys give "" or 0 through the opt getters, so
     * {"label":"A","type":2} yields label "A", type 2, total 0 and refId 0.
     */
    public BookStatistics(String value) {
        try {
            if (value != null) {
                JSONObject jsonObject = new JSONObject(value);
                label = jsonObject.optString("label");
                type = jsonObject.optInt("type");
                total = jsonObject.optInt("total");
                refId = jsonObject.optLong("refId");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * A null label is dropped from the object, because JSONObject.put removes the key for null, so
     * reading the text back gives label "". A failure is logged and the partly filled object is
     * still returned as text.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("label", label);
            jsonObject.put("type", type);
            jsonObject.put("total", total);
            jsonObject.put("refId", refId);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return jsonObject.toString();
    }
}

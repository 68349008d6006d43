/*
 * Author comment attached to a book chapter, loaded either from a database Cursor row or from
 * JSON. The Cursor constructor reads id, qdBookId, chapterId and createTime from their columns and
 * hands the jsonContent column to parseFromJSON. parseFromJSON fills the author name, head image
 * URL, comment text and an optional PasswordHongBaoList. parseToJSON writes the same keys back, so
 * its output can be stored as jsonContent and read again by the Cursor constructor.
 */
package com.jaltelio.QDReader.component.entity;

import android.database.Cursor;

import com.jaltelio.QDReader.framework.core.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthorCommentsInfo {
    private int id;
    private long qdBookId;
    private long chapterId;
    private long createTime;

    private String authorName;
    private String headImageUrl;
    private String authorComments;
    // 密令红包信息
    private PasswordHongBaoList pwdHonbBaoInfo;

    public AuthorCommentsInfo() {
    }

    /**
     * The cursor must already be positioned on a row that has all five columns. The id columns are
     * set first, so malformed jsonContent still leaves them filled; that JSONException is only
     * logged, and the author fields stay null.
     */
    public AuthorCommentsInfo(Cursor cursor) {
        this.setId(cursor.getInt(cursor.getColumnIndex("id")));
        this.setQdBookId(cursor.getLong(cursor.getColumnIndex("qdBookId")));
        this.setChapterId(cursor.getLong(cursor.getColumnIndex("chapterId")));
        this.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
        String jsonContent = cursor.getString(cursor.getColumnIndex("jsonContent"));
        try {
            JSONObject jo = new JSONObject(jsonContent);
            this.parseFromJSON(jo);
        } catch (JSONException e) {
            Logger.exception(e);
        }
    }

    /**
     * A null argument returns at once and changes nothing. A missing string key becomes "" through
     * optString. Any exception, including one thrown while building the PasswordHongBaoList, is
     * logged. Because the name, image and comment are set first, they keep their new values even
     * when the red-packet step fails.
     */
    public void parseFromJSON(JSONObject jo) {
        if(jo == null)
            return;

        try {
            setAuthorName(jo.optString("AuthorName"));
            setHeadImageUrl(jo.optString("HeadImageUrl"));
            setAuthorComments(jo.optString("AuthorComments"));

            // The list is built only when the key holds a JSON object. Otherwise pwdHonbBaoInfo
            // keeps whatever value it had before, and is not cleared.
            JSONObject joPwdHongBao = jo.optJSONObject("PasswordHongBaoInfo");
            if (joPwdHongBao != null) {
                pwdHonbBaoInfo = new PasswordHongBaoList(joPwdHongBao);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Fields that are null are left out of the result, because put with a null value removes the
     * key. If put throws, the error is logged and the partly filled object is still returned,
     * never null.
     */
    public JSONObject parseToJSON() {
        JSONObject jo = new JSONObject();

        try {
            jo.put("AuthorName", this.authorName);
            jo.put("HeadImageUrl", this.headImageUrl);
            jo.put("AuthorComments", this.authorComments);
            if(pwdHonbBaoInfo != null) {
                jo.put("PasswordHongBaoInfo", pwdHonbBaoInfo.parseToJSON());
            }
        } catch (JSONException e) {
            Logger.exception(e);
        }

        return jo;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getHeadImageUrl() {
        return headImageUrl;
    }

    public void setHeadImageUrl(String headImageUrl) {
        this.headImageUrl = headImageUrl;
    }

    public String getAuthorComments() {
        return authorComments;
    }

    public void setAuthorComments(String authorComments) {
        this.authorComments = authorComments;
    }

    public PasswordHongBaoList getPwdHonbBaoInfo() {
        return pwdHonbBaoInfo;
    }

    public void setPwdHonbBaoInfo(PasswordHongBaoList pwdHonbBaoInfo) {
        this.pwdHonbBaoInfo = pwdHonbBaoInfo;
    }

}

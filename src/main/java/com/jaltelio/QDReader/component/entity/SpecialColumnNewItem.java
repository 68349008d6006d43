/*
 * Holds one column entry for list screens, built from one of three sources: a server JSON object,
 * a SpecialColumnItem or a ColumnListBean. The JSON constructor fills the most fields, including
 * the book ids and a per-book info map. The two copy constructors fill only id, title,
 * description, counts and book ids, and set specialType to 3. All fields are public and mutable,
 * and a null source leaves every field at its Java default.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.entity.homepage.ColumnListBean;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpecialColumnNewItem {

    public static final int TYPE_CREATED = 100;//我创建的
    public static final int TYPE_COLLECTED = 101;//我收藏的

    public static final int TYPE_MORE = 102;//更多
    public static final int TYPE_LOAD_END = 103;//加载完成
    public static final int TYPE_EMPTY = 104;//空
    public static final int TYPE_COLLECTED_EMPTY = 105;//空（收藏专栏）

    public static final int TYPE_AUTHERS = 106;//作者推荐

    public static final int TYPE_TOPIC = 107;//作者专题

    /**
     * Defaults to 0 and no constructor here sets it, so callers assign it after construction.
     */
    public int dataType = 0;

    public boolean isShowFavDivide = false;

    public long columnId;
    public String title;
    public String shortDes;
    public String Col;
    public int Pos;

    public String authorName;
    public int specialType;

    public int commentCount;
    public int likeCount;
    public long[] bookIds;

    public int type;

    public long corAuthorId;
    public String authorHeadImg;
    public String desc;
    public String content;
    public int originalFlag;
    public int collectCount;
    public int bookCount;
    public String sign;
    public int isAuth;
    /**
     * The JSON constructor always creates this map, even when the key is absent, so code after
     * that constructor can iterate it without a null check; the other constructors leave it null.
     */
    public Map<String, SpecialColumnBookExInfo> bookIdBookInfoMap; //专栏中的书列表
    public String updateTimeText;
    public String cover;
    public long authorId;
    public long updateTime;
    public int isSelfCreate;       //是否是自己创建的
    public int isCollect;          //是否收藏
    public int isLiked;            //是否已赞
    public int ownerCommentCount;
    public String profileInfo;

    public ArrayList<SpecialDiaristItem> mDiaristData;

    public ArrayList<SpecialTopicItem> mTopicItem;

    /**
     * A non-static inner class, so each instance is tied to an enclosing SpecialColumnNewItem; the
     * JSON constructor creates them with this as the outer object. A null JSON object leaves all
     * four names null, while a missing key gives an empty string.
     */
    public class SpecialColumnBookExInfo {
        public String bookName;
        public String authorName;
        public String categoryName;
        public String bookStatus;

        public SpecialColumnBookExInfo(JSONObject json) {
            if (json != null) {
                bookName = json.optString("bookName");
                authorName = json.optString("authorName");
                categoryName = json.optString("categoryName");
                bookStatus = json.optString("bookStatus");
            }
        }
    }

    public SpecialColumnNewItem() {

    }

    /**
     * sType is stored as specialType. Every other field comes from the keys below, and optInt,
     * optLong and optString give 0 or an empty string when a key is missing.
     */
    public SpecialColumnNewItem(JSONObject json, int sType) {
        if (json != null) {
            specialType = sType;
            columnId = json.optLong("ColumnId");
            authorId = json.optLong("AuthorId");
            cover = json.optString("ImageUrl");
            authorName = json.optString("AuthorName");
            commentCount = json.optInt("CommnetCount");
            shortDes = json.optString("ShortDes");
            title = json.optString("Title");
            updateTime = json.optLong("UpdateTime");
            type = json.optInt("Type");
            // A missing BookIds array yields an empty array rather than null, so callers can read
            // bookIds.length directly; for example [11,22] becomes {11,22}.
            JSONArray array = json.optJSONArray("BookIds");
            if (array != null) {
                bookIds = new long[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    bookIds[i] = array.optLong(i);
                }
            } else {
                bookIds = new long[0];
            }
            corAuthorId = json.optLong("corAuthorId");
            authorHeadImg = json.optString("authorHeadImg");
            desc = json.optString("description");
            content = json.optString("content");
            originalFlag = json.optInt("originalFlag");
            collectCount = json.optInt("collectCount");
            likeCount = json.optInt("LikeCount");
            bookCount = json.optInt("bookCount");
            sign = json.optString("sign");
            isAuth = json.optInt("isAuth");
            JSONObject bookIDs = json.optJSONObject("bookIdBookInfoMap");
            bookIdBookInfoMap = new HashMap<>();
            if (bookIDs != null) {
                // The try covers only this map. If a value is not a JSON object the cast throws
                // and the error is logged; entries put before it stay, and the fields after the
                // map are still parsed.
                try {
                    Iterator<?> keys = bookIDs.keys();
                    while (keys.hasNext()) {
                        String key = String.valueOf(keys.next());
                        JSONObject value = (JSONObject) bookIDs.get(key);
                        bookIdBookInfoMap.put(key, new SpecialColumnBookExInfo(value));
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
            updateTimeText = json.optString("updateTimeText");
            isSelfCreate = json.optInt("isSelfCreate");
            isCollect = json.optInt("isCollect");
            isLiked = json.optInt("isLiked");
            ownerCommentCount = json.optInt("ownerCommentCount");
            profileInfo = json.optString("profileInfo");
        }
    }

    /**
     * bookIds is the same array object as the one in item, so a change to one array shows in the
     * other. specialType is 3 whatever the source.
     */
    public SpecialColumnNewItem(SpecialColumnItem item) {
        if (item != null) {
            bookIds = item.bookIds;
            columnId = item.columnId;
            likeCount = item.likeCount;
            commentCount = item.commentCount;
            title = item.title;
            shortDes = item.shortDes;
            specialType = 3;
            authorName = item.authorName;
        }
    }

    /**
     * Unlike the JSON constructor, this leaves bookIds null when the bean has no id list.
     * Otherwise each list element is unboxed into a new array in the same order, and both counts
     * are narrowed to int by cast.
     */
    public SpecialColumnNewItem(ColumnListBean item) {
        if (item != null) {
            if (item.getBookIds() != null) {
                bookIds = new long[item.getBookIds().size()];
                for (int i = 0; i < item.getBookIds().size(); i++) {
                    bookIds[i] = item.getBookIds().get(i);
                }
            }
            columnId = item.getColumnId();
            likeCount = (int) item.getLikeCount();
            commentCount = (int) item.getCommentCount();
            title = item.getTitle();
            shortDes = item.getDescription();
            specialType = 3;
        }
    }
}

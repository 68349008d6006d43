/*
 * Maps one column record into public fields, either from a JSON object or from a ColumnListBean,
 * and is the base of the detail and list entry classes. The JSON constructor reads each field by
 * key and stores its pos argument in specialType. It always creates bookIds and bookIdBookInfoMap,
 * and fills the map with one SpecialColumnBookExInfo per key of the bookIdBookInfoMap object. The
 * ColumnListBean constructor copies only the column id, book ids, counts, title and description,
 * and sets specialType to 3.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.entity.homepage.ColumnListBean;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新的专栏列表
 */
public class SpecialColumnItem
{
    /**
     * 创建的专栏
     */
    public static final int TYPE_CREATED = 100;
    /**
     * 我关注的专栏
     */
    public static final int TYPE_COLLECTED = 101;
    /**
     * 查看更多的专栏
     */
    public static final int TYPE_MORE = 102;
    /**
     * 我关注的专栏 加载结束了
     */
    public static final int TYPE_LOAD_END = 103;
    /**
     * 没有数据
     */
    public static final int TYPE_EMPTY = 104;
    public static final int TYPE_COLLECTED_EMPTY = 105;

    /**
     * 专栏列表类型
     */
    public int type;
    /**
     * 选取的专栏id
     */
    public long columnId;
    public int dataType = 0;
    /**
     * 作者头像地址
     */
    public String authorHeadImg;
    /**
     * 作者id
     */
    public long authorId;
    public long corAuthorId;
    /**
     * 作者名称
     */
    public String authorName;
    /**
     * 专栏描述
     */
    public String desc;
    /**
     * 专栏内容
     */
    public String content;
    /**
     * 专栏描述
     */
    public String sign;
    /**
     * 底部描述
     */
    public String profileInfo;
    /**
     * 是否创建者
     */
    public int isSelfCreate;
    /**
     * 专栏封面地址
     */
    public String cover;
    /**
     * 是否我关注的专栏
     */
    public int isCollect;
    /**
     * "isAuth":1, // 是否认证专栏
     */
    public int isAuth;
    public int Pos;
    /**
     * 是否点赞 1：点赞了，0 未点赞
     */
    public int isLiked;
    /**
     * 点赞数量
     */
    public int likeCount;
    /**
     * 关注数量
     */
    public int collectCount;
    /**
     * 大家的评论
     */
    public int commentCount;
    /**
     * 作者评论
     */
    public int ownerCommentCount;
    /**
     * 标题
     */
    public String title;
    /**
     * 简短描述
     */
    public String shortDes;
    /**
     * 原创标记(1是0否)
     */

    public int originalFlag;
    /**
     * 关联书籍个数
     */
    public int bookCount;
    /**
     * 面包专栏 总排名内数据（两个）要单独处理
     */
    public int specialType;

    /**
     * Book ids in JSON array order. The JSON constructor gives an empty array when bookIds is
     * missing, but the ColumnListBean and no-argument constructors can leave it null.
     */
    public long[] bookIds;

    /**
     * 我是否已关注：0 未关注，1 已关注
     */
    public int isFavor;
    /**
     * 话题名称
     */
    public String topicTitleName;
    /**
     * 话题id
     */
    public long topicId;
    /**
     * 关联图书的详细信息，每个bookId取一本
     */
    public Map<String, SpecialColumnBookExInfo> bookIdBookInfoMap;
    /**
     * 关联图书的详细信息 Item
     */
    public class SpecialColumnBookExInfo
    {
        /**
         * Inner, non-static class, so each instance needs an enclosing SpecialColumnItem, which
         * the JSON constructor supplies implicitly. A null json leaves all four strings null,
         * while absent keys give empty strings.
         */
        public SpecialColumnBookExInfo(JSONObject json) {
            if (json != null)
            {
                bookName = json.optString("bookName");
                authorName = json.optString("authorName");
                categoryName = json.optString("categoryName");
                bookStatus = json.optString("bookStatus");
            }
        }
        /**
         * 书名
         */
        public String bookName;
        /**
         * 作者名
         */
        public String authorName;
        /**
         * 类别名
         */
        public String categoryName;
        /**
         * 书籍状态
         */
        public String bookStatus;
    }
    /**
     * Both are read only by the JSON constructor; the ColumnListBean constructor leaves them null
     * and 0.
     */
    public String updateTimeText;
    public long updateTime;

    /**
     * The pos argument is stored in specialType, not in Pos. A null jsonObject leaves the object
     * at defaults, including a null bookIds array and map.
     */
    public SpecialColumnItem(JSONObject jsonObject, int pos)
    {
        if (jsonObject != null)
        {
            specialType = pos;
            columnId = jsonObject.optLong("columnId");
            authorId = jsonObject.optLong("authorId");
            corAuthorId = jsonObject.optLong("corAuthorId");
            authorName = jsonObject.optString("authorName");
            authorHeadImg = jsonObject.optString("authorHeadImg");
            title = jsonObject.optString("title");
            desc = jsonObject.optString("description");
            content = jsonObject.optString("content");
            shortDes = jsonObject.optString("shortDes");
            originalFlag = jsonObject.optInt("originalFlag");
            collectCount = jsonObject.optInt("collectCount");
            likeCount = jsonObject.optInt("likeCount");
            bookCount = jsonObject.optInt("bookCount");
            commentCount = jsonObject.optInt("commentCount");
            sign = jsonObject.optString("sign");
            isAuth = jsonObject.optInt("isAuth");
            isFavor = jsonObject.optInt("isFavor");
            topicTitleName = jsonObject.optString("topicName");
            topicId = jsonObject.optLong("topicId");
            // optLong(i) yields 0 for an element that is not a number, so the array length always
            // matches the JSON array; for example [12, "x", 34] gives {12, 0, 34}.
            JSONArray bookIdsJson = jsonObject.optJSONArray("bookIds");
            if (bookIdsJson != null)
            {
                bookIds = new long[bookIdsJson.length()];
                for (int i = 0; i < bookIdsJson.length(); i++)
                {
                    bookIds[i] = bookIdsJson.optLong(i);
                }
            } else {
                bookIds = new long[0];
            }

            JSONObject bookIdBookInfoMapJson = jsonObject.optJSONObject("bookIdBookInfoMap");

            // Created even when the JSON has no such object, so after this constructor callers get
            // an empty map rather than null.
            bookIdBookInfoMap = new HashMap<String, SpecialColumnBookExInfo>();
            if (bookIdBookInfoMapJson != null)
            {
                // The cast throws ClassCastException for a value that is not an object. The catch
                // logs it and ends the loop, so entries put before it stay in the map and the
                // remaining keys are dropped.
                try
                {
                    Iterator<String> iter = bookIdBookInfoMapJson.keys();    //结果集map的key
                    while(iter.hasNext()) {
                        String key = String.valueOf(iter.next());
                        JSONObject val = (JSONObject)bookIdBookInfoMapJson.get(key);
                        // Entries are keyed by the JSON key text, so a lookup by a numeric book id
                        // needs the id as a string.
                        bookIdBookInfoMap.put(key, new SpecialColumnBookExInfo(val));
                    }
                }
                catch (Exception e)
                {
                    Logger.exception(e);
                }
            }

            // The map has its own try, so a failure there still lets these later fields be parsed.
            updateTimeText = jsonObject.optString("updateTimeText");
            updateTime = jsonObject.optLong("updateTime");
            isSelfCreate = jsonObject.optInt("isSelfCreate");
            isCollect = jsonObject.optInt("isCollect");
            isLiked = jsonObject.optInt("isLiked");
            ownerCommentCount = jsonObject.optInt("ownerCommentCount");
            profileInfo = jsonObject.optString("profileInfo");
            type = jsonObject.optInt("type");
            cover = jsonObject.optString("cover");
        }
    }

    public SpecialColumnItem()
    {

    }

    /**
     * Copies only a subset of fields; authors, cover, flags, topic and the book info map stay null
     * or 0.
     */
    public SpecialColumnItem(ColumnListBean columnListBean)
    {
        if (columnListBean != null)
        {
            if (columnListBean.getBookIds() != null)
            {
                // Each id from the bean's list is unboxed into the array in list order.
                bookIds = new long[columnListBean.getBookIds().size()];
                for (int i = 0; i < columnListBean.getBookIds().size(); i++)
                {
                    long bookId = columnListBean.getBookIds().get(i);
                    bookIds[i] = bookId;
                }
            }
            columnId = columnListBean.getColumnId();
            // The counts are cast to int, so values outside int range do not keep their value.
            likeCount = (int)columnListBean.getLikeCount();
            commentCount = (int)columnListBean.getCommentCount();
            title = columnListBean.getTitle();
            shortDes = columnListBean.getDescription();
            specialType = 3;
        }
    }
}

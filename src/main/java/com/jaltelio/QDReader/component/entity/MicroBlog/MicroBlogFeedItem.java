/*
 * Parses a feed entry's JSON into common fields: author, like and comment flags and counts, time,
 * action URL and algorithm info. Depending on the dataType passed in, it also parses sub-items for
 * books, image posts, lists, columns, events or guides. The constructor picks which parse helpers
 * run, and each helper may overwrite contentTxt, spdt and spdid, so the order of the calls decides
 * which values win. The getters then combine dataType, the sub-items and the clickable flag into
 * display strings and the URLs for the tappable areas.
 */
package com.jaltelio.QDReader.component.entity.MicroBlog;

import com.jaltelio.QDReader.component.entity.QDCommonItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MicroBlogFeedItem extends QDCommonItem {

    /**
     * Values for dataType, which the caller passes in and the constructor and URL getters branch
     * on. Values with no branch, such as DATA_TYPE_USER_RECOMMEND or DATA_TYPE_NOT_TREND, get only
     * the common fields, and their middle-area URL falls back to actionUrl.
     */
    public static final int DATA_TYPE_KOL_TREND = 0;
    public static final int DATA_TYPE_AUTHOR_BOOK = 1;
    public static final int DATA_TYPE_RBL_MASTER_UPDATE = 2;
    public static final int DATA_TYPE_SC_MASTER = 3;
    // 官方书单
    public static final int DATA_TYPE_OFFICIAL_RBL = 5;
    // 官方专栏
    public static final int DATA_TYPE_OFFICIAL_SC = 6;
    // 官方书籍推荐
    public static final int DATA_TYPE_OFFICIAL_BOOK = 7;
    // 官方活动
    public static final int DATA_TYPE_OFFICIAL_EVENT = 8;
    public static final int DATA_TYPE_USER_RECOMMEND = 9;
    public static final int DATA_TYPE_PUBLISH_TREND_GUIDE = 10;
    public static final int DATA_TYPE_RBL_MASTER_CREATE = 11;
    public static final int DATA_TYPE_NOT_TREND = 100;

    /**
     * Values the parse helpers store in spdt to tag which kind of sub-item was parsed. spdid holds
     * the matching id as text.
     */
    private static final String SPDT_BOOK = "1";
    private static final String SPDT_BOOKLIST = "4";
    private static final String SPDT_ACTIONURL = "5";
    private static final String SPDT_TALK = "19";
    private static final String SPDT_COLUMN = "20";

    protected boolean canBeCommented;
    protected String actionDesc, contentTxt;
    /**
     * time and timeStamp both come from the Time key here. MicroBlogTrendItem later replaces time
     * but leaves timeStamp alone.
     */
    protected long time;
    protected int praisedCount, commentCount;
    protected boolean canBePraised;
    protected long timeStamp;
    protected boolean isPraised;
    protected String actionUrl, algInfo;
    /**
     * When false, getMiddleAreaActionUrl returns an empty string. The KOL_TREND reply and root
     * URLs delegate to it, so they are empty as well.
     */
    protected boolean clickable = true;

    protected MicroBlogFeedBookItem bookItem;
    protected MicroBlogFeedNineImageItem nineImageItem;
    protected MicroBlogTrendActivityItem activityItem;
    protected MicroBlogBaseUser userItem;
    protected MicroBlogFeedRBLItem rblItem;
    protected MicroBlogFeedSCItem scItem;
    protected MicroBlogFeedEventItem eventItem;
    protected MicroBlogFeedRecomListItem recomListItem;
    protected String spdt, spdid;
    protected long id;

    /**
     * With a null jsonObject, canBeCommented stays true and userItem is still built from null, so
     * getUserItem returns an object. Every other field keeps its default.
     */
    public MicroBlogFeedItem(JSONObject jsonObject, int dataType) {
        // This default of true only survives a null jsonObject. When an object is given, a missing
        // CanComment key makes the flag false.
        canBeCommented = true;
        this.dataType = dataType;
        if (jsonObject != null) {
            id = jsonObject.optLong("Id", 0);
            // UserInfo is passed through as it is, so an absent key hands null to
            // MicroBlogBaseUser.
            userItem = new MicroBlogBaseUser(jsonObject.optJSONObject("UserInfo"), -1);
            actionDesc = jsonObject.optString("FeedTitle", "");
            canBeCommented = jsonObject.optInt("CanComment", 0) == 1;
            commentCount = jsonObject.optInt("CommentCount", 0);
            canBePraised = jsonObject.optInt("CanLike", 0) == 1;
            praisedCount = jsonObject.optInt("LikeCount", 0);
            isPraised = jsonObject.optInt("IsLike", 0) == 1;
            time = jsonObject.optLong("Time", 0);
            timeStamp = jsonObject.optLong("Time", 0);
            actionUrl = jsonObject.optString("ActionUrl", "");
            algInfo = jsonObject.optString("AlgInfo", "");

            JSONObject bookInfoJson = jsonObject.optJSONObject("BookInfo");
            JSONObject bookListJson = jsonObject.optJSONObject("BookList");
            // Each lookup is guarded against null in a chain, so a missing BookList or
            // BookInfoList yields null instead of throwing. Only the first entry of BookInfoList
            // is used.
            JSONArray bookListArray = bookListJson == null ? null : bookListJson.optJSONArray("BookInfoList");
            JSONObject firstBookInfoListJson = bookListArray == null ? null : bookListArray.optJSONObject(0);
            JSONObject bookListEntityJson = bookListJson == null ? null : bookListJson.optJSONObject("BookListEntity");
            JSONObject authorTalkJson = jsonObject.optJSONObject("AuthorTalk");
            JSONObject columJson = jsonObject.optJSONObject("Colum");
            JSONObject adInfoJson = jsonObject.optJSONObject("AdInfo");
            JSONObject guideJson = jsonObject.optJSONObject("GuideInfo");

            // For DATA_TYPE_OFFICIAL_BOOK, the intro placed in contentTxt here is overwritten
            // later by RecommDesc.
            if (dataType == DATA_TYPE_AUTHOR_BOOK || dataType == DATA_TYPE_OFFICIAL_BOOK) {
                parseBookInfo(bookInfoJson);
                if (bookItem != null) {
                    contentTxt = bookItem.getBookIntro();
                }
            } else if (dataType == DATA_TYPE_RBL_MASTER_UPDATE) {
                // parseBookInfo sets contentTxt from this book's Recommendation. Its spdt and
                // spdid are then replaced by parseRBLInfo below.
                parseBookInfo(firstBookInfoListJson);
            }

            // parseNineImageInfo also replaces id with TalkId, which the detail URLs are built
            // from.
            if (dataType == DATA_TYPE_KOL_TREND) {
                parseNineImageInfo(authorTalkJson);
                parseActivityInfo(authorTalkJson);
            }

            // parseRBLInfo runs even when BookListEntity is absent. In that case it builds an item
            // with rblId 0.
            if (dataType == DATA_TYPE_RBL_MASTER_UPDATE || dataType == DATA_TYPE_RBL_MASTER_CREATE
                    || dataType == DATA_TYPE_OFFICIAL_RBL) {
                parseRBLInfo(bookListEntityJson);
            }

            if (dataType == DATA_TYPE_SC_MASTER || dataType == DATA_TYPE_OFFICIAL_SC) {
                parseSCInfo(columJson);
            }

            // actionUrl is read above before this call because parseEventInfo hands it to the
            // event item.
            if (dataType == DATA_TYPE_OFFICIAL_EVENT) {
                parseEventInfo(adInfoJson);
            }

            if(dataType == DATA_TYPE_PUBLISH_TREND_GUIDE){
                parseGuideInfo(guideJson);
            }

            // This step runs last so that RecommDesc replaces any contentTxt the helpers set for
            // official book, list and column entries. A missing key gives an empty string.
            if (dataType == DATA_TYPE_OFFICIAL_BOOK || dataType == DATA_TYPE_OFFICIAL_RBL
                    || dataType == DATA_TYPE_OFFICIAL_SC) {
                contentTxt = jsonObject.optString("RecommDesc", "");
            }
        } else {
            userItem = new MicroBlogBaseUser(null, -1);
        }
    }

    /**
     * Null input does nothing and leaves bookItem null. Otherwise spdid becomes the book id as
     * text, e.g. bookId 1001 gives "1001".
     */
    protected void parseBookInfo(JSONObject bookInfoJson) {
        if (bookInfoJson != null) {
            bookItem = new MicroBlogFeedBookItem(bookInfoJson, dataType);
            spdt = SPDT_BOOK;
            spdid = String.valueOf(bookItem.bookId);

            if (dataType == DATA_TYPE_RBL_MASTER_UPDATE) {
                contentTxt = bookInfoJson.optString("Recommendation", "");
            }
        }
    }

    protected void parseNineImageInfo(JSONObject authorTalkJson) {
        if (authorTalkJson != null) {
            // A missing TalkId sets id to 0. optString without a default gives an empty string
            // when Content is missing.
            id = authorTalkJson.optLong("TalkId", 0);
            contentTxt = authorTalkJson.optString("Content");
            JSONArray imageList = authorTalkJson.optJSONArray("ImageList");
            nineImageItem = new MicroBlogFeedNineImageItem(imageList);
            spdt = SPDT_TALK;
            spdid = String.valueOf(id);
        }
    }

    protected void parseActivityInfo(JSONObject authorTalkJson) {
        // Only the first activity is kept. An absent or empty ActivityList leaves activityItem
        // null.
        JSONArray activityListJson = authorTalkJson == null ? null : authorTalkJson.optJSONArray("ActivityList");
        if (activityListJson != null && activityListJson.length() > 0) {
            activityItem = new MicroBlogTrendActivityItem(activityListJson.optJSONObject(0));
        }
    }

    /**
     * Unlike the book helper, this always builds rblItem, so getRblItem is non-null once it has
     * run. contentTxt comes from the list description only for DATA_TYPE_RBL_MASTER_CREATE.
     */
    protected void parseRBLInfo(JSONObject bookListJson) {
        rblItem = new MicroBlogFeedRBLItem(bookListJson);
        if (dataType == DATA_TYPE_RBL_MASTER_CREATE) {
            contentTxt = bookListJson == null ? "" : bookListJson.optString("BookListDescription", "");
        }
        spdt = SPDT_BOOKLIST;
        spdid = String.valueOf(rblItem.getRblId());
    }

    /**
     * This always builds scItem, even from null input, in which case spdid becomes "0".
     */
    protected void parseSCInfo(JSONObject columnJson) {
        scItem = new MicroBlogFeedSCItem(columnJson);
        spdt = SPDT_COLUMN;
        spdid = String.valueOf(scItem.getScId());
    }

    /**
     * contentTxt comes from the event item. spdid is the qdItem's ActionUrl, or an empty string
     * when qdItem is null.
     */
    protected void parseEventInfo(JSONObject adInfoJson) {
        eventItem = new MicroBlogFeedEventItem(adInfoJson, actionUrl);
        contentTxt = eventItem.getEventDesc();
        spdt = SPDT_ACTIONURL;
        spdid = eventItem.qdItem == null ? "" : eventItem.qdItem.ActionUrl;
    }

    /**
     * The guide Title replaces the FeedTitle read earlier. A null guide keeps the earlier values.
     */
    private void parseGuideInfo(JSONObject guideJson) {
        if(guideJson != null) {
            actionDesc = guideJson.optString("Title", "");
            contentTxt = guideJson.optString("Tips", "");
        }
    }

    public String getActionDesc() {
        return FormatUtils.isBlank(actionDesc) ? "" : actionDesc;
    }

    public boolean isCanBePraised() {
        return canBePraised;
    }

    public boolean isPraised() {
        return isPraised;
    }

    /**
     * Moves the count by one toward the new state, then clamps at zero. For example, a count of 0
     * followed by setPraised(false) gives -1, which is reset to 0.
     */
    public void setPraised(boolean praised) {
        isPraised = praised;
        if (isPraised) {
            praisedCount++;
        } else {
            praisedCount--;
        }
        if (praisedCount < 0) {
            praisedCount = 0;
        }
    }

    public boolean isCanBeCommented() {
        return canBeCommented;
    }

    public String getTimeStr() {
        return DateFormatUtil2.formatTime(time);
    }

    /**
     * Clamps a negative parsed value to zero.
     */
    public int getPraisedCount() {
        return Math.max(0, praisedCount);
    }

    public int getCommentCount() {
        return Math.max(0, commentCount);
    }

    /**
     * 动态自身的回复链接（需要的是动态自身的Id）
     */
    public String getReplyActionUrl() {
        // KOL_TREND reuses the middle-area URL and so respects clickable. Other types always build
        // the detail URL from id, e.g. id 42 gives query={id: 42}.
        return dataType == DATA_TYPE_KOL_TREND ? getMiddleAreaActionUrl()
                : String.format("QDReaderHant://app/openMicroBlogFeedDetail?query={id: %1$d}", id);
    }

    /**
     * Checks clickable first, then builds a type-specific URL from the sub-item's id. For example,
     * an author-book entry with bookId 1001 yields the ShowBook/1001 URL.
     */
    public String getMiddleAreaActionUrl() {
        if (!clickable) {
            return "";
        }
        if (dataType == DATA_TYPE_KOL_TREND) {
            return String.format("QDReaderHant://app/openMicroBlogDetail?query={id: %1$d}", id);
        } else if (dataType == DATA_TYPE_AUTHOR_BOOK || dataType == DATA_TYPE_OFFICIAL_BOOK) {
            if (bookItem != null) {
                return String.format("QDReaderHant://ShowBook/%1$d", bookItem.getBookId());
            }
        } else if (dataType == DATA_TYPE_RBL_MASTER_UPDATE || dataType == DATA_TYPE_OFFICIAL_RBL
                || dataType == DATA_TYPE_RBL_MASTER_CREATE) {
            if (rblItem != null) {
                return String.format("QDReaderHant://app/RecomBookListDetail?query={listId: %1$d}",
                        rblItem.getRblId());
            }
        } else if (dataType == DATA_TYPE_SC_MASTER || dataType == DATA_TYPE_OFFICIAL_SC) {
            if (scItem != null) {
                return String.format("QDReaderHant://app/openSpecialColumnDetail?query={columnId: %1$d}",
                        scItem.getScId());
            }
        }
        // Fallback when the type has no branch or the needed sub-item is null.
        return actionUrl;
    }

    public String getRootAreaActionUrl() {
        // Only KOL_TREND entries have a root-area URL; every other type gets an empty string.
        return dataType == DATA_TYPE_KOL_TREND ? getMiddleAreaActionUrl() : "";
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public MicroBlogBaseUser getUserItem() {
        return userItem;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * Returns an empty string for null or blank content.
     */
    public String getContentTxt() {
        return FormatUtils.isBlank(contentTxt) ? "" : contentTxt;
    }

    public long getId() {
        return id;
    }

    public MicroBlogFeedBookItem getBookItem() {
        return bookItem;
    }

    public MicroBlogFeedNineImageItem getNineImageItem() {
        return nineImageItem;
    }

    public MicroBlogFeedSCItem getScItem() {
        return scItem;
    }

    public MicroBlogFeedRBLItem getRblItem() {
        return rblItem;
    }

    public MicroBlogFeedEventItem getEventItem() {
        return eventItem;
    }

    public MicroBlogFeedRecomListItem getRecomListItem() {
        return recomListItem;
    }

    /**
     * Parsing never sets recomListItem; this setter is the only way it gets filled.
     */
    public void setRecomListItem(MicroBlogFeedRecomListItem recomListItem) {
        this.recomListItem = recomListItem;
    }

    public MicroBlogTrendActivityItem getActivityItem() {
        return activityItem;
    }
}

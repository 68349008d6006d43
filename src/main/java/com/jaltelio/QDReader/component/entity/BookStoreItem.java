/*
 * Represents one book shown in the store, filled from a server JSON object, from a short JSON
 * string via fromJson, or field by field. changeToBookItem turns it into a shelf BookItem of type
 * "qd" tied to the current user. The fields are public and the class is Serializable, so whole
 * instances can be passed between screens.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class BookStoreItem implements Serializable {
    /**
     * A null json leaves every field at its default, and any exception is logged while keeping the
     * fields read so far. "Author" wins over "AuthorName" when both exist; if neither exists,
     * AuthorName stays null instead of "". StatId is likewise set only when its key exists.
     */
    public BookStoreItem(JSONObject json) {
        try {
            if (json != null) {
                BookId = json.optLong("BookId");
                BookName = json.optString("BookName");
                if (json.has("Author")) {
                    AuthorName = json.optString("Author");
                } else if (json.has("AuthorName")) {
                    AuthorName = json.optString("AuthorName");
                }
                AuthorId = json.optLong("AuthorId");
                CategoryName = json.optString("CategoryName");
                Description = json.optString("Description");
                LastUpdateChapterName = json.optString("LastUpdateChapterName");
                LastChapterUpdateTime = json.optLong("LastChapterUpdateTime");
                BookStatus = json.optString("BookStatus");
                // A blank BookStatus falls back to ActionStatusString, so
                // {"ActionStatusString":"x"} with no BookStatus gives BookStatus "x".
                if (FormatUtils.isBlank(BookStatus)){
                    BookStatus = json.optString("ActionStatusString");
                }
                WordsCount = json.optInt("WordsCount");
                AlgInfo = json.optString("AlgInfo");
                ExpirationText = json.optString("ExpirationText");
                AcceptStatus = json.optInt("AcceptStatus");
                RecReason = json.optString("RecReason");
                IsTop = json.optInt("IsTop",0);
                IsSpecific = json.optInt("IsSpecific",0);
                // AudioId is filled from the key "AdId".
                AudioId = json.optLong("AdId");
                CmId = json.optLong("CmId");
                Staticscore = json.optInt("Staticscore");
                RoleId = json.optLong("RoleId");
                RoleName = json.optString("RoleName");
                // RolePosition is read from the key "Position".
                RolePosition = json.optString("Position");
                if (json.has("StatId")) {
                    StatId = json.optString("StatId");
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

    }

    public BookStoreItem() {
    }

    public String AlgInfo;

    public long AuthorId;
    public String AuthorName;
    public long BookId;
    public String BookName;
    public String BookStatus;
    public long BssReadTotal;
    public String CategoryName;
    public String Description;
    public String LastUpdateChapterName;
    public long LastChapterUpdateTime;//最后章节更新时间

    public int Pos;//图书的坑位
    public int SiteId;//站点ID

    public int WordsCount;
    //限免
    public String ExpirationText;
    public String RecReason;//推荐理由

    public String ReadPercent;
    /**
     * 验收通知
     */
    public int AcceptStatus;

    public int IsTop;       //是否为置顶
    public int IsInShelf;   // 1 when the book is on the local shelf; set by the screens that show it
    public int IsSpecific;  // 是否为特邀

    //有声读物
    public long AudioId;
    public long CmId;

    /**
     * 书籍评分
     */
    public long Staticscore;
    //订阅自荐数据
    public long RoleId;//角色ID
    public String RoleName;//角色名称
    public String RolePosition;//角色位置
    public String StatId;

    /**
     * 额外值(内容为JsonObject的字符串)
     */
    public String ExtValues;

    /**
     * 触发显示本行的请求中所包含的关键字
     */
    public String KeyWord;

    /**
     * Reads only BookId, BookName, AuthorName, CategoryName and BookStatus. Passing null to the
     * JSON constructor leaves every other field at its default. Null or unparseable text is logged
     * and returns null, so callers must check the result.
     */
    public static BookStoreItem fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            BookStoreItem item = new BookStoreItem(null);

            item.BookId = object.optLong("BookId");
            item.BookName = object.optString("BookName");
            item.AuthorName = object.optString("AuthorName");
            item.CategoryName = object.optString("CategoryName");
            item.BookStatus = object.optString("BookStatus");
            return item;
        } catch (Exception e) {
            Logger.exception(e);
        }

        return null;
    }

    /**
     * 将书籍转换成书籍对象
     */
    public BookItem changeToBookItem() {
        BookItem item = new BookItem();
        item.QDBookId = this.BookId;
        item.BookName = this.BookName;
        item.Type = "qd";
        item.QDUserId = QDUserManager.getInstance().getUserId();
        item.Author = this.AuthorName;
        item.BookStatus = this.BookStatus;
        item.LastChapterName = this.LastUpdateChapterName;
        item.LastChapterTime = this.LastChapterUpdateTime;
        return item;
    }

    public void setRecReason(String RecReason) {
        this.RecReason = RecReason;
    }

    public void setExtValues(String ExtValues) {
        this.ExtValues = ExtValues;
    }

    public void setKeyWord(String KeyWord) {
        this.KeyWord= KeyWord;
    }

    public void setReadPercent(String readPercent) {
        this.ReadPercent = readPercent;
    }
}

/*
 * Parses one discovery entry in one of two shapes. A non-zero ShowType gives a card with display
 * fields and, when HasChild is 1, a list of children tagged with the card's CardId. A ShowType of
 * 0 combined with a type argument of 99 (ST_DIS_CONTENT) gives a comment entry; its ShowType is
 * overwritten with 99 and its fields go into the DIS-prefixed set. A ShowType of 0 with any other
 * type sets nothing but ShowType.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscoveryItem {

    /**
     * Possible values of ShowType. ST_DIS_CONTENT (99) does not come from JSON; it is assigned
     * when the constructor's type argument is 99.
     */
    public static final int ST_TOP = 1;
    public static final int ST_BOOK_LIST = 2;
    public static final int ST_DIS = 6;
    public static final int ST_DIS_CONTENT = 99;
    public static final int ST_GAME = 4;
    public static final int ST_LIVE = 5;
    public static final int ST_EVENT = 3;
    public int Pos;

    /**
     * Stays null unless HasChild is 1.
     */
    public ArrayList<DiscoveryChildItem> Childs;
    public int ShowType;
    public String ShowName;
    public String IconUrl;
    public long PointVersion;
    public int HasChild;
    public String Description;
    public String Content;
    public String ActionUrl;
    public String ActionName;
    public String SubIconUrl;
    public int GroupId;
    public String KeyName;
    public String CardId;
    public String SubTitle;
    public long DISUserId;
    public String DISUserName;
    public String DISImgUrl;
    public long DISBookId;
    public String DISBookName;
    public String DISBookReview;
    public String DISAction;
    public int DISBookType;
    public long DISCommentId;
    public int DISCommentType;
    public long DISChapterId;
    public long DISTime;
    public String DISChapterName;
    public String DISBookAuthor;
    public long DISBookAuthorId;
    public int DISCount;

    /**
     * The type argument is consulted only when the JSON ShowType is 0 or missing.
     */
    public DiscoveryItem(JSONObject object, int type) {
        ShowType = object.optInt("ShowType");
        if (ShowType != 0) {
            CardId = object.optString("CardId");
            KeyName = object.optString("KeyName");
            ShowName = object.optString("ShowName");
            GroupId = object.optInt("GroupId");
            IconUrl = object.optString("IconUrl");
            SubTitle = object.optString("SubTitle");
            SubIconUrl = object.optString("SubIconUrl");
            ActionUrl = object.optString("ActionUrl");
            ActionName = object.optString("ActionName");
            Content = object.optString("Content");
            Description = object.optString("Description");
            PointVersion = object.optLong("PointVersion");
            HasChild = object.optInt("HasChild");
            // Only the value 1 triggers parsing. CardId has already been set at this point, which
            // parseChild needs to tag the children.
            if (HasChild == 1) {
                parseChild(object.optJSONArray("ChildItems"));
            }
        } else if (type == 99) {
            ShowType = type;
            DISUserId = object.optLong("UserId");
            DISUserName = object.optString("UserName");
            DISImgUrl = object.optString("ImgUrl");
            DISBookId = object.optLong("BookId");
            DISBookName = object.optString("BookName");
            DISBookReview = object.optString("BookReview");
            DISAction = object.optString("MidWords");
            DISBookType = object.optInt("BookType");
            DISCommentId = object.optLong("CommentId");
            DISCommentType = object.optInt("CommentType");
            DISChapterId = object.optLong("ChapterId");
            DISTime = object.optLong("CommentTime");
            DISChapterName = object.optString("ChapterName");
            DISBookAuthor = object.optString("AuthorName");
            DISBookAuthorId = object.optLong("AuthorId");
            // The count source depends on CommentType: 1 reads ReplyCount, 2, 3 and 4 read
            // LikeCount, and any other value leaves DISCount at 0.
            if (DISCommentType == 1) {
                DISCount = object.optInt("ReplyCount");
            } else if (DISCommentType == 2) {
                DISCount = object.optInt("LikeCount");
            } else if (DISCommentType == 3) {
                DISCount = object.optInt("LikeCount");
            } else if (DISCommentType == 4) {
                DISCount = object.optInt("LikeCount");
            }
        }

    }

    /**
     * Childs is created even when the array is missing or empty, so HasChild 1 without ChildItems
     * gives an empty list. Entries that are not JSON objects are skipped.
     */
    private void parseChild(JSONArray array) {
        Childs = new ArrayList<>();
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); ++i) {
                JSONObject childObject = array.optJSONObject(i);
                if (childObject != null) {
                    DiscoveryChildItem child = new DiscoveryChildItem(childObject);
                    // Each child gets its parent's CardId as Col.
                    child.Col = CardId;
                    Childs.add(child);
                }
            }
        }

    }
}

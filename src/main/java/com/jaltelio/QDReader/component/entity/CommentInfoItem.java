/*
 * Plain holder for a book's comment page info, with public fields, three int constants and no
 * logic.
 */
package com.jaltelio.QDReader.component.entity;

public class CommentInfoItem
{
    /**
     * 打赏
     */
    public int EnableDonate;
    /**
     * 投月票
     */
    public int EnableVoteMonth;
    /**
     * 作者id
     */
    public int authorId;
    /**
     * 作者名称
     */
    public String authorName;
    /**
     * 书名
     */
    public String bookName;
    /**
     * 书的封面url
     */
    public String coverUrl;
    /**
     * 精评个数
     */
    public long bestReviewCount;
    /**
     * 评论个数
     */
    public long commentCount;
    /**
     * 粉丝个数
     */
    public long fansCount;

    /**
     * Paired type and message fields with no defaults set, so each int starts at 0, the value of
     * GONE, and each string starts at null.
     */
    public int dsType;
    public String dsMsgInfo;
    public int fsType;
    public int ypType;
    public String ypMsgInfo;
    public int tjpType;
    public String tjpMsgInfo;

    public static final int GONE = 0;
    public static final int VISIABLE = 1;
    public static final int VISIABLE_SHADOW = 2;
}

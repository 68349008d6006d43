/*
 * One row of the free-reading area. ItemType picks which ITEM_TYPE_* layout applies, and so which
 * field group below is filled. The fields before the first group are shared by every type, and
 * each later group serves only the type named in its comment.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.List;

public class FreeAreaViewItem {
    public static final int ITEM_TYPE_Kill = 1;//杀时间
    public static final int ITEM_TYPE_LIMIT = 2;//限免
    public static final int ITEM_TYPE_CLASSICS = 3;//精品免费--名著
    public static final int ITEM_TYPE_FREE_READ = 4;//畅读
    public static final int ITEM_TYPE_BOOK_LIST = 5;//免费书单
    public static final int ITEM_TYPE_FREE_AD = 6;//免广告
    public static final int ITEM_TYPE_COVER = 7;//免费智能封面
    public static final int ITEM_TYPE_PUBLICATION_LIMIT = 8;//公版书限免
    //通用数据
    public String ActionUrl;
    public String PicUrl;
    public String Title;
    public String SubTitle;
    public int ItemType;//取值见 ITEM_TYPE_*
    /**
     * Starts at -1, so a row that was never given a group position can be told apart from position
     * 0.
     */
    public int GroupPosition = -1;
    public String AlgInfo;
    public String addfrom;
    //杀时间
    public List<BookStoreItem> BookList;
    public boolean lastBookInSection;
    public boolean ShowTitle;
    //限免
    public BookStoreItem Book;
    public long LimitFreeTime;
    //精品免费（名著）
    public ClassicsBook NextClassics;
    public ClassicsBook CurrentClassics;
    //畅读
    public String FreeReadUrl;
    public int FreeReadTicketNum;
    public String WayGetFreeReadText;
    //免费书单
    public int Index;
    //免费智能封面
    public List<BookStoreSmartCoverItem> CoverList;
    //公版书限免
    public String VoteText;
    public int HasVoted;
}

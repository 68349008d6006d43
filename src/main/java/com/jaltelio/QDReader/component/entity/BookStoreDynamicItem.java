/*
 * One module of a dynamic store page, kept as a Serializable bag of public fields whose meaning
 * depends on ItemType, one of the ITEM_TYPE_ codes. Each type uses only some fields. ConfigList
 * holds BookStoreAdItem entries, BookList and LimitEnd serve the limited-free blocks,
 * FreeReadItems the free-read area, and currentClassicsItem with NextClassicsItems the classics
 * vote. Nothing checks that the filled fields match ItemType.
 */
package com.jaltelio.QDReader.component.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BookStoreDynamicItem implements Serializable {
    public static final int ITEM_TYPE_DYNAMIC_AD = 1; // 动态可配置广告位
    public static final int ITEM_TYPE_DYNAMIC_BUTTON = 2; // 动态可配置按钮
    public static final int ITEM_TYPE_TOPIC = 3; // 最热话题模块
    public static final int ITEM_TYPE_BANNER = 4; // banner广告
    public static final int ITEM_TYPE_TOPICAREA = 5; // 话题区
    public static final int ITEM_TYPE_DYNAMIC_DESC = 6; // 动态可配置描述
    public static final int ITEM_TYPE_DYNAMIC_SINGLE_PIC = 7; // 动态可配置单图
    public static final int ITEM_TYPE_RECOMMEND = 8; // 推荐书籍
    public static final int ITEM_TYPE_RECOMMEND_INTRODUCE = 9; // 推荐书籍介绍
    public static final int ITEM_TYPE_BOOK_HORIZONTAL = 11; // 通用横排书籍
    public static final int ITEM_TYPE_BOOK_LIST = 12; // 书单模块
    public static final int ITEM_TYPE_BOOK_GROUP = 13; // 书单模块-分组
    /**
     * The codes are not contiguous: 10 is unused, 21 to 25 form a separate block, and 31 sits
     * among the 1x codes here. Code that switches on ItemType must use these exact values.
     */
    public static final int ITEM_TYPE_BOOK_RANK = 31; // 书籍排行-分组
    public static final int ITEM_TYPE_LIMIT = 21; // 到期书籍
    public static final int ITEM_TYPE_FREE_PK = 22; // 免费读PK赛区
    public static final int ITEM_TYPE_FREE_READ = 23; // 新的免费区
    public static final int ITEM_TYPE_LIMIT_MUCH = 24; // 多本书到期
    public static final int ITEM_TYPE_LIMIT_EXCHANGE = 25; // 兑换入口
    public int Index;
    public int SiteId;
    /**
     * Starts at -1 rather than 0, so an item with no group position can be told apart from one at
     * position 0.
     */
    public int GroupPosition = -1;

    public int ItemType; // 数据类型
    public String Title;
    public ArrayList<BookStoreAdItem> ConfigList;
    public String RecommendTitle;//自荐书籍标题
    public BookStoreItem RecommendItem;//自荐书籍
    public String StatId;
    public String StartDesc;
    public String EndDesc;
    public String DynamicDesc;
    public String ClickDesc;
    public String ActionTitle;
    public String ActionUrl;

    public BookStoreItem currentClassicsItem;
    public ArrayList<BookStoreNextClassicsItem> NextClassicsItems;
    //限免区
    public long LimitEnd;
    public ArrayList<BookStoreItem> BookList;
    public String AlgInfo;
    public ArrayList<BookStoreFreeReadItem> FreeReadItems;
    public boolean ShowTitle; // 是否显示标题
    public boolean LastBookInSection;
    public String HelpUrl;
    public String AddFrom;//添加来源,推荐理由


    /**
     * Both 1 and 2 mark items that came from the free-read PK contest (voted and not voted); 0
     * covers every other source.
     */
    public int HasVoted; // =1 ，表示是免费读pk赛进入的，已投票（已加入待领取区）；=2 ，表示是免费读pk赛进入的，未投票；=0，其他来源
    public int TicketCount; // 剩余免费读票，用于兑换限免时提示
}

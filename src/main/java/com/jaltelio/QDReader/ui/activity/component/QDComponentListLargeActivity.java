/*
 * Builds a demo screen of large book-cover list rows, each filled with fixed sample data. A static
 * initializer fills the sample items once, when the class is first initialized, so every instance
 * of the activity shares the same objects. onCreate inflates the layout, looks up nine row
 * containers and binds five of them through four kinds of view holder: book store, special-column
 * book store, audio book, search result and special-column item. The search holder gets its
 * keyword before its item is bound.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.BookStoreRecommendItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolder;
import com.jaltelio.QDReader.ui.viewholder.audio.AudioBookViewHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.SearchBookHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnItemHolder;

import java.util.HashMap;

public class QDComponentListLargeActivity extends BaseActivity
{
    /**
     * Static sample items shared by every instance of this activity; they are created at class
     * initialization and filled in the static block below, before any onCreate runs.
     */
    static BookStoreItem bookItemFirst = new BookStoreItem();
    static BookStoreRecommendItem recommendItem = new BookStoreRecommendItem();
    static BookStoreItem bookItemSecond = new BookStoreItem();

    static SearchItem searchItemFirst = new SearchItem();
    static SearchItem searchItemSecond = new SearchItem();
    static AudioBookItem audioItem = new AudioBookItem();
    static SearchItem audioSearchItem = new SearchItem();
    static SpecialColumnNewItem columnItem = new SpecialColumnNewItem();

    /**
     * Runs once per class initialization, so later launches of the activity reuse these values
     * without setting them again.
     */
    static
    {
        bookItemFirst.BookId = 1010700358;
        bookItemFirst.BookName = "极道骑士";
        bookItemFirst.Description = "肖恩：你好，我对你的仰望如滔滔江水，额，能握个手吗？某天才疑惑地与肖恩握了握手。肖恩转身，心中狂笑：";
        bookItemFirst.AuthorName = "青山客";
        bookItemFirst.CategoryName = "奇幻";
        bookItemFirst.BookStatus = "连载";
        bookItemFirst.WordsCount = 398566;

        recommendItem.setAlgInfo("180.13.5");
        recommendItem.setAuthorName("晚风行者");
        recommendItem.setBookId(3312691);
        recommendItem.setBookName("枪械主宰");
        recommendItem.setBookStatus("完本");
        recommendItem.setCategoryName("游戏");
        recommendItem.setDescription("未来世界异兽横行，人类不再是世界的主宰。这一天，一名来自过去身怀《地下城与勇士》神枪手技能的年轻人来到了这个世界。");
        recommendItem.setWordsCount(2430312);

        bookItemSecond.BookId = 1006635077;
        bookItemSecond.BookName = "综艺之谐星传奇";
        bookItemSecond.Description = "肖恩：你好，我对你的仰望如滔滔江水，额，能握个手吗？某天才疑惑地与肖恩握了握手。肖恩转身，心中狂笑：";
        bookItemSecond.AuthorName = "墨云";
        bookItemSecond.CategoryName = "奇幻";
        bookItemSecond.BookStatus = "连载";
        bookItemSecond.WordsCount = 398566;

        searchItemFirst.BookId = 3312691;
        searchItemFirst.BookName = "枪械主宰";
        searchItemFirst.AuthorName = "晚风行者";
        searchItemFirst.CategoryName = "游戏";
        searchItemFirst.BookStatus = "完本";
        searchItemFirst.Description = "未来世界异兽横行，人类不再是世界的主宰。这一天，一名来自过去身怀《地下城与勇士》神枪手技能的年轻人来到了这个世界。";

        searchItemSecond.BookId = 1209977;
        searchItemSecond.BookName = "斗破苍穹";
        searchItemSecond.AuthorName = "石径";
        searchItemSecond.CategoryName = "玄幻";
        searchItemSecond.BookStatus = "完本";
        // The lowercase l makes these long literals; 324324234234 is larger than the int maximum
        // of 2147483647, so without the suffix the line would not compile.
        searchItemSecond.AudioId = 324324234234l;
        searchItemSecond.CmId = 34324234l;
        searchItemSecond.Description = "这里是属于斗气的世界，没有花俏艳丽的魔法，有的，仅仅是繁衍到巅峰的斗气！新书等级制度：斗者，斗师，大斗师，斗灵，斗王，斗皇，斗宗，斗尊，斗圣，斗帝。";

        audioItem.Adid = 3591643504314601l;
        audioItem.AudioName = "全职高手";
        audioItem.AnchorName = "小铃";

        // Inside this Java literal the escapes yield a backslash followed by n rather than a line
        // break, plus a trailing double-quote character.
        audioItem.Description = "网游荣耀中被誉为教科书级别的顶尖高手，因为种种原因遭到俱乐部的驱逐，离开职业圈的他寄身于一家网吧成了一个小小的网管。\\n但是，拥有十年游戏经验的他，在荣耀新开的第十区重新投入了游戏，带着对往昔的回忆，和一把未完成的自制武器，开始了重返巅峰之路。\\n\\n\"";
        audioSearchItem.AudioId = 9258610704472201l;
        audioSearchItem.BookName = "盛唐永宁";
        audioSearchItem.AuthorName = "远舟";
        audioSearchItem.Description = "走过初唐，如果可以，她宁愿自己只是一个逍遥过客谁料从最初的身不由己，到后来的心不由己有些人、有些事却早已注定放不下了于是，她便只能把那份情";
        audioSearchItem.AudioPlayCount = 200;
        audioSearchItem.SectionCount = 140;

        columnItem.authorHeadImg = "https://pic.example/face/100";
        columnItem.authorName = "观潮人";
        columnItem.authorId = 221069834;
        columnItem.title =  "始于偶然，盛于命运——SCP基金会宇宙简史（一）";
        columnItem.shortDes = "在上一篇栏文中我已经简单介绍了一下克苏鲁神话，作为经常与之一并提起的SCP基金会，则又是另外一系列完";
        // Long literal with an L suffix, as the value needs more than 32 bits.
        columnItem.updateTime = 1517238054000L;
        columnItem.Pos = 2;
        columnItem.cover = "http://cover.example/cover.jpg";
        columnItem.specialType = 2;
        columnItem.likeCount = 85;
        columnItem.columnId = 2575L;
        columnItem.commentCount = 23;
    }

    /**
     * Each field type must match the view type of the matching id in the layout, because onCreate
     * casts the findViewById result and a mismatch throws ClassCastException.
     */
    RelativeLayout bookItem1Layout;
    LinearLayout bookItem2Layout;
    RelativeLayout bookItem3Layout;
    RelativeLayout bookItem4Layout;
    RelativeLayout bookItem5Layout;
    LinearLayout bookItem6Layout;
    RelativeLayout bookItem7Layout;
    LinearLayout bookItem8Layout;
    LinearLayout bookItem9Layout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The base class must finish its own onCreate before the toolbar is enabled and the
        // content view is set.
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);

        // The layout has to be inflated first, because the findViewById calls below return null
        // before it is set.
        setContentView(R.layout.activity_component_list_large);
        setTitle("大书封");
        trackEvent("LargeBookCover", false);

        bookItem1Layout = (RelativeLayout) findViewById(R.id.bookItem1);
        bookItem2Layout = (LinearLayout) findViewById(R.id.bookItem2);
        bookItem3Layout = (RelativeLayout) findViewById(R.id.bookItem3);
        bookItem4Layout = (RelativeLayout) findViewById(R.id.bookItem4);
        bookItem5Layout = (RelativeLayout) findViewById(R.id.bookItem5);
        bookItem6Layout = (LinearLayout) findViewById(R.id.bookItem6);
        bookItem7Layout = (RelativeLayout) findViewById(R.id.bookItem7);
        bookItem8Layout = (LinearLayout) findViewById(R.id.bookItem8);
        bookItem9Layout = (LinearLayout) findViewById(R.id.bookItem9);

        // Only containers 3, 6, 7, 8 and 9 get a holder; each holder wraps its container view and
        // is fed one of the static sample items.
        new BookStoreViewHolder(this, bookItem3Layout).bindData(bookItemSecond);
        // Written with its full package name because a different class with the same simple name
        // is already imported; this one takes the view first and the activity second.
        new com.jaltelio.QDReader.ui.viewholder.specialcolumn.BookStoreViewHolder(bookItem6Layout, this).setBookItem(bookItemFirst);
        new AudioBookViewHolder(this, bookItem7Layout).bind(audioItem, 1, false);
        // The keyword is set before the item is bound, so it is in place when the binding call
        // runs.
        SearchBookHolder audioHolder = new SearchBookHolder(bookItem8Layout);
        audioHolder.setKeyword("盛唐");
        audioHolder.bindSearchItem(audioSearchItem);
        new SpecialColumnItemHolder(bookItem9Layout, 0).setItem(columnItem, 0);

        // Called last, with an empty map, after every row has been bound.
        withParams(this, new HashMap<>());
    }
}

/*
 * Shows a fixed set of sample books and book lists in the middle-size cover styles by binding
 * hard-coded entities to the real view holders. The static initializer builds every sample entity
 * once, when the class is first used. onCreate then inflates the layout, looks up one container
 * per sample and hands each container with its entity to a holder. Four shelf rows go through
 * BookViewHolder2 with the same setter sequence ending in bindItem. They are followed by a store
 * item, a recommended book list and a search-result book list.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfActivityItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.QDRecomBookListItem;
import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BookViewHolder2;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookItemHolder;
import com.jaltelio.QDReader.ui.viewholder.searchresult.SearchBookListHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 中书封
 */

public class QDComponentListMiddleActivity extends BaseActivity {

    LinearLayout sanjiangItemLayout;
    LinearLayout bookItemLayout1;
    LinearLayout bookItemLayout2;
    LinearLayout bookItemLayout3;
    LinearLayout bookItemLayout4;
    LinearLayout bookListLayout;
    RelativeLayout relativeBookListLayout;

    /**
     * The sample entities are static, so every instance of this activity binds the same objects,
     * and any change a holder makes to them is still there the next time the screen opens.
     */
    static BookShelfItem qdShelfItem;
    static BookShelfItem audioShelfItem;
    static BookShelfItem freeShelfItem;
    static BookShelfItem comicShelfItem;
    static BookStoreItem storeItem;
    /**
     * recomBookList and searchItem are created here, while the shelf and store items are created
     * in the static block below; all of them get their values in that block, which runs once
     * before first use.
     */
    static QDRecomBookListItem recomBookList = new QDRecomBookListItem();
    static SearchItem searchItem = new SearchItem();

    /**
     * One map instance is passed to all four shelf holders through setBookFlags; it starts empty
     * and nothing in this class adds entries to it.
     */
    public Map<String, String> statParams = new HashMap<String, String>();

    static {
        // Each shelf sample sets only the BookItem fields it needs and wraps the item in a
        // BookShelfItem; fields left unset keep their Java defaults of 0 or null.
        BookItem audioItem = new BookItem();
        audioItem.QDBookId = 3592561604693501L;
        audioItem.BookName = "武动乾坤";
        audioItem.Author = "蜡笔小勇";
        audioItem.Type = "audio";
        audioItem.LastChapterName = "第80集 遇袭";
        audioItem.BookStatus = "连载";
        audioShelfItem = new BookShelfItem(audioItem);

        BookItem qdItem = new BookItem();
        qdItem.QDBookId = 1004608738;
        qdItem.BookName = "圣墟";
        qdItem.Author = "辰东";
        qdItem.Type = "qd";
        qdItem.UnReadChapter = 900;
        qdItem.LastChapterName = "第八百九十四章 大渊升仙";
        qdItem.IsTop = 1;
        // LastChapterTimeStr below is a fixed label and is not computed from these millisecond
        // timestamps, so changing one does not change the other.
        qdItem.LastReadTime = 1516785545260L;
        qdItem.LastChapterTime = 1517133820000L;
        qdItem.LastChapterTimeStr = "2小时前";

        qdShelfItem = new BookShelfItem(qdItem);
        // Only the qd sample gets a shelf activity item, with a short title, so it is the only row
        // with one attached.
        BookShelfActivityItem activity = new BookShelfActivityItem();
        activity.setTitle("标签");
        qdShelfItem.setActivityItem(activity);

        BookItem freeItem = new BookItem();
        freeItem.QDBookId = 3130996;
        freeItem.BookName = "宁小闲御神录";
        freeItem.Author = "风行水云间";
        freeItem.Type = "qd";
        freeItem.UnReadChapter = 2844;
        freeItem.LastChapterName = "完结篇 最终之战（35）";
        freeShelfItem = new BookShelfItem(freeItem);
        // The free flag is set on the BookShelfItem wrapper, not on the BookItem, and this is the
        // only shelf sample that sets it.
        freeShelfItem.setIsFreeBook(true);

        BookItem comicItem = new BookItem();
        comicItem.QDBookId = 7788417704580502L;
        comicItem.BookName = "狐妖小红娘";
        comicItem.Author = "小新";
        comicItem.Type = "comic";
        comicItem.UnReadChapter = 900;
        comicItem.LastChapterName = "第370话 总247·弄个明白";
        comicItem.LastReadTime = 1516785545260L;
        comicItem.LastChapterTime = 1517133820000L;
        comicItem.LastChapterTimeStr = "2小时前";
        comicShelfItem = new BookShelfItem(comicItem);

        storeItem = new BookStoreItem();
        storeItem.BookId = 1010810478;
        storeItem.BookName = "我的钢铁战衣";
        storeItem.Description = "在一个个科幻电影的世界中穿梭，同时也悄悄地改变着现实世界。一具漆黑的机甲缓缓地在平台上降落。“老板，发布会马上就要开始了。”。当钢铁侠的教父、做美队的上级指挥官，很有趣的无限穿梭作品，耳熟能详的科幻电影世界，值得一看。";
        storeItem.AuthorName = "钢铁战衣";
        storeItem.CategoryName = "科幻";
        storeItem.BookStatus = "连载";
        storeItem.WordsCount = 193194;

        recomBookList.setBookCellName("剧情流好书[权谋史诗《亡灵的后裔》]");
        recomBookList.setBookCellDesc("青山不仅会写书单，还会写专栏哦！给我你爱的书吧，很可能会和下一个专栏一起推送哦");
        recomBookList.setAuthorHeadUrl("https://images.example/avatar/1/100");
        recomBookList.setAuthorName("青山散客");
        // Each Books entry sets only mBookId; the entries are added in order and passed with
        // setBooks, giving a book list of three ids.
        ArrayList<QDRecomBookListItem.Books> slist = new ArrayList<QDRecomBookListItem.Books>();
        QDRecomBookListItem.Books book = new QDRecomBookListItem.Books();
        book.mBookId = 1004978938L;
        QDRecomBookListItem.Books book2 = new QDRecomBookListItem.Books();
        book2.mBookId = 1011038203L;
        QDRecomBookListItem.Books book3 = new QDRecomBookListItem.Books();
        book3.mBookId = 1003276888L;

        slist.add(book);
        slist.add(book2);
        slist.add(book3);
        recomBookList.setBooks(slist);

        searchItem.BookListId = 292550;
        searchItem.BookListAuthorName = "林间听雨";
        searchItem.BookListName = "斗破苍穹，谁与争锋";
        // Three cover ids are set for the search-result book list, kept in the order added.
        List<Long> bookIds = new ArrayList<Long>();
        bookIds.add(3347395L);
        bookIds.add(2019L);
        bookIds.add(1436015L);
        searchItem.BookListCoverIds = bookIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_list_middle);
        setTitle("中书封");
        setSubTitle("MiddleBookCover");

        // Each cast must match the view type the layout declares for that id, or it throws
        // ClassCastException here.
        bookItemLayout1 = (LinearLayout) findViewById(R.id.bookItem1);
        bookItemLayout2 = (LinearLayout) findViewById(R.id.bookItem2);
        bookItemLayout3 = (LinearLayout) findViewById(R.id.bookItem3);
        bookItemLayout4 = (LinearLayout) findViewById(R.id.bookItem4);
        sanjiangItemLayout = (LinearLayout) findViewById(R.id.sanjiangItem);
        bookListLayout = (LinearLayout) findViewById(R.id.bookListView);
        relativeBookListLayout = (RelativeLayout) findViewById(R.id.bookListView2);

        //听书
        BookViewHolder2 audioHolder = new BookViewHolder2(bookItemLayout1, 0);
        // Every shelf holder is configured through the same setters, and bindItem is called only
        // after the shelf item, position, edit mode, flags and context are all set. All four
        // holders pass position 0 although they are different rows.
        audioHolder.setBookShelfItem(audioShelfItem);
        audioHolder.setPosition(0);
        audioHolder.setEditMode(false);
        audioHolder.setBookFlags(statParams);
        audioHolder.setContext(this);
        audioHolder.bindItem();

        //起点书籍
        BookViewHolder2 bookHolder = new BookViewHolder2(bookItemLayout2, 0);
        bookHolder.setBookShelfItem(qdShelfItem);
        bookHolder.setPosition(0);
        bookHolder.setEditMode(false);
        bookHolder.setBookFlags(statParams);
        bookHolder.setContext(this);
        bookHolder.bindItem();

        //免费书
        BookViewHolder2 freeHolder = new BookViewHolder2(bookItemLayout3, 0);
        freeHolder.setBookShelfItem(freeShelfItem);
        freeHolder.setPosition(0);
        freeHolder.setEditMode(false);
        freeHolder.setBookFlags(statParams);
        freeHolder.setContext(this);
        freeHolder.bindItem();

        //编辑状态
        BookViewHolder2 comicHolder = new BookViewHolder2(bookItemLayout4, 0);
        comicHolder.setBookShelfItem(comicShelfItem);
        comicHolder.setPosition(0);
        // The comic row is the only one bound with edit mode on, to show the editing state.
        comicHolder.setEditMode(true);
        comicHolder.setBookFlags(statParams);
        comicHolder.setContext(this);
        comicHolder.bindItem();

        //三江
        BookItemHolder bookItemHolder = new BookItemHolder(this, sanjiangItemLayout);
        // Each of these holders takes its container at construction; the store sample is bound
        // with bindBook and the recommended list with bind(item, 0).
        bookItemHolder.bindBook(storeItem);

        //书单
        RecomBookListHolder bookListHolder = new RecomBookListHolder(bookListLayout, this);
        bookListHolder.bind(recomBookList, 0);

        //搜索结果书单
        SearchBookListHolder bookListHolder2 = new SearchBookListHolder(relativeBookListLayout);
        // The keyword and item are set before bind, which takes no arguments.
        bookListHolder2.setKeyword("斗破");
        bookListHolder2.setItem(searchItem);
        bookListHolder2.bind();

        // Called last, with a new empty parameter map, once every holder has been bound.
        withParams(this, new HashMap<String, Object>());
    }

}

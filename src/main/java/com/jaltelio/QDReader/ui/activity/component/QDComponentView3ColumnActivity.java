/*
 * Builds a demo screen that lays out sample book, audio book and bookshelf data in three-column
 * grids across six RecyclerViews. The static initializer fills fixed sample lists once, when the
 * class loads, and every instance of the activity reuses those same list objects. onCreate gives
 * each view its own three-span GridLayoutManager and an adapter fed from one of the lists. For the
 * bookshelf row, the nested adapter works out a span count from the screen width. The activity
 * turns that span count into a cell width and hands it back to the adapter before attaching it,
 * and each bind pushes that width, the item, its position and a shared tag map into a
 * BookViewHolder.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookStoreGridAdapter;
import com.jaltelio.QDReader.ui.adapter.FreeReadAdapter2;
import com.jaltelio.QDReader.ui.adapter.AudioBookAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.viewholder.bookshelf.BookViewHolder;
import com.jaltelio.QDReader.util.BookDeleteUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QDComponentView3ColumnActivity extends BaseActivity
{
    /**
     * Each view is looked up in onCreate and is null until then.
     */
    private RecyclerView rvOnlyText;
    private RecyclerView rvText2Lines;
    private RecyclerView rvAuthor;
    private RecyclerView rvRecommend;
    private RecyclerView rvBigCover; /* 大封面 */
    private RecyclerView rvBookShelf; /* 书架布局 */

    /**
     * These lists are static, so every instance of the activity hands the same list objects to its
     * adapters, and each list is filled only once per class load.
     */
    static ArrayList<AudioBookItem> audioBookList1 = new ArrayList<>();
    static ArrayList<BookStoreItem> bookStoreList1 = new ArrayList<>();
    static ArrayList<AudioBookItem> audioBookList2 = new ArrayList<>();
    static ArrayList<BookStoreItem> bookStoreList2 = new ArrayList<>();
    static ArrayList<BookStoreItem> bookStoreList3 = new ArrayList<>();
    static ArrayList<BookShelfItem> bookShelfItems = new ArrayList<>();

    static {
        // Sample audio entries for the first row, which holds three of them.
        AudioBookItem item1 = new AudioBookItem();
        item1.Adid = 3591643504314601L;
        item1.AudioName = "全职高手";
        item1.AllAudioChapters = 1397;
        item1.AnchorName = "刺儿";
        item1.ClickCounts = 223;

        AudioBookItem item2 = new AudioBookItem();
        item2.Adid = 9258636804473901L;
        item2.AudioName = "星际全能女王";
        item2.AllAudioChapters = 50;
        item2.AnchorName = "六耳猕猴";
        item2.ClickCounts = 23;

        AudioBookItem item3 = new AudioBookItem();
        item3.Adid = 9258714103526101L;
        item3.AudioName = "召唤千军";
        item3.AllAudioChapters = 30;
        item3.AnchorName = "广场舞大妈";
        item3.ClickCounts = 150;

        audioBookList1.add(item1); audioBookList1.add(item2); audioBookList1.add(item3);

        BookStoreItem item4 = new BookStoreItem(); item4.BookId = 1004183937L; item4.BookName = "法医秦明系列"; item4.AuthorName = "秦明";
        BookStoreItem item5 = new BookStoreItem(); item5.BookId = 1003483486L; item5.BookName = "间谍课系列"; item5.AuthorName = "弗.福赛斯";
        BookStoreItem item6 = new BookStoreItem(); item6.BookId = 1000646087L; item6.BookName = "盛夏晚晴天"; item6.AuthorName = "柳晨枫";

        bookStoreList1.add(item4); bookStoreList1.add(item5); bookStoreList1.add(item6);

        // item7 to item9 repeat the field values of item1 to item3 as separate objects, so
        // audioBookList2 shares no instances with audioBookList1.
        AudioBookItem item7 = new AudioBookItem();
        item7.Adid = 3591643504314601L;
        item7.AudioName = "全职高手";
        item7.AllAudioChapters = 1397;
        item7.AnchorName = "刺儿";
        item7.ClickCounts = 223;

        AudioBookItem item8 = new AudioBookItem();
        item8.Adid = 9258636804473901L;
        item8.AudioName = "星际全能女王";
        item8.AllAudioChapters = 50;
        item8.AnchorName = "六耳猕猴";
        item8.ClickCounts = 23;

        AudioBookItem item9 = new AudioBookItem();
        item9.Adid = 9258714103526101L;
        item9.AudioName = "召唤千军";
        item9.AllAudioChapters = 30;
        item9.AnchorName = "广场舞大妈";
        item9.ClickCounts = 150;

        AudioBookItem item10 = new AudioBookItem();
        item10.Adid = 8159970304288701L;
        item10.AudioName = "斗破苍穹";
        item10.AllAudioChapters = 135;
        item10.AnchorName = "领先声创";
        item10.ClickCounts = 1350;

        AudioBookItem item11 = new AudioBookItem();
        item11.Adid = 8178051203207101L;
        item11.AudioName = "一念永恒";
        item11.AllAudioChapters = 100;
        item11.AnchorName = "领先声创";
        item11.ClickCounts = 1550;

        AudioBookItem item12 = new AudioBookItem();
        item12.Adid = 9258699704476401L;
        item12.AudioName = "祸水";
        item12.AllAudioChapters = 31;
        item12.AnchorName = "太太子";
        item12.ClickCounts = 1560;

        audioBookList2.add(item7); audioBookList2.add(item8); audioBookList2.add(item9);
        audioBookList2.add(item10); audioBookList2.add(item11); audioBookList2.add(item12);

        // item16 to item18 are new objects carrying the same ids, names and authors as item4 to
        // item6.
        BookStoreItem item13 = new BookStoreItem(); item13.BookId = 1001540666L; item13.BookName = "道德经"; item13.AuthorName = "老聃";
        BookStoreItem item14 = new BookStoreItem(); item14.BookId = 1003766220L; item14.BookName = "雪中悍刀行（全20册）"; item14.AuthorName = "烽火戏诸侯";
        BookStoreItem item15 = new BookStoreItem(); item15.BookId = 1010988315L; item15.BookName = "官场现形记"; item15.AuthorName = "(清)李宝嘉";
        BookStoreItem item16 = new BookStoreItem(); item16.BookId = 1004183937L; item16.BookName = "法医秦明系列"; item16.AuthorName = "秦明";
        BookStoreItem item17 = new BookStoreItem(); item17.BookId = 1003483486L; item17.BookName = "间谍课系列"; item17.AuthorName = "弗.福赛斯";
        BookStoreItem item18 = new BookStoreItem(); item18.BookId = 1000646087L; item18.BookName = "盛夏晚晴天"; item18.AuthorName = "柳晨枫";

        bookStoreList2.add(item13); bookStoreList2.add(item14); bookStoreList2.add(item15);
        bookStoreList2.add(item16); bookStoreList2.add(item17); bookStoreList2.add(item18);

        // These entries set only an id and a name, with no author, and go to the big-cover row.
        BookStoreItem item19 = new BookStoreItem(); item19.BookId = 1010904726L; item19.BookName = "大妖猴";
        BookStoreItem item20 = new BookStoreItem(); item20.BookId = 1010544866L; item20.BookName = "六朝仙侠传";
        BookStoreItem item21 = new BookStoreItem(); item21.BookId = 1011080050L; item21.BookName = "无限之应聘者";
        BookStoreItem item22 = new BookStoreItem(); item22.BookId = 1010826002L; item22.BookName = "海贼之火龙咆哮";
        BookStoreItem item23 = new BookStoreItem(); item23.BookId = 1010804088L; item23.BookName = "二青";
        BookStoreItem item24 = new BookStoreItem(); item24.BookId = 1010837177L; item24.BookName = "系统请排队";

        bookStoreList3.add(item19); bookStoreList3.add(item20); bookStoreList3.add(item21);
        bookStoreList3.add(item22); bookStoreList3.add(item23); bookStoreList3.add(item24);

        // Each bookshelf entry is a BookItem wrapped in a BookShelfItem, and the holder later
        // reads it back through getBookItem().
        BookItem bookItem1 = new BookItem();
        bookItem1.QDBookId = 1004608738;
        bookItem1.BookName = "圣墟";
        bookItem1.Author = "辰东";
        bookItem1.Type = "qd";
        bookItem1.UnReadChapter = 900;
        bookItem1.LastChapterName = "第八百九十四章 大渊升仙";
        bookItem1.IsTop = 1;
        bookItem1.LastReadTime = 1516785545260l;
        bookItem1.LastChapterTime = 1517133820000L;
        bookItem1.LastChapterTimeStr = "2小时前";
        BookShelfItem bookShelfItem1 = new BookShelfItem(bookItem1);

        BookItem bookItem2 = new BookItem();
        bookItem2.QDBookId = 7788417704580502L;
        bookItem2.BookName = "狐妖小红娘";
        bookItem2.Author = "小新";
        bookItem2.Type = "comic";
        bookItem2.IsTop = 1;
        bookItem2.UnReadChapter = 900;
        bookItem2.LastChapterName = "第370话 总247·弄个明白";
        bookItem2.LastReadTime = 1516785545260l;
        bookItem2.LastChapterTime = 1517133820000L;
        bookItem2.LastChapterTimeStr = "2小时前";
        BookShelfItem bookShelfItem2 = new BookShelfItem(bookItem2);

        BookItem bookItem3 = new BookItem();
        bookItem3.QDBookId = 3130996L;
        bookItem3.BookName = "宁小闲御神录";
        bookItem3.Author = "风行水云间";
        bookItem3.Type = "qd";
        bookItem3.UnReadChapter = 2844;
        bookItem3.IsTop = 1;
        bookItem3.LastChapterName = "完结篇 最终之战（35）";
        BookShelfItem bookShelfItem3 = new BookShelfItem(bookItem3);

        // bookItem4 copies bookItem3 field for field, including QDBookId, so the shelf shows two
        // entries with the same id. Neither of them has its read or chapter times set here.
        BookItem bookItem4 = new BookItem();
        bookItem4.QDBookId = 3130996L;
        bookItem4.BookName = "宁小闲御神录";
        bookItem4.Author = "风行水云间";
        bookItem4.Type = "qd";
        bookItem4.UnReadChapter = 2844;
        bookItem4.LastChapterName = "完结篇 最终之战（35）";
        BookShelfItem bookShelfItem4 = new BookShelfItem(bookItem4);

        bookShelfItems.add(bookShelfItem1); bookShelfItems.add(bookShelfItem2); bookShelfItems.add(bookShelfItem3); bookShelfItems.add(bookShelfItem4);

    }

    /**
     * Grid adapter over a list of BookShelfItem. spanCount is recomputed at construction and on
     * every setItems call. itemWidth starts at 0 and has to be set by the caller before the first
     * bind, because every bound cell takes that width.
     */
    static class BookShelfGridAdapter extends BaseRecyclerAdapter
    {
        /**
         * Only read through getSpanCount() so the activity can size cells; the RecyclerView's own
         * column count is set separately.
         */
        private int spanCount;
        private int itemWidth;
        protected ArrayList<BookShelfItem> bookShelfItems;

        public BookShelfGridAdapter(Context context)
        {
            super(context);
            // updateSpanCount reads the context field, which is available here because the base
            // constructor has already run.
            updateSpanCount();
        }

        public void setItems(ArrayList<BookShelfItem> items)
        {
            // Keeps the caller's list reference rather than copying it, so later changes to that
            // list show up on the next bind.
            bookShelfItems = items;
            updateSpanCount();
        }

        public int getSpanCount()
        {
            return spanCount;
        }

        public void updateSpanCount()
        {
            // The span count is the number of cells, each one dimension wide plus 8dp of margin on
            // both sides, that fit inside the screen after 12dp of side padding. Integer division
            // floors the result. For example, with a 1080px screen, dp2px(12)=36, dp2px(8)=24 and
            // the dimension at 279px, (1080-72)/(279+48)=1008/327 gives 3. If the screen is
            // narrower than a single cell, the result is 0.
            spanCount = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(12.0f) * 2) / (context.getResources().getDimensionPixelSize(R.dimen.length_93) + DensityUtil.dp2px(8.0f) * 2);
        }

        public void setItemWidth(int itemWidth)
        {
            this.itemWidth = itemWidth;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns null for every position, because binding reads bookShelfItems directly
            // instead.
            return null;
        }

        @Override
        protected int getContentItemCount()
        {
            // A null list counts as empty, so the adapter can be attached before setItems is
            // called.
            return bookShelfItems != null ? bookShelfItems.size() : 0;
        }

        @Override
        protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
        {
            View contentView;
            // attachToRoot is false because RecyclerView adds the view itself. Passing the parent
            // still lets the inflater build layout params that match it.
            contentView = inflater.inflate(R.layout.bookshelf_grid_online_book_item, parent, false);

            return new BookViewHolder(contentView);
        }

        @Override
        protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            if (holder == null)
                return;

            if (holder.itemView != null)
            {
                // Changes the view's existing layout params object in place, so the cell width
                // follows itemWidth.
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                if (lp == null)
                    lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.width = itemWidth;

            }

            // position is used as a direct index into bookShelfItems, so it must fall within 0 to
            // size-1 of that list.
            BookShelfItem item = bookShelfItems.get(position);
            if (item == null)
                return;

            // Only entries for a single book go through BookDeleteUtil, and they do so before the
            // holder receives the item.
            if(item.isSingleBook()) {
                BookDeleteUtil.checkBookItem(context, item.getBookItem());
            }

            ((BookViewHolder) holder).setBookShelfItem(item);
            ((BookViewHolder) holder).setPosition(position);
            ((BookViewHolder) holder).setContext(context);
            ((BookViewHolder) holder).setEditMode(false);
            ((BookViewHolder) holder).setBookFlags(tags);
            ((BookViewHolder) holder).setColumnWidth(itemWidth);
            ((BookViewHolder) holder).bindItem();
        }

        /**
         * Starts as an empty map. The same map instance is passed to every holder as its book
         * flags, so entries added before binding reach all cells.
         */
        public Map<String, String> tags = new HashMap<>();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view_3);
        setTitle("3列");
        setSubTitle("3 Column");

        rvOnlyText = (RecyclerView)findViewById(R.id.recycler_view1);
        rvText2Lines = (RecyclerView)findViewById(R.id.recycler_view2);
        rvAuthor = (RecyclerView)findViewById(R.id.recycler_view5);
        rvRecommend = (RecyclerView) findViewById(R.id.recycler_view6);
        rvBigCover = (RecyclerView) findViewById(R.id.recycler_view7);
        rvBookShelf = (RecyclerView) findViewById(R.id.recycler_view8);

        // Each RecyclerView gets its own manager, because a LayoutManager can be attached to only
        // one RecyclerView at a time.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager4 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager5 = new GridLayoutManager(this, 3);

        rvOnlyText.setLayoutManager(gridLayoutManager1);
        AudioBookAdapter audioBookAdapter1 = new AudioBookAdapter(this, false);
        audioBookAdapter1.setItems(audioBookList1);
        rvOnlyText.setAdapter(audioBookAdapter1);

        rvText2Lines.setLayoutManager(gridLayoutManager2);
        BookStoreGridAdapter bookStoreGridAdapter1 = new BookStoreGridAdapter(this);
        bookStoreGridAdapter1.setItems(bookStoreList1);
        rvText2Lines.setAdapter(bookStoreGridAdapter1);

        rvAuthor.setLayoutManager(gridLayoutManager3);
        AudioBookAdapter audioBookAdapter2 = new AudioBookAdapter(this, false);
        audioBookAdapter2.setItems(audioBookList2);
        rvAuthor.setAdapter(audioBookAdapter2);

        rvRecommend.setLayoutManager(gridLayoutManager4);
        BookStoreGridAdapter bookStoreGridAdapter2 = new BookStoreGridAdapter(this);
        bookStoreGridAdapter2.setItems(bookStoreList2);
        rvRecommend.setAdapter(bookStoreGridAdapter2);

        rvBigCover.setLayoutManager(gridLayoutManager5);
        FreeReadAdapter2 freeReadAdapter2 = new FreeReadAdapter2(this, 3);
        freeReadAdapter2.setBookList(bookStoreList3);
        rvBigCover.setAdapter(freeReadAdapter2);

        // The adapter computes its span count in its constructor, so getSpanCount() is already
        // valid on the next line.
        BookShelfGridAdapter bookShelfGridAdapter = new BookShelfGridAdapter(this);
        // The gap is the space left after spanCount cells of 93dp, split across spanCount+1 gaps
        // and then halved. For example, with a 1080px screen, dp2px(93)=279 and a span count of 3,
        // (1080-837)/4 gives 60, which halves to 30. The item width is then (1080-60)/3=340. A
        // span count of 0 would make these divisions throw ArithmeticException.
        int marginSize = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(93) * bookShelfGridAdapter.getSpanCount()) / (bookShelfGridAdapter.getSpanCount() + 1);
        marginSize = marginSize / 2;
        // The width is set before the adapter is attached, so the very first bind already uses it.
        bookShelfGridAdapter.setItemWidth((ScreenUtil.getScreenWidth() - marginSize * 2) / bookShelfGridAdapter.getSpanCount());
        bookShelfGridAdapter.setItems(bookShelfItems);
        // The grid always has 3 columns, whatever getSpanCount() returned.
        rvBookShelf.setLayoutManager(new GridLayoutManager(this, 3));
        rvBookShelf.setAdapter(bookShelfGridAdapter);

        // Called last, after every adapter is attached, with an empty parameter map.
        withParams(this, new HashMap<>());
    }
}

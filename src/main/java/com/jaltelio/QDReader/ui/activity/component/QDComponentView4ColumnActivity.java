/*
 * Builds a demo screen with three four-column grids: two rows of recommended books and one row of
 * free-read entries. All three lists are static sample data, built once when the class loads and
 * shared by every instance. onCreate finds the three RecyclerViews and gives each one its own
 * four-span GridLayoutManager. It then hands each list to its adapter before attaching that
 * adapter.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.component.entity.BookRecommendItem;
import com.jaltelio.QDReader.component.entity.BookStoreFreeReadItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.FreeReadAdapter;
import com.jaltelio.QDReader.ui.adapter.RecommendAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDComponentView4ColumnActivity extends BaseActivity
{
    private RecyclerView rvRecommend1;
    private RecyclerView rvRecommend2;
    private RecyclerView rvAdvertisement;

    /**
     * Static, so every launch of the activity reuses the same list objects.
     */
    static List<BookRecommendItem> recommendList1 = new ArrayList<>();
    static List<BookRecommendItem> recommendList2 = new ArrayList<>();
    static ArrayList<BookStoreFreeReadItem> freeReadList = new ArrayList<>();

    static {
        // Only the entries in recommendList1 get a read total. The entries in recommendList2 set
        // just an id and a name.
        BookRecommendItem item1 = new BookRecommendItem();
        item1.setBookId(1003578885L); item1.setBookName("超凡传"); item1.setBssReadTotal(19401651L);
        BookRecommendItem item2 = new BookRecommendItem();
        item2.setBookId(1009704712L); item2.setBookName("牧神记"); item2.setBssReadTotal(17333600L);
        BookRecommendItem item3 = new BookRecommendItem();
        item3.setBookId(1005986994L); item3.setBookName("我是至尊"); item3.setBssReadTotal(11951971L);
        BookRecommendItem item4 = new BookRecommendItem();
        item4.setBookId(1004834723L); item4.setBookName("通天仙路"); item4.setBssReadTotal(3019180L);

        recommendList1.add(item1); recommendList1.add(item2); recommendList1.add(item3); recommendList1.add(item4);

        BookRecommendItem item5 = new BookRecommendItem(); item5.setBookId(3621897L); item5.setBookName("真武世界");
        BookRecommendItem item6 = new BookRecommendItem(); item6.setBookId(1005236478L); item6.setBookName("道君");
        BookRecommendItem item7 = new BookRecommendItem(); item7.setBookId(1011063906L); item7.setBookName("洪荒青莲道");
        BookRecommendItem item8 = new BookRecommendItem(); item8.setBookId(1011039042L); item8.setBookName("主神逍遥");

        recommendList2.add(item5); recommendList2.add(item6); recommendList2.add(item7); recommendList2.add(item8);

        BookStoreItem item9 = new BookStoreItem(); item9.BookId = 1010904726L; item9.BookName = "大妖猴";
        // Each free-read entry wraps a BookStoreItem that carries the id and name. The first two
        // entries pass 1 as the first argument and the last two pass 0, while all four pass 1L as
        // the second.
        BookStoreFreeReadItem item5_1 = new BookStoreFreeReadItem(1, 1L, item9);
        BookStoreItem item10 = new BookStoreItem(); item10.BookId = 1010544866L; item10.BookName = "六朝仙侠传";
        BookStoreFreeReadItem item6_1 = new BookStoreFreeReadItem(1, 1L, item10);
        BookStoreItem item11 = new BookStoreItem(); item11.BookId = 1011080050L; item11.BookName = "无限之应聘者";
        BookStoreFreeReadItem item7_1 = new BookStoreFreeReadItem(0, 1L, item11);
        BookStoreItem item12 = new BookStoreItem(); item12.BookId = 1011062963L; item12.BookName = "人道魔尊";
        BookStoreFreeReadItem item8_1 = new BookStoreFreeReadItem(0, 1L, item12);

        freeReadList.add(item5_1); freeReadList.add(item6_1); freeReadList.add(item7_1); freeReadList.add(item8_1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view_4);
        setTitle("4列");
        setSubTitle("4 Column");

        rvRecommend1 = (RecyclerView)findViewById(R.id.recycler_view1);
        rvRecommend2= (RecyclerView)findViewById(R.id.recycler_view2);

        rvAdvertisement = (RecyclerView)findViewById(R.id.recycler_view3);

        // There are three separate managers, because a LayoutManager cannot be shared between
        // RecyclerViews.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 4);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 4);
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(this, 4);

        // Both recommendation adapters are built with the same arguments, and only the list given
        // to each one differs.
        RecommendAdapter adapter1 = new RecommendAdapter(this, "", 0L);
        RecommendAdapter adapter2 = new RecommendAdapter(this, "", 0L);

        rvRecommend1.setLayoutManager(gridLayoutManager1);
        adapter1.setItems(recommendList1);
        rvRecommend1.setAdapter(adapter1);

        rvRecommend2.setLayoutManager(gridLayoutManager2);
        adapter2.setItems(recommendList2);
        rvRecommend2.setAdapter(adapter2);

        rvAdvertisement.setLayoutManager(gridLayoutManager3);
        // The free-read adapter gets null as its second constructor argument and 0 alongside the
        // list in setItems.
        FreeReadAdapter adapter3 = new FreeReadAdapter(this, null);
        adapter3.setItems(freeReadList, 0);
        rvAdvertisement.setAdapter(adapter3);

        // Runs after all three adapters are attached, with an empty parameter map.
        withParams(this, new HashMap<>());
    }
}

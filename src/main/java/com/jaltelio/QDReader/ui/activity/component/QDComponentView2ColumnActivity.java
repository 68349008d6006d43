/*
 * Builds a demonstration screen of two-column store layouts, filled entirely from static sample
 * lists. The static initializer fills six lists once, when the class loads. onCreate then inflates
 * the layout, looks up its views and binds each list to its own adapter: banner ads, square ads
 * and comics go into RecyclerView grids, while books and categories go into nested grid views. The
 * two discovery entries are handled by loadDiscoveryItem, which builds an image into the left or
 * right container and sets the matching caption. Because the lists are static, every instance of
 * this activity binds the same item objects.
 */
package com.jaltelio.QDReader.ui.activity.component;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookCategoryItem;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.entity.DiscoveryChildItem;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.gridview.QDNestedGridView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookCategoryGridAdapter;
import com.jaltelio.QDReader.ui.adapter.BookStoreAdAdapter;
import com.jaltelio.QDReader.ui.adapter.ComicBookListAdapter2;
import com.jaltelio.QDReader.ui.adapter.RankGridAdapter;
import com.jaltelio.QDReader.ui.adapter.SquareAdAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.widget.RoundImageView;
import com.jaltelio.QDReader.ui.widget.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDComponentView2ColumnActivity extends BaseActivity
{
    /**
     * Shared by all instances and filled only by the static block; the order of the add calls
     * there is the order in which items are displayed.
     */
    static ArrayList<BookStoreAdItem> bookStoreAds = new ArrayList<BookStoreAdItem>();
    static List<QDADItem> qdAdItems = new ArrayList<>();
    static ArrayList<BookStoreItem> bookStoreItems = new ArrayList<BookStoreItem>();
    static List<BookCategoryItem> bookCategories = new ArrayList<BookCategoryItem>();
    static ArrayList<ComicBookItem> comicBooks = new ArrayList<ComicBookItem>();
    static ArrayList<DiscoveryChildItem> discoveryItems = new ArrayList<DiscoveryChildItem>();
    /**
     * Bound in onCreate, each to its own layout manager and adapter.
     */
    private RecyclerView adRecyclerView;
    private RecyclerView adListRecyclerView;
    private RecyclerView comicRecyclerView;
    private QDNestedGridView bookGridView;
    private QDNestedGridView categoryGridView;
    /**
     * These two slots receive the discovery entries: index 0 goes to the left container and index
     * 1 to the right, with a caption view for each.
     */
    private LinearLayout leftContainer;
    private TextView leftDescription;
    private LinearLayout rightContainer;
    private TextView rightDescription;

    static {
        // The static block runs once per class load and only appends to the lists. Its list sizes
        // drive the layout, for example the two banner ads give the banner grid two spans.
        BookStoreAdItem bookStoreAdItem1 = new BookStoreAdItem();
        bookStoreAdItem1.ActionText = "";
        bookStoreAdItem1.ImageUrl = "https://pic.example/common/349573/459ff6e69a56a05481920ef58cf34edb/0";
        bookStoreAdItem1.ActionUrl = "";
        bookStoreAds.add(bookStoreAdItem1);
        BookStoreAdItem bookStoreAdItem2 = new BookStoreAdItem();
        bookStoreAdItem2.ActionText = "";
        bookStoreAdItem2.ImageUrl = "https://pic.example/common/349573/40bea51d95dde4afb9f46f37ceee93dd/0";
        bookStoreAdItem2.ActionUrl = "";
        bookStoreAds.add(bookStoreAdItem2);

        // Only two discovery entries exist, and loadDiscoveryItem ignores any index above 1, so a
        // third entry added here would not appear.
        DiscoveryChildItem item1 = new DiscoveryChildItem();
        item1.IconUrl = "https://pic.example/common/349573/799d3b2722a0abaaee03e194a2785ac6/0";
        item1.ShowName = "测试替换接口数据";
        DiscoveryChildItem item2 = new DiscoveryChildItem();
        item2.IconUrl = "https://pic.example/common/349573/da420e4250b2098f99b33e4ca5cc980a/0";
        item2.ShowName = "天使降临，重启纪元";
        discoveryItems.add(item1);
        discoveryItems.add(item2);

        // Four square ads laid out by the two-column manager fill two rows of two cells.
        QDADItem adItem1 = new QDADItem();
        adItem1.ActionUrl = "QDReaderHant://acts.example/2017/5926601/";
        adItem1.ADImage = "https://pic.example/common/349573/9752c94a7119441db156bf90c849c636/0";
        adItem1.mOrder = 1;
        adItem1.Id = 74;
        QDADItem adItem2 = new QDADItem();
        adItem2.ActionUrl = "QDReaderHant://app/openRecomBookListActivityTop?query={\"sid\":0}";
        adItem2.ADImage = "https://pic.example/common/349573/3c4f50d44b28c4c3757da49acb999843/0";
        adItem2.mOrder = 2;
        adItem2.Id = 9;
        QDADItem adItem3 = new QDADItem();
        adItem3.ActionUrl = "QDReaderHant://RecomBookList/Detail?listId=365220";
        adItem3.ADImage = "https://pic.example/common/349573/00b5bbe79323e871ca6712ab05a196b5/0";
        adItem3.mOrder = 3;
        adItem3.Id = 83;
        QDADItem adItem4 = new QDADItem();
        adItem4.ActionUrl = "QDReaderHant://acts.example/2017/5926601/";
        adItem4.ADImage = "https://pic.example/common/349573/7ec89b6b0c340b4dcf71944105cc07cf/0";
        adItem4.mOrder = 4;
        adItem4.Id = 84;
        qdAdItems.add(adItem1);
        qdAdItems.add(adItem2);
        qdAdItems.add(adItem3);
        qdAdItems.add(adItem4);

        // Six entries fill three rows of the two-column book grid. The last three share one
        // BookId, so tapping any of them opens the same detail page.
        BookStoreItem storeItem1 = new BookStoreItem();
        storeItem1.BookId = 1010904726;
        storeItem1.BookName = "大妖猴";
        storeItem1.AuthorName = "示例作者一";
        BookStoreItem storeItem2 = new BookStoreItem();
        storeItem2.BookId = 1010544866;
        storeItem2.BookName = "六朝仙侠传";
        storeItem2.AuthorName = "示例作者二";
        BookStoreItem storeItem3 = new BookStoreItem();
        storeItem3.BookId = 1011080050;
        storeItem3.BookName = "无限之应聘者";
        storeItem3.AuthorName = "示例作者三";
        BookStoreItem storeItem4 = new BookStoreItem();
        storeItem4.BookId = 1010826002;
        storeItem4.BookName = "海贼之火龙咆哮";
        storeItem4.AuthorName = "示例作者四";
        BookStoreItem storeItem5 = new BookStoreItem();
        storeItem5.BookId = 1010826002;
        storeItem5.BookName = "海贼之火龙咆哮";
        storeItem5.AuthorName = "示例作者四";
        BookStoreItem storeItem6 = new BookStoreItem();
        storeItem6.BookId = 1010826002;
        storeItem6.BookName = "海贼之火龙咆哮";
        storeItem6.AuthorName = "示例作者四";
        bookStoreItems.add(storeItem1);
        bookStoreItems.add(storeItem2);
        bookStoreItems.add(storeItem3);
        bookStoreItems.add(storeItem4);
        bookStoreItems.add(storeItem5);
        bookStoreItems.add(storeItem6);

        // Each category carries its name, id, image, page id and total count. The adapter receives
        // these together with the text book type.
        BookCategoryItem categoryItem1 = new BookCategoryItem();
        categoryItem1.setCategoryName("玄幻");
        categoryItem1.setCategoryId(21);
        categoryItem1.setImageUrl("http://pic.example/qdbimg/349573/3347595/180");
        categoryItem1.setPageId(0);
        categoryItem1.setTotalCount(261750);
        BookCategoryItem categoryItem2 = new BookCategoryItem();
        categoryItem2.setCategoryName("奇幻");
        categoryItem2.setCategoryId(1);
        categoryItem2.setImageUrl("http://pic.example/qdbimg/349573/1003306811/180");
        categoryItem2.setPageId(0);
        categoryItem2.setTotalCount(60974);
        BookCategoryItem categoryItem3 = new BookCategoryItem();
        categoryItem3.setCategoryName("武侠");
        categoryItem3.setCategoryId(2);
        categoryItem3.setImageUrl("http://pic.example/qdbimg/349573/1001827159/180");
        categoryItem3.setPageId(0);
        categoryItem3.setTotalCount(26458);
        BookCategoryItem categoryItem4 = new BookCategoryItem();
        categoryItem4.setCategoryName("仙侠");
        categoryItem4.setCategoryId(22);
        categoryItem4.setImageUrl("http://img.example/upload/cover/2016-05-11/5732911ca4f4f.jpg");
        categoryItem4.setPageId(0);
        categoryItem4.setTotalCount(79203);
        bookCategories.add(categoryItem1);
        bookCategories.add(categoryItem2);
        bookCategories.add(categoryItem3);
        bookCategories.add(categoryItem4);

        // Four comics fill two rows of the comic grid.
        ComicBookItem comicBookItem1 = new ComicBookItem();
        comicBookItem1.CmId = 7879221403248102L;
        comicBookItem1.ComicName = "萌三国";
        comicBookItem1.SectionCount = 124;
        comicBookItem1.CoverUrl = "https://pic.example/common/349573/654978970b41f8ed9c8fcdb98880cf57/0";
        comicBookItem1.Intro = "三国幼稚园小盆友们的故事";
        comicBookItem1.Author = "示例工作室一";
        comicBookItem1.LastUpdateSectionUpdateTime = 1516974445000L;
        comicBookItem1.CategoryName = "搞笑";
        ComicBookItem comicBookItem2 = new ComicBookItem();
        comicBookItem2.CmId = 7788819304605802L;
        comicBookItem2.ComicName = "不死者";
        comicBookItem2.SectionCount = 239;
        comicBookItem2.CoverUrl = "https://pic.example/common/349573/655b55b9794bfded387a315bdd9b6d78/0";
        comicBookItem2.Intro = "不死之身，是祸是福";
        comicBookItem2.Author = "示例工作室二";
        comicBookItem2.LastUpdateSectionUpdateTime = 1516855183000L;
        comicBookItem2.CategoryName = "冒险";
        ComicBookItem comicBookItem3 = new ComicBookItem();
        comicBookItem3.CmId = 7861024804631302L;
        comicBookItem3.ComicName = "魁拔之狼烟吹雪";
        comicBookItem3.SectionCount = 51;
        comicBookItem3.CoverUrl = "https://pic.example/common/349573/706f79752baf0ccd3cf3c41ba11edf5a/0";
        comicBookItem3.Intro = "兽人要革命";
        comicBookItem3.Author = "示例工作室三";
        comicBookItem3.LastUpdateSectionUpdateTime = 1516889670000L;
        comicBookItem3.CategoryName = "热血";
        ComicBookItem comicBookItem4 = new ComicBookItem();
        comicBookItem4.CmId = 7860823003439902L;
        comicBookItem4.ComicName = "这个神兽有点萌之前传";
        comicBookItem4.SectionCount = 146;
        comicBookItem4.CoverUrl = "https://pic.example/common/349573/7f1356596fd23bdae127a8b3277e5c8d/0";
        comicBookItem4.Intro = "没被撑死的都不能叫吃货";
        comicBookItem4.Author = "示例工作室四";
        comicBookItem4.LastUpdateSectionUpdateTime = 1516952899000L;
        comicBookItem4.CategoryName = "搞笑";
        comicBooks.add(comicBookItem1);
        comicBooks.add(comicBookItem2);
        comicBooks.add(comicBookItem3);
        comicBooks.add(comicBookItem4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Toolbar, content view and titles are set first. The findViewById lookups below depend on
        // setContentView having run; before that they would return null.
        setToolbarEnabled(true);
        setContentView(R.layout.activity_component_view_2);
        setTitle("2列");
        setSubTitle("2 Column");

        adRecyclerView = (RecyclerView) findViewById(R.id.recycler_view1);
        adListRecyclerView = (RecyclerView) findViewById(R.id.recycler_view3);
        comicRecyclerView = (RecyclerView) findViewById(R.id.recycler_view6);

        bookGridView = (QDNestedGridView) findViewById(R.id.gridView1);
        categoryGridView = (QDNestedGridView) findViewById(R.id.gridView2);

        leftContainer = (LinearLayout) findViewById(R.id.container_left_layout);
        leftDescription = (TextView) findViewById(R.id.description_left_tv);
        rightContainer = (LinearLayout) findViewById(R.id.container_right_layout);
        rightDescription = (TextView) findViewById(R.id.description_right_tv);

        // This manager instance goes only to adListRecyclerView. A RecyclerView layout manager
        // cannot be attached to two views at once, so the comic grid builds its own manager with
        // the same column count.
        int columnCount = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnCount);

        // The span count equals the number of banner ads, so every ad sits in a single row: two
        // ads give two equal spans. The list must not be empty, because GridLayoutManager rejects
        // a span count below 1.
        adRecyclerView.setLayoutManager(new GridLayoutManager(this, bookStoreAds.size()));
        // Spacing between banner cells is the pixel offset of the length_16 dimension resource.
        adRecyclerView.addItemDecoration(new SpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.length_16)));
        BookStoreAdAdapter adAdapter = new BookStoreAdAdapter(this, true);
        adAdapter.setAds(bookStoreAds);
        adRecyclerView.setAdapter(adAdapter);

        // The list index decides the slot: item 0 fills the left container and item 1 fills the
        // right.
        for(int i = 0; i < discoveryItems.size(); i++)
        {
            loadDiscoveryItem(i, discoveryItems.get(i));
        }

        adListRecyclerView.setLayoutManager(gridLayoutManager);
        SquareAdAdapter adListAdapter = new SquareAdAdapter(this);
        adListAdapter.setAds(qdAdItems);
        adListRecyclerView.setAdapter(adListAdapter);

        RankGridAdapter bookGridAdapter = new RankGridAdapter(this, bookStoreItems);
        bookGridView.setAdapter(bookGridAdapter);
        // The click position indexes bookStoreItems directly. This is correct only while
        // RankGridAdapter shows that same list in the same order, one cell per item.
        bookGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped store item is wrapped as a ShowBookDetailItem and handed to
                // QDBookDetailActivity.start, with this activity as the starting context.
                BookStoreItem bookStoreItem = bookStoreItems.get(position);
                ShowBookDetailItem item = new ShowBookDetailItem(bookStoreItem);
                QDBookDetailActivity.start(QDComponentView2ColumnActivity.this, item);
            }
        });

        // No click listener is set on the category grid.
        BookCategoryGridAdapter categoryGridAdapter = new BookCategoryGridAdapter(this, bookCategories, QDBookType.TEXT.getValue());
        categoryGridView.setAdapter(categoryGridAdapter);

        // The comic grid gets a fresh two-column manager rather than the shared gridLayoutManager,
        // which is already attached to the square-ad list.
        comicRecyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        ComicBookListAdapter2 comicAdapter = new ComicBookListAdapter2(this, comicBooks, 2, 2, 2L);
        comicRecyclerView.setAdapter(comicAdapter);

        withParams(this, new HashMap());
    }

    // Fills the left (index 0) or right (index 1) discovery slot with an image and its name
    private void loadDiscoveryItem(int index, DiscoveryChildItem item)
    {
        // Indexes above 1 and null items return without touching any view, so only two slots can
        // be filled.
        if(index > 1 || item == null)
        {
            return;
        }

        // Chooses the target container from the index; the caption view is chosen the same way
        // further down.
        LinearLayout container = index == 0 ? leftContainer : rightContainer;
        // Each image is half of what remains after three 16dp gaps: left edge, middle and right
        // edge. For example, with a 1080px screen and dp2px(16f) returning 48, the width is (1080
        // − 144) / 2 = 468px.
        int mRecommendItemWidth = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(16f) * 3) / 2;
        // Clearing the container first means a repeated call replaces the image instead of
        // stacking a second one beside it.
        container.removeAllViews();
        RoundImageView imageView = new RoundImageView(this);
        // The width is fixed at the computed value and the height wraps its content; FIT_CENTER
        // scales the loaded image to fit inside these bounds without cropping.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(mRecommendItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, layoutParams);
        // The container keeps the bound item as its tag.
        container.setTag(item);

        TextView description = index == 0 ? leftDescription : rightDescription;
        description.setText(item.ShowName);

        // The image is requested only after the view has been added to the container, so the
        // loaded picture lands in a view that is already laid out with the computed width.
        GlideLoaderUtil.loadWithPlaceholder(imageView, item.IconUrl, 0, 0, 2);
    }
}

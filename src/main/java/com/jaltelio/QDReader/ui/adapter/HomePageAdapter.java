/*
 * Fills a RecyclerView with profile sections of different kinds; each HomePageItem's item type
 * picks both the row's view holder and the bean it receives. setItems first removes several item
 * types from the caller's list and keeps the rest. getContentItemViewType reads the type back, and
 * onCreateContentItemViewHolder inflates or builds a view for it. onBindContentItemViewHolder then
 * casts the holder and gives it the matching bean and the item before calling bind. The type
 * numbers in the two switches must match, or the cast fails.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.app.QDFontTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.entity.homepage.AuthorInfoBean;
import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.author.QDUserStateView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.AuthorBooksViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.AuthorFansViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.AuthorInfoViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.AuthorInfoViewHolder2;
import com.jaltelio.QDReader.ui.viewholder.homepage.BookReviewViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.ChapterReviewViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.ColumnViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.DynamicListViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.LatestUpdateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.MicroBlogViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.NewBookNoticeViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.RecomBookListViewHolder;
import com.jaltelio.QDReader.ui.viewholder.homepage.YueLiViewHolder;

import java.util.Iterator;
import java.util.List;

public class HomePageAdapter extends BaseRecyclerAdapter {
    /**
     * Null until setItems is called; the count and type methods treat null as empty.
     */
    private List<HomePageItem> items;

    @Override
    public Object getItem(int position) {
        return getHomePageItem(position);
    }

    public HomePageAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        // An empty list and a null list both give zero rows.
        return items != null && items.size() != 0 ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Types not listed below, including 0 for out-of-range positions, get an empty placeholder
        // View, so this method never returns null.
        BaseViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case 1:
                view = inflater.inflate(R.layout.v7_homepage_author_info_layout, parent, false);
                // Types 1, 2, 5 and 7 also pass the adapter's context to their holders.
                viewHolder = new AuthorInfoViewHolder(view, context);
                break;
            case 2:
                view = inflater.inflate(R.layout.v7_homepage_author_fans_layout, parent, false);
                viewHolder = new AuthorFansViewHolder(view, context);
                break;
            case 3:
                // Types 3 and 5 share one layout, and types 4, 8, 9, 10 and 11 share another, so
                // only the holder class tells them apart.
                view = inflater.inflate(R.layout.v7_homepage_title_linearlayout, parent, false);
                viewHolder = new LatestUpdateViewHolder(view);
                break;
            case 4:
                view = inflater.inflate(R.layout.v7_homepage_title_more_recyclerview, parent, false);
                viewHolder = new AuthorBooksViewHolder(view);
                break;
            case 5:
                view = inflater.inflate(R.layout.v7_homepage_title_linearlayout, parent, false);
                viewHolder = new NewBookNoticeViewHolder(view, context);
                break;
            case 6:
                view = inflater.inflate(R.layout.v7_homepage_title_double_linearlayout, parent, false);
                // Types 6 and 8 both use RecomBookListViewHolder but differ in this flag, and at
                // bind time get getHasBookListBean and getMyBookListBean respectively.
                viewHolder = new RecomBookListViewHolder((LinearLayout) view, true);
                break;
            case 7:
                view = inflater.inflate(R.layout.v7_homepage_personal_info_layout, parent, false);
                viewHolder = new AuthorInfoViewHolder2(view, context);
                break;
            case 8:
                view = inflater.inflate(R.layout.v7_homepage_title_more_recyclerview, parent, false);
                viewHolder = new RecomBookListViewHolder((LinearLayout) view, false);
                break;
            case 9:
                view = inflater.inflate(R.layout.v7_homepage_title_more_recyclerview, parent, false);
                viewHolder = new ColumnViewHolder(view);
                break;
            case 10:
                view = inflater.inflate(R.layout.v7_homepage_title_more_recyclerview, parent, false);
                viewHolder = new ChapterReviewViewHolder(view);
                break;
            case 11:
                view = inflater.inflate(R.layout.v7_homepage_title_more_recyclerview, parent, false);
                viewHolder = new BookReviewViewHolder(view);
                break;
            case 12:
                // Built in code rather than inflated: it starts GONE, with a transparent
                // background and full parent width.
                QDUserStateView stateView = new QDUserStateView(context);
                stateView.setVisibility(View.GONE);
                stateView.setBackgroundResource(R.drawable.item_bg_transparent);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                stateView.setLayoutParams(params);
                viewHolder = new DynamicListViewHolder(stateView, false);
                break;
            case 13:
                view = inflater.inflate(R.layout.v7_homepage_personal_yueli_item, parent, false);
                viewHolder = new YueLiViewHolder(view);
                break;
            case 14:
                view = inflater.inflate(R.layout.v7_homepage_microblog_info_layout, parent, false);
                viewHolder = new MicroBlogViewHolder(view);
                break;
            case 15:
                // Type 15 is a centred text row built in code. The dimension is applied as raw
                // pixels, with 12dp top and 24dp bottom padding converted through DensityUtil.
                QDFontTextView authorNullView = new QDFontTextView(context);
                authorNullView.setText(context.getString(R.string.chengweichuangzuozhe));
                authorNullView.setTextColor(context.getResources().getColor(R.color.color_3b3f47));
                authorNullView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.qd_fontsize_12));
                authorNullView.setPadding(0, DensityUtil.dp2px(12.0F), 0, DensityUtil.dp2px(24.0F));
                authorNullView.setGravity(Gravity.CENTER);
                viewHolder = new BaseViewHolder(authorNullView);
                break;
            case 16:
                // Type 16 is a plain spacer in the background colour, at least 16dp tall, and it
                // has no bind case.
                View space = new View(context);
                space.setBackgroundResource(R.color.color_f2f5f8);
                space.setMinimumHeight(DensityUtil.dp2px(16.0F));
                viewHolder = new BaseViewHolder(space);
                break;
            default:
                viewHolder = new BaseViewHolder(new View(context));
                break;
        }

        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a null list or a stale position, so an out-of-range bind is skipped
        // instead of throwing from List.get.
        if (items == null || position <= -1 || position >= items.size()) {
            return;
        }
        HomePageItem item = getHomePageItem(position);
        // Each case casts holder to the class created for the same type. Types 15 and 16, and
        // unknown types, need no data and fall through to default.
        switch (getContentItemViewType(position)) {
            case 1:
                // Type 1 reads getAuthorInfoBean while type 7 reads getUserInfoBean, each into its
                // own holder class.
                AuthorInfoBean bean = item.getAuthorInfoBean();
                AuthorInfoViewHolder authorInfoViewHolder = ((AuthorInfoViewHolder) holder);
                authorInfoViewHolder.setData(bean);
                authorInfoViewHolder.setHomePageItem(item);
                authorInfoViewHolder.bind();
                break;
            case 2:
                AuthorFansViewHolder authorFansViewHolder = ((AuthorFansViewHolder) holder);
                authorFansViewHolder.setData(item.getAuthorTitleBean());
                authorFansViewHolder.setHomePageItem(item);
                authorFansViewHolder.bind();
                break;
            case 3:
                LatestUpdateViewHolder latestUpdateViewHolder = ((LatestUpdateViewHolder) holder);
                latestUpdateViewHolder.setData(item.getLatestChapterBean());
                latestUpdateViewHolder.setHomePageItem(item);
                latestUpdateViewHolder.bind();
                break;
            case 4:
                AuthorBooksViewHolder authorBooksViewHolder = ((AuthorBooksViewHolder) holder);
                authorBooksViewHolder.setModel(item.getAuthorBooksBean());
                authorBooksViewHolder.setHomePageItem(item);
                authorBooksViewHolder.bind();
                break;
            case 5:
                NewBookNoticeViewHolder newBookNoticeViewHolder = ((NewBookNoticeViewHolder) holder);
                newBookNoticeViewHolder.setData(item.getNewBookNoticeBeans());
                newBookNoticeViewHolder.setHomePageItem(item);
                newBookNoticeViewHolder.bind();
                break;
            case 6:
                RecomBookListViewHolder authorBookListViewHolder = ((RecomBookListViewHolder) holder);
                authorBookListViewHolder.setModel(item.getHasBookListBean());
                authorBookListViewHolder.setHomePageItem(item);
                authorBookListViewHolder.bind();
                break;
            case 7:
                AuthorInfoViewHolder2 authorInfoViewHolder2 = ((AuthorInfoViewHolder2) holder);
                authorInfoViewHolder2.setData(item.getUserInfoBean());
                authorInfoViewHolder2.setHomePageItem(item);
                authorInfoViewHolder2.bind();
                break;
            case 8:
                RecomBookListViewHolder personalBookListViewHolder = ((RecomBookListViewHolder) holder);
                personalBookListViewHolder.setModel(item.getMyBookListBean());
                personalBookListViewHolder.setHomePageItem(item);
                personalBookListViewHolder.bind();
                break;
            case 9:
                ColumnViewHolder columnViewHolder = ((ColumnViewHolder) holder);
                columnViewHolder.setModel(item.getColumnBean());
                columnViewHolder.setHomePageItem(item);
                columnViewHolder.bind();
                break;
            case 10:
                ChapterReviewViewHolder chapterReviewViewHolder = ((ChapterReviewViewHolder) holder);
                chapterReviewViewHolder.setModel(item.getChapterReviewBean());
                chapterReviewViewHolder.setHomePageItem(item);
                chapterReviewViewHolder.bind();
                break;
            case 11:
                BookReviewViewHolder bookReviewViewHolder = ((BookReviewViewHolder) holder);
                bookReviewViewHolder.setModel(item.getBookReviewBean());
                bookReviewViewHolder.setHomePageItem(item);
                bookReviewViewHolder.bind();
                break;
            case 12:
                DynamicListViewHolder dynamicListViewHolder = ((DynamicListViewHolder) holder);
                dynamicListViewHolder.setData(item.getDynamicBeans());
                // The dynamic list holder gets only its beans and is explicitly given no
                // HomePageItem.
                dynamicListViewHolder.setHomePageItem(null);
                dynamicListViewHolder.bind();
                break;
            case 13:
                YueLiViewHolder yueLiViewHolder = ((YueLiViewHolder) holder);
                // Here the item is set before the data, the reverse of the earlier cases.
                yueLiViewHolder.setHomePageItem(item);
                yueLiViewHolder.setData(item.getYueLiBean());
                yueLiViewHolder.bind();
                break;
            case 14:
                MicroBlogViewHolder microBlogViewHolder = ((MicroBlogViewHolder) holder);
                microBlogViewHolder.setHomePageItem(item);
                microBlogViewHolder.setData(item.getMicroBlogBean());
                microBlogViewHolder.bind();
                break;
            default:
                break;
        }
    }

    public HomePageItem getHomePageItem(int position) {
        // Unlike the bind path, this has no range check, so an index past the end throws from
        // List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    protected int getContentItemViewType(int position) {
        // A null list or a position outside the list maps to type 0, which creation turns into an
        // empty View.
        return items != null && position >= 0 && position < items.size() ? items.get(position).getItemType() : 0;
    }

    /**
     * The list must not be null because it is iterated at once. It is changed in place, so the
     * caller's own list loses the same entries, and the adapter then keeps that same reference.
     */
    public void setItems(List<HomePageItem> items) {
        // drop the item types that belong to the personal page
        Iterator<HomePageItem> it = items.iterator();
        // Iterator.remove avoids the ConcurrentModificationException that removing through the
        // list inside the loop would raise. For example, types [1, 7, 3, 16] leave [1, 3, 16].
        while (it.hasNext()) {
            HomePageItem item = it.next();
            int type = item.getItemType();
            // Types 7 to 15 are removed; types 1 to 6, 16 and any other value stay.
            switch (type) {
                case 10:
                case 11:
                case 12:
                case 14:
                case 15:
                case 7:
                case 9:
                case 8:
                case 13:
                    it.remove();
                    break;
            }
        }
        this.items = items;
    }
}

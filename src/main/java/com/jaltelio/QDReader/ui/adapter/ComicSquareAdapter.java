/*
 * Builds a mixed comic square page in a RecyclerView in which each ComicSquareItem states its own
 * view type. That type picks both the layout to inflate and the ComicBaseHolder subclass to
 * create. The ad view, span count and stat tag given at construction are passed into the holders
 * that need them. The coupon listener must be set before the coupon row's holder is created,
 * because it is passed in at creation. On bind, each holder receives its item, its position and a
 * span number derived from the view type, and then bindData is called.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.ComicSquareItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicBaseHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicCouponHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicGroupButtonHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicRecmdGridViewHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicRecmdGroupViewHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicSquareBannerHolder;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicUpdateLogViewHolder;

import java.util.List;

public class ComicSquareAdapter extends BaseRecyclerAdapter {

    /**
     * Passed into the banner holder and the update-log holder when they are created.
     */
    private View adView;
    private int spanCount;
    private String statTag;
    private List<ComicSquareItem> items;
    /**
     * Passed to the coupon row holder at creation, so later changes do not reach a holder that
     * already exists.
     */
    private View.OnClickListener couponClickListener;

    @Override
    public Object getItem(int position) {
        return getComicItem(position);
    }

    public ComicSquareAdapter(Activity context, View adView, int spanCount, String statTag) {
        super(context);
        this.adView = adView;
        this.spanCount = spanCount;
        this.statTag = statTag;
    }

    public void setItems(List<ComicSquareItem> items) {
        this.items = items;
    }

    /**
     * A missing list or an out-of-range position reports type 0, which creates the
     * ComicSquareBannerHolder row.
     */
    @Override
    protected int getContentItemViewType(int position) {
        return items != null && position >= 0 && position < items.size() ? items.get(position).getViewType() : 0;
    }

    @Override
    protected int getContentItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        ComicBaseHolder viewHolder = null;
        // Types 1 and 4 share ComicRecmdGroupViewHolder, and types 2, 3 and 6 share
        // ComicRecmdGridViewHolder, with type 6 getting 0 instead of spanCount.
        if (viewType == 0) {
            View view = inflater.inflate(R.layout.item_comic_square_ad, parent, false);
            viewHolder = new ComicSquareBannerHolder(context, view, adView, statTag);
        } else if (viewType == 101) {
            View view = inflater.inflate(R.layout.bookstore_dynamic_button, parent, false);
            viewHolder = new ComicGroupButtonHolder(view, statTag);
        } else if (viewType == 100) {
            View view = inflater.inflate(R.layout.item_comic_square_cooupon, parent, false);
            viewHolder = new ComicCouponHolder(view, couponClickListener, statTag);
        } else if (viewType == 1) {
            View view = inflater.inflate(R.layout.item_comic_square_grid, parent, false);
            viewHolder = new ComicRecmdGroupViewHolder(view, spanCount, statTag);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.item_comic_square_grid, parent, false);
            viewHolder = new ComicRecmdGridViewHolder(context, view, spanCount, statTag);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.item_comic_square_grid, parent, false);
            viewHolder = new ComicRecmdGridViewHolder(context, view, spanCount, statTag);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.item_comic_square_grid, parent, false);
            viewHolder = new ComicRecmdGroupViewHolder(view, spanCount, statTag);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.item_comic_square_updatelog, parent, false);
            viewHolder = new ComicUpdateLogViewHolder(context, view, adView, statTag);
        } else if (viewType == 6) {
            View view = inflater.inflate(R.layout.item_comic_square_grid, parent, false);
            viewHolder = new ComicRecmdGridViewHolder(context, view, 0, statTag);
        }
        return viewHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComicSquareItem comicItem = getComicItem(position);
        // Null items, and holders that are not ComicBaseHolder, are left unbound.
        if (null != comicItem && holder instanceof ComicBaseHolder) {
            ComicBaseHolder viewHolder = (ComicBaseHolder) holder;
            // Span number by view type: 1, 3, 4 and 5 give 3, type 2 gives 2, and 0, 6, 100, 101
            // or any other type keep 1. Example: an item of type 4 is bound with spanNum 3.
            int spanNum = 1;
            switch (comicItem.getViewType()) {
                case 1:
                case 3:
                case 4:
                case 5:
                    spanNum = 3;
                    break;
                case 2:
                    spanNum = 2;
                    break;
            }
            viewHolder.setData(comicItem, position, spanNum);
            viewHolder.bindData();
        }
    }

    public ComicSquareItem getComicItem(int position) {
        // Returns null only when no list is set; unlike getContentItemViewType, it does not guard
        // the position.
        return null == items ? null : items.get(position);
    }

    /**
     * Takes effect only if called before the coupon row's holder is created, since that holder
     * reads the listener in its constructor.
     */
    public void setCouponClickListener(View.OnClickListener couponClickListener) {
        this.couponClickListener = couponClickListener;
    }
}

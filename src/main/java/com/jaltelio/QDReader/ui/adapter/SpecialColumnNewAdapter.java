/*
 * Drives a special-column list that mixes section titles, column rows, author and topic strips,
 * empty states and a "more" entry, each chosen by the item's dataType. The list has an optional ad
 * banner header and a restyled load-more footer. mode, pageType and the ad list together decide
 * whether the header exists. The showFooter flag is shared by setNewItems, holder creation and
 * footer binding, so the holder types created most recently affect how the footer looks.
 * removeItem either updates rows in place for lists longer than ten or asks the owning
 * SpecialColumnListView to reload.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.SpecialColumnNewItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.LoadMoreViewHolder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnSquareActivity;
import com.jaltelio.QDReader.ui.contract.SpecialColumnContract.SpecialColumnPresenter;
import com.jaltelio.QDReader.ui.view.SpecialColumnListView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.EmptyStateViewHolder;
import com.jaltelio.QDReader.ui.viewholder.MoreEntryViewHolder;
import com.jaltelio.QDReader.ui.viewholder.TitleEmptyViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.AdBannerHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.AuthorsViewHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.SpecialColumnItemHolder;
import com.jaltelio.QDReader.ui.viewholder.specialcolumn.TopicsViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SpecialColumnNewAdapter extends BaseRecyclerAdapter {
    /**
     * mode 0 allows the banner header and picks empty-state variant 7, mode 2 enables the styled
     * footer link, and the value is also handed to each column item holder.
     */
    private int mode = 0;
    private List<SpecialColumnNewItem> newItems;
    /**
     * Recomputed in setAdItems; true only when the stored ad list is non-empty.
     */
    private boolean hasAdItems = false;
    ArrayList<QDADItem> adItems;
    /**
     * Handed to each column item holder as its collect listener at creation time, so only holders
     * created after setBannerListener receive it.
     */
    SpecialColumnPresenter listener;
    SpecialColumnListView listView;
    /**
     * Set true by setNewItems and by creating placeholder (103) or column-item holders, set false
     * by creating an empty-state (104) holder, and read in onBindFooterItemViewHolder.
     */
    boolean showFooter = false;
    /**
     * The banner header needs pageType 0 as well as mode 0 and ads.
     */
    int pageType;

    public SpecialColumnNewAdapter(Context context, SpecialColumnListView listView) {
        super(context);
        this.listView = listView;
    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNewItems(List<SpecialColumnNewItem> items) {
        this.newItems = items;
        notifyDataSetChanged();
        // notifyDataSetChanged only schedules a relayout, so the flag is already true when rows
        // are next created; creating a 104 holder during that pass turns it off again.
        showFooter = true;
    }

    @Override
    protected int getContentItemCount() {
        return newItems != null ? newItems.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getColumnItem(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View v;
        BaseViewHolder holder;
        // Known types are 104 empty state, 103 blank placeholder, 102 more entry, 105
        // favorites-empty layout, 100 and 101 section titles, 106 authors and 107 topics; anything
        // else, including the 0 returned for out-of-range positions, becomes a column item row.
        if(viewType == 104) {
            // Holders are recycled, so this runs only when a new 104 holder is created, not on
            // every bind.
            showFooter = false;
            v = inflater.inflate(R.layout.qd_common_list_empty_layout, parent, false);
            // Empty-state variant 7 in mode 0, variant 1 in any other mode.
            holder = new EmptyStateViewHolder(v, mode == 0 ? 7 : 1);
        } else if(viewType == 103) {
            showFooter = true;
            v = new View(context);
            holder = new BaseViewHolder(v);
        } else if(viewType == 102) {
            v = inflater.inflate(R.layout.qd_common_list_footer_btn_layout, parent, false);
            holder = new MoreEntryViewHolder(v, 2);
        }  else if(viewType == 105) {
            v = inflater.inflate(R.layout.view_special_column_fav_empty, parent, false);
            holder = new BaseViewHolder(v);
        } else if (viewType == 100 || viewType == 101) {
            v = inflater.inflate(R.layout.item_common_list_title, parent, false);
            String name = viewType == 100 ? context.getString(R.string.chuangjian_de_zhuanlan) : context.getString(R.string.shoucang_de_zhuanlan);
            // Types 100 and 101 differ only in the title string and the third constructor
            // argument: false for 100, true for 101.
            holder = new TitleEmptyViewHolder(v, name, viewType == 100 ? false : true);
        } else if(viewType == 106) {
            v = inflater.inflate(R.layout.item_special_column_sq_authers, parent, false);
            holder = new AuthorsViewHolder(v);
        } else if(viewType == 107) {
            v = inflater.inflate(R.layout.item_special_column_topic, parent, false);
            holder = new TopicsViewHolder(v);
        } else {
            showFooter = true;
            v = inflater.inflate(R.layout.item_special_column, parent, false);
            SpecialColumnItemHolder specialColumnItemHolder = new SpecialColumnItemHolder(v, mode);
            specialColumnItemHolder.setCollectListener(listener);
            specialColumnItemHolder.setAdapter(this);
            holder = specialColumnItemHolder;
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialColumnNewItem item = getColumnItem(position);
        if(holder instanceof AuthorsViewHolder) {
            // Col is written while binding, so the item carries the "columnauthor" tag once its
            // row has been shown; topics get "columntopic" the same way.
            item.Col = "columnauthor";
            AuthorsViewHolder authorsViewHolder = (AuthorsViewHolder) holder;
            authorsViewHolder.setAuthors(item.mDiaristData);
        } else if(holder instanceof TopicsViewHolder) {
            item.Col = "columntopic";
            TopicsViewHolder topicsViewHolder = (TopicsViewHolder) holder;
            topicsViewHolder.setTopics(item.mTopicItem);
        }
        else if (holder instanceof SpecialColumnItemHolder) {
            if (item != null) {
                // Pos records the item's content index on the item itself and is refreshed on each
                // bind, so it follows index shifts once rows are rebound.
                item.Pos = position;
                SpecialColumnItemHolder itemHolder = (SpecialColumnItemHolder) holder;
                itemHolder.setItem(item, position);
            }
        } else if(holder instanceof TitleEmptyViewHolder){
            // Only type-101 titles toggle the empty marker, taking the value from the item's
            // isShowFavDivide flag.
            if(item != null && item.dataType == 101){
                TitleEmptyViewHolder titleEmptyViewHolder = (TitleEmptyViewHolder) holder;
                titleEmptyViewHolder.setEmptyVisible(item.isShowFavDivide);
            }
        }
    }

    @Override
    protected int getHeaderItemCount() {
        // Returns 1 only when mode is 0, pageType is 0, ads exist, and the content is not a lone
        // empty-state item (size 1 with dataType 104); for example, under those settings the items
        // [104] give 0 and the items [100, 1] give 1.
        return (mode == 0 && hasAdItems && pageType == 0) ? (newItems != null && newItems.size() == 1 && newItems.get(0) != null && newItems.get(0).dataType == 104 ? 0 : 1) : 0;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null root, so the root's layout attributes are not applied.
        View v = inflater.inflate(R.layout.view_special_column_banner, null);
        AdBannerHolder bannerHolder = new AdBannerHolder(context, v);
        return bannerHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        AdBannerHolder bannerHolder = (AdBannerHolder) holder;
        // The banner gets whatever list setAdItems last stored and is refreshed on every header
        // bind.
        bannerHolder.setAdItems(adItems);
        bannerHolder.refresh();
    }

    public SpecialColumnNewItem getColumnItem(int position) {
        return newItems == null ? null : newItems.get(position);
    }

    public void setAdItems(ArrayList<QDADItem> adItems) {
        // A null argument keeps the previous ad list instead of clearing it; hasAdItems is then
        // recomputed from the kept list, so the header stays if that list was non-empty.
        if (adItems != null)
            this.adItems = adItems;
        if (this.adItems != null && this.adItems.size() > 0)
            hasAdItems = true;
        else hasAdItems = false;
        notifyDataSetChanged();
    }

    public void setBannerListener(SpecialColumnPresenter listener) {
        this.listener = listener;
    }

    @Override
    protected int getContentItemViewType(int position) {
        // An out-of-range position or an empty or null list maps to type 0, which
        // onCreateContentItemViewHolder turns into a column item row.
        return position >= 0 && position < getContentItemCount() && newItems != null && newItems.size() > 0 ? newItems.get(position).dataType : 0 ;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindFooterItemViewHolder(holder, position);
        if(holder instanceof LoadMoreViewHolder){
            LoadMoreViewHolder loadMoreHolder = (LoadMoreViewHolder) holder;
            // Requires newItems to be set, because size() is called on it directly; the styled
            // link appears only in mode 2 when there are at least two items.
            if(newItems.size() > 1 && mode == 2) {
                if(showFooter){
                    loadMoreHolder.getLoadingView().setVisibility(View.VISIBLE);
                    // loadMoreComplete is inherited adapter state and is passed through unchanged.
                    loadMoreHolder.getLoadingView().setLoadMoreComplete(loadMoreComplete);
                    TextView infoText = loadMoreHolder.getLoadingView().getInfoText();
                    // 18dp converted to pixels and applied as the bottom margin only.
                    int topAndBottom = DensityUtil.dp2px(18);
                    // The cast assumes the info text sits inside a LinearLayout; any other parent
                    // type throws ClassCastException.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) infoText.getLayoutParams();
                    params.setMargins(0, 0, 0, topAndBottom);
                    infoText.setLayoutParams(params);
                    infoText.setText(context.getString(R.string.zhuanlan_guangchang));
                    infoText.setGravity(Gravity.CENTER);
                    // The dimension is already in pixels, so the unit is COMPLEX_UNIT_PX to keep
                    // it from being scaled a second time.
                    infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.qd_fontsize_14));
                    infoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_youjiantou_lanse, 0);
                    infoText.setTextColor(context.getResources().getColor(R.color.color_5d78c9));
                    infoText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Requires context to be an Activity, because the square is started
                            // with startActivityForResult using request code 1029.
                            Intent intent = new Intent(context, SpecialColumnSquareActivity.class);
                            intent.putExtra("type", 0);
                            ((Activity) context).startActivityForResult(intent, 1029);
                        }
                    });
                } else {
                    // When showFooter is false, only the complete state is reset and the view's
                    // visibility is left as it was.
                    loadMoreHolder.getLoadingView().setLoadMoreComplete(false);
                }
            } else if(newItems.size() == 1 && newItems.get(0).dataType == 104){
                loadMoreHolder.getLoadingView().setLoadMoreComplete(false);
            }
        }
    }

    /**
     * pos is an index into newItems.
     */
    public void removeItem(int pos) {
        newItems.remove(pos);
        int size = newItems.size();
        // Counts after removal: removing from 12 items leaves 11, which updates in place, while
        // removing from 11 leaves 10, which goes to the reload branch.
        if(size > 10) {
            this.notifyItemRemoved(pos);
            // Runs when the removed row was the last one and the row now before it is a type-101
            // title; a type-105 item is then added at the end. For example, with size 11 after
            // removal, pos 11 and item 10 of type 101, the new item lands at index 11.
            if(pos - 1 >= 0 && size > 1 && newItems.get(pos - 1).dataType == 101 && pos == size) {
                SpecialColumnNewItem item = new SpecialColumnNewItem();
                item.dataType = 105;
                newItems.add(pos, item);
                this.notifyItemInserted(pos);
            }
            // Rebinds every content row so that each item's Pos and each holder's position match
            // the shifted indices.
            this.notifyItemRangeChanged(0, newItems.size());
        } else {
            // short lists are reloaded instead of updated in place
            listView.loadData(false, true);
        }
    }
}

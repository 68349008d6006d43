/*
 * Feeds a RecyclerView list of book honors in two sections through BaseRecyclerAdapter: special
 * items fill the header slots and common items fill the content slots. The bind hooks index each
 * list directly with the position they receive, so that position is taken as relative to its own
 * section. Special rows show icon, title, subtitle and date, and the visibility flag can collapse
 * all of them. Common rows show only title and date. Neither setter redraws on its own, so callers
 * change the lists or the flag and then call refresh.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookHonorItem;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookHonorListActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.util.List;

public class BookHonorAdapter extends BaseRecyclerAdapter {
    private List<BookHonorItem> specialItems;
    private List<BookHonorItem> commonItems;
    /**
     * When false, every special row is collapsed to GONE at bind time; common rows ignore this
     * flag.
     */
    private boolean mIsVisible = true;

    @Override
    public Object getItem(int pos) {
        // Resolves pos through getCommonItem, that is against the common list and not the special
        // one.
        return getCommonItem(pos);
    }

    public BookHonorAdapter(Context ctx, List<BookHonorItem> special, List<BookHonorItem> common) {
        super(ctx);
        // The cast requires the context to be a BookHonorListActivity; any other context throws
        // ClassCastException here.
        this.context = (BookHonorListActivity)ctx;
        this.specialItems = special;
        this.commonItems = common;
    }

    public void setCommonItems(List<BookHonorItem> list)
    {
        // Only replaces the reference; rows are not redrawn until refresh is called.
        this.commonItems = list;
    }

    @Override
    protected int getHeaderItemCount() {
        // One header slot per special item; a null list gives no header rows.
        return specialItems == null ? 0 : specialItems.size();
    }

    @Override
    protected int getContentItemCount() {
        return commonItems == null ? 0 : commonItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_bookhonor_special, parent, false);
        return new SpecialHonorViewHolder(itemView);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_bookhonor_common, parent, false);
        return new CommonHonorViewHolder(itemView);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        SpecialHonorViewHolder specialHolder = (SpecialHonorViewHolder) holder;
        // Skips binding when the list is null or pos is past its end, e.g. pos 3 with 3 items
        // gives 3 - 1 < 3, and the recycled views are left as they were.
        if (specialItems == null || specialItems.size() - 1 < pos) {
            return;
        }
        // A hidden row still occupies its header slot; only its layout is set to GONE.
        if (!mIsVisible) {
            specialHolder.specialLayout.setVisibility(View.GONE);
        } else {
            specialHolder.specialLayout.setVisibility(View.VISIBLE);
            BookHonorItem item = specialItems.get(pos);
            GlideLoaderUtil.load(specialHolder.iconView, item.IconUrl);
            specialHolder.titleView.setText(item.Title);
            specialHolder.subtitleView.setText(item.SubTitle);
            // Long.valueOf turns Time into a long for the formatter, which renders it as year,
            // month and day with Chinese unit characters.
            specialHolder.dateView.setText(FormatUtils.formatDateWithPattern(Long.valueOf(item.Time).longValue(), "yyyy年MM月dd日"));
            // The last special item shows the category divider instead of the bottom divider
            if (pos == specialItems.size() - 1)
            {
                specialHolder.bottomDivider.setVisibility(View.GONE);
                specialHolder.categoryDivider.setVisibility(View.VISIBLE);
            }else
            {
                // Both dividers are set in each branch because recycled holders may still carry
                // the other state.
                specialHolder.bottomDivider.setVisibility(View.VISIBLE);
                specialHolder.categoryDivider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int pos) {
        CommonHonorViewHolder commonHolder = (CommonHonorViewHolder) holder;
        // Same guard as for special rows: a null list or an out-of-range pos leaves the holder
        // unchanged.
        if (commonItems == null || commonItems.size() - 1 < pos) {
            return;
        }
        BookHonorItem item = commonItems.get(pos);
        commonHolder.titleView.setText(item.Title);
        commonHolder.dateView.setText(FormatUtils.formatDateWithPattern(Long.valueOf(item.Time).longValue(), "yyyy年MM月dd日"));
    }

    public BookHonorItem getCommonItem(int position) {
        // Unlike the bind hooks this has no bounds check, so an index outside the list throws
        // IndexOutOfBoundsException.
        return commonItems == null ? null : commonItems.get(position);
    }

    public void refresh()
    {
        notifyDataSetChanged();
    }

    public void setVisible(boolean isVisible)
    {
        // Applies only to rows bound after the change; call refresh to update rows already on
        // screen.
        mIsVisible = isVisible;
    }

    /**
     * Looks up the special row's views once at creation so that binding needs no findViewById
     * calls.
     */
    static class SpecialHonorViewHolder extends BaseViewHolder {
        public RelativeLayout specialLayout;
        public ImageView iconView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView dateView;
        public View bottomDivider;
        public View categoryDivider;

        public SpecialHonorViewHolder(View itemView) {
            super(itemView);
            this.specialLayout = (RelativeLayout) itemView.findViewById(R.id.book_honor_special_item_layout);
            this.iconView = (ImageView)itemView.findViewById(R.id.icon_qdimageview);
            this.titleView = (TextView) itemView.findViewById(R.id.title_textview);
            this.subtitleView = (TextView) itemView.findViewById(R.id.subtitle_textview);
            this.dateView = (TextView) itemView.findViewById(R.id.date_textview);
            this.bottomDivider = itemView.findViewById(R.id.bottom_divider_view);
            this.categoryDivider = itemView.findViewById(R.id.category_divider_view);
        }
    }

    static class CommonHonorViewHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView dateView;

        public CommonHonorViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView)itemView.findViewById(R.id.title_textview);
            this.dateView = (TextView) itemView.findViewById(R.id.date_textview);
        }
    }
}

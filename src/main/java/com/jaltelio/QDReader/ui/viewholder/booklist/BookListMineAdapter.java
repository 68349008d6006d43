/*
 * Feeds the user's own book lists to a RecyclerView and picks each row's layout from the item's
 * mType: 103 gives an empty-state row, 100 and 101 give BookListItemViewHolder rows. Each bound
 * holder receives its item, position, flags and click listener, plus this adapter as its callback.
 * Through that callback, holders look up neighbours with getTabItemOrNull and request removals
 * with removeItem. hasItems, set both from the data and from created holders, decides whether the
 * load-more footer's loading view is shown. A removal either drops the row in place or asks
 * MyBookListView to reload.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.LoadMoreViewHolder;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.RecomBookListContract;
import com.jaltelio.QDReader.ui.view.MyBookListView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.EmptyStateViewHolder;

import java.util.ArrayList;
import java.util.List;

public class BookListMineAdapter extends BaseRecyclerAdapter {

    /**
     * Backing list. setData stores the caller's list reference directly, so later changes to that
     * list show through here.
     */
    private List<QDRecomBookListMineTabItem> mineTabItems = new ArrayList<>();
    View.OnClickListener itemClickListener;
    RecomBookListContract.RecomBookListPresenter actionListener;

    private LayoutInflater inflater;
    /**
     * Whether real list rows exist; it controls the footer. Both setData and
     * onCreateContentItemViewHolder write it, so the last holder type created also changes it.
     */
    boolean hasItems = false;
    MyBookListView myBookListView;

    private boolean showTopDivider;
    private boolean showBottomDivider;

    @Override
    public Object getItem(int pos) {
        return getTabItem(pos);
    }

    public BookListMineAdapter(Context context, MyBookListView myBookListView) {
        super(context);
        this.myBookListView = myBookListView;
        inflater = LayoutInflater.from(context);
    }

    public void setActionListener(RecomBookListContract.RecomBookListPresenter listener) {
        actionListener = listener;
    }

    @Override
    protected int getContentItemCount() {
        return (null == mineTabItems) ? 0 : mineTabItems.size();
    }

    /**
     * Bounds-checked lookup that holders use for neighbouring rows. It returns null for pos -1,
     * for pos equal to size and for an empty list, where getTabItem would throw.
     */
    public QDRecomBookListMineTabItem getTabItemOrNull(int pos) {
        if (mineTabItems != null && mineTabItems.size() > 0 && pos < mineTabItems.size() && pos >= 0) {
            return this.mineTabItems.get(pos);
        }
        return null;
    }

    // 类型 100: 创建的书单, 101: 收藏的书单, 103: 空列表
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        BaseViewHolder holder = null;
        if (viewType == 103) {
            view = inflater.inflate(R.layout.qd_common_list_empty_layout, parent, false);
            hasItems = false;
            holder = new EmptyStateViewHolder(view, 0);
        } else if (viewType == 100 || viewType == 101) {
            view = inflater.inflate(R.layout.recom_book_list_mine_item_layout, parent, false);
            BookListItemViewHolder booklistviewholder = new BookListItemViewHolder(view);
            holder = booklistviewholder;
            booklistviewholder.setActionListener(actionListener);
            hasItems = true;
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder != null && mineTabItems != null) {
            // Only RecomBaseHolder rows inside the data are bound, so the empty-state holder is
            // skipped. Every setter runs before bindData because bindData reads them all.
            if (holder instanceof RecomBaseHolder && position < mineTabItems.size()) {
                QDRecomBookListMineTabItem item = getTabItem(position);
                RecomBaseHolder baseholder = (RecomBaseHolder) holder;
                baseholder.setItem(item);
                baseholder.setPosition(position);
                // showTopDivider goes to setShowDivider, and showBottomDivider goes to
                // setShowBadge.
                baseholder.setShowDivider(this.showTopDivider);
                baseholder.setContext(context);
                baseholder.setShowBadge(showBottomDivider);
                baseholder.setClickListener(itemClickListener);
                // Passing the adapter as the callback lets the holder read neighbouring rows and
                // call removeItem.
                baseholder.setCallback(this);
                baseholder.bindData();
            }

        }
    }

    public QDRecomBookListMineTabItem getTabItem(int pos) {
        return (mineTabItems == null) ? null : mineTabItems.get(pos);
    }

    @Override
    protected int getContentItemViewType(int position) {
        // Out-of-range positions report type 0; otherwise the item's own mType is used as the view
        // type.
        if (position < 0 || position >= getContentItemCount()) {
            return 0;
        }
        if (mineTabItems == null || mineTabItems.size() <= 0) {
            return 0;
        }
        return mineTabItems.get(position).mType;
    }

    public void setShowTopDivider(boolean showDivider) {
        this.showTopDivider = showDivider;
    }

    public void setShowBottomDivider(boolean show) {
        this.showBottomDivider = show;
    }

    public void setData(List<QDRecomBookListMineTabItem> items) {
        this.mineTabItems = items;
        // A single item of type 103 means nothing to list, so the footer is hidden. Any other
        // content, including an empty list, counts as having items.
        if(this.mineTabItems.size() == 1 && this.mineTabItems.get(0).mType == 103){
            hasItems = false;
        } else {
            hasItems = true;
        }
        notifyDataSetChanged();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindFooterItemViewHolder(holder, position);
        if (holder instanceof LoadMoreViewHolder) {
            // With items, the footer shows the loading view with the current completion state, and
            // its info text is restyled and then set GONE. Without items, the whole loading view
            // is hidden.
            if (hasItems) {
                LoadMoreViewHolder moreViewHolder = (LoadMoreViewHolder) holder;
                moreViewHolder.getLoadingView().setVisibility(View.VISIBLE);
                moreViewHolder.getLoadingView().setLoadMoreComplete(loadMoreComplete);
                final TextView textView = moreViewHolder.getLoadingView().getInfoText();
                int margin = DensityUtil.dp2px(18.0f);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)textView.getLayoutParams();
                params.setMargins(0, 0, 0, margin);
                textView.setLayoutParams(params);
                textView.setText(context.getString(R.string.nobookcell));
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.qd_fontsize_14));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_youjiantou_lanse, 0);
                textView.setTextColor(context.getResources().getColor(R.color.color_5d78c9));
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                textView.setVisibility(View.GONE);
            } else {
                LoadMoreViewHolder moreViewHolder = (LoadMoreViewHolder) holder;
                moreViewHolder.getLoadingView().setVisibility(View.GONE);
                moreViewHolder.getLoadingView().setLoadMoreComplete(loadMoreComplete);

            }
        }
    }

    /**
     * Removes in place only when there are at least 10 rows and the last two share a type;
     * otherwise the whole list is reloaded through MyBookListView. E.g. 12 rows ending 101,101
     * remove in place, while 5 rows, or 12 rows ending 100,101, reload.
     */
    public void removeItem(int pos) {
        boolean hasData = true;
        if (mineTabItems.size() >= 10) {
            if(mineTabItems.size() <=1 || mineTabItems.get(mineTabItems.size()-1).mType != mineTabItems.get(mineTabItems.size()-2).mType){
                hasData = false;
            }
        } else {
            hasData = false;
        }
        if (hasData) {
            mineTabItems.remove(pos);
            notifyItemRemoved(pos);
        } else {
            myBookListView.loadBookLists(true, false);
        }
        // Every remaining row is rebound so holders pick up their shifted positions. bindData uses
        // those positions for the head line and divider, and later removeItem calls use them too.
        notifyItemRangeChanged(0, mineTabItems.size());
    }

}

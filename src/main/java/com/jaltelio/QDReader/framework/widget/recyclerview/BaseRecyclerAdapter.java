package com.jaltelio.QDReader.framework.widget.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.framework.widget.R;

/**
 * Adapter whose positions run headers first, then content, then footers. The section is encoded in
 * the view type.
 */
public abstract class BaseRecyclerAdapter<T>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemProvider<T> {

    protected LayoutInflater inflater;
    protected Context context;
    protected boolean showLoadingMore = false;
    protected boolean loadMoreComplete = false;
    protected boolean loadMoreEnabled = false;
    protected boolean refreshing = false;
    private int headerCount;
    private int contentCount;
    private int footerCount;
    private int extraCount = 0;
    private int touchMode = 1;
    private boolean itemPressed = false;
    private boolean footerHidden = false;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Ranges: 0–999 header, 1000–1999 footer, 2000–2999 content. The offset is removed before
        // the create hook, so content type 2003 arrives as 3.
        if (viewType >= 0 && viewType < 1000) {
            holder = onCreateHeaderItemViewHolder(parent, viewType);
        } else if (viewType >= 1000 && viewType < 2000) {
            viewType = viewType - 1000;
            holder = onCreateFooterItemViewHolder(parent, viewType);
        } else if (viewType >= 2000 && viewType < 3000) {
            viewType = viewType - 2000;
            holder = onCreateContentItemViewHolder(parent, viewType);
        } else {
            throw new IllegalStateException("no method to create ViewHolder!!!");
        }

        // Hooks must not return null. The default header hook always does, and the default footer
        // hook does while load more is off.
        if (holder == null) {
            throw new IllegalStateException("you created ViewHolder is null ,RecyclerView can't draw item!");
        }
        return holder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Uses the counts cached by the last getItemCount. With 2 headers and 5 content items,
        // position 4 is content 2 and position 7 is footer 0.
        if ((headerCount > 0) && (position < headerCount)) {
            onBindHeaderItemViewHolder(holder, position);
        }
        else if ((contentCount > 0) && ((position - headerCount) < contentCount)) {
            onBindContentItemViewHolder(holder, (position - headerCount));
        }
        else {
            onBindFooterItemViewHolder(holder,(position - headerCount - contentCount));
        }
    }

    @Override
    public final int getItemCount() {
        // Counts are refreshed on every call, so binding and view types follow the subclass's
        // latest data.
        updateAllCounts();//update counts
        return headerCount + contentCount + footerCount;
    }

    @Override
    public final int getItemViewType(int position) {
        int viewType;
        // checkViewType keeps subclass types in 0–999, so adding 1000 or 2000 stays inside the
        // section's range.
        if ((headerCount > 0) && (position < headerCount)) {
            viewType = checkViewType(getHeaderItemViewType(position));
        }
        else if ((contentCount > 0) && ((position - headerCount) < contentCount)) {
            viewType = checkViewType(getContentItemViewType(position - headerCount)) + 2000;
        }
        else {
            viewType = checkViewType(getFooterItemViewType(position - headerCount -
                    contentCount)) + 1000;
        }
        return viewType;
    }

    private int checkViewType(int viewType) {
        if (viewType < 0 || viewType >= 1000) {
            throw new IllegalStateException("viewType must be between 0 and 1000");
        }
        return viewType;
    }

    protected int getHeaderItemViewType(int position) {
        return 0;
    }

    protected int getFooterItemViewType(int position) {
        return 0;
    }

    protected int getContentItemViewType(int position) {
        return 0;
    }

    /**
     * Override this method if you want a header.
     */
    protected int getHeaderItemCount() {
        return 0;
    }

    /**
     * Override this method if you want a footer.
     * By default there is one loading-more footer while load more is enabled and there is content.
     */
    protected int getFooterItemCount() {
        return hasLoadMore() ? 1 : 0;
    }

    protected abstract int getContentItemCount();

    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected abstract RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType);

    /**
     * Returns null when load more is off, which onCreateViewHolder turns into an exception.
     * Footers without load more need an override.
     */
    protected RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        QDLoadingMoreView loadingMoreView;
        LoadMoreViewHolder footerHolder;
        if (!loadMoreEnabled) {
            footerHolder = null;
        } else {
            loadingMoreView = (QDLoadingMoreView) inflater.inflate(R.layout.qd_list_loading_more_view,
                    parent,
                    false);
            footerHolder = new LoadMoreViewHolder(loadingMoreView);
        }
        return footerHolder;
    }

    protected abstract void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position);

    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreViewHolder) {
            if (loadMoreEnabled) {
                LoadMoreViewHolder footerHolder = (LoadMoreViewHolder) holder;
                // Visible while loading or once complete, otherwise GONE; the footer keeps its
                // position either way.
                footerHolder.getLoadingView().setVisibility(loadMoreComplete || showLoadingMore ? View.VISIBLE : View.GONE);
                footerHolder.getLoadingView().setLoadMoreComplete(loadMoreComplete);
            }
        }
    }

    public boolean isHeader(int position) {
        return (headerCount > 0) &&
                (position < headerCount);
    }

    public boolean isFooter(int position) {
        // With 2 headers, 5 content items and 1 footer, only position 7 is a footer.
        return (footerCount > 0) &&
                ((position - headerCount - contentCount) >= 0) &&
                ((position - headerCount - contentCount) < footerCount);
    }

    /**
     * Only stored; no count or position here uses it.
     */
    public void setExtraCount(int count) {
        extraCount = count;
    }

    public int getExtraCount() {
        return extraCount;
    }

    /**
     * Only the setter is synchronized; isRefreshing reads without a lock.
     */
    public synchronized void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean hasLoadMore() {
        // An exception from the subclass's getContentItemCount is logged and counts as no load more.
        try {
            return loadMoreEnabled && (getContentItemCount() > 0);
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setLoadMoreComplete2(boolean loadMoreComplete) {
        this.loadMoreComplete = loadMoreComplete;
        footerHidden = false;
        // footerCount is recomputed at once and every item is rebound.
        footerCount = getFooterItemCount();
        notifyDataSetChanged();
    }

    /**
     * Like {@link #setLoadMoreComplete2(boolean)}, but can hide the loadMore footer so that a custom layout
     * can show some info instead.
     */
    public void setLoadMoreCompleteAndHide(boolean loadMoreComplete,boolean hideFooter) {
        this.loadMoreComplete = loadMoreComplete;
        footerHidden = hideFooter;
        if(hideFooter){
            footerCount = 0;
        }else {
            footerCount = getFooterItemCount();
        }
        notifyDataSetChanged();
    }

    public void setShowLoadingMore(boolean showLoadingMore) {
        this.showLoadingMore = showLoadingMore;
        // Updates footerCount without notifying; the change shows at the next notify or
        // getItemCount.
        footerCount = getFooterItemCount();
    }

    /**
     * Recompute the cached content (or header) count and return it, for callers outside the
     * adapter.
     */
    public int refreshContentItemCount() {
        updateContentCount();
        return contentCount;
    }

    public int refreshHeaderItemCount() {
        updateHeaderCount();
        return headerCount;
    }

    public int refreshFooterItemCount() {
        updateFooterCount();
        return footerCount;
    }

    /**
     * Touch mode 1: rows check and set the pressed flag, so only one row shows the pressed state
     * at a time.
     */
    public int getTouchMode() {
        return touchMode;
    }

    public void setTouchMode(int touchMode) {
        this.touchMode = touchMode;
    }

    public boolean isItemPressed() {
        return itemPressed;
    }

    public void setItemPressed(boolean itemPressed) {
        this.itemPressed = itemPressed;
    }

    public boolean isLoadMoreComplete(){
        return  loadMoreComplete;
    }

    /**
     * The data of a content row, for click and exposure tracking; null for an adapter that does
     * not report its rows.
     */
    public T getItem(int position) {
        return null;
    }

    @Override
    public T get(int position) {
        return getItem(position);
    }

    private void updateHeaderCount() {
        headerCount = getHeaderItemCount();
    }

    private void updateContentCount() {
        contentCount = getContentItemCount();
    }

    private void updateFooterCount() {
        footerCount = footerHidden ? 0 : getFooterItemCount();
    }

    private void updateAllCounts() {
        // Header, then content, then footer. The default getFooterItemCount reads getContentItemCount
        // itself.
        updateHeaderCount();
        updateContentCount();
        updateFooterCount();
    }

    /**
     * Notify the adapter of the removal of the header item.
     *
     * @param position The header position of the header item that has been removed.
     */
    public final void removeHeaderItem(int position) {
        updateHeaderCount();
        // Bounds come from the header count reported right now, plus the removed item.
        if (position < 0 || position > headerCount) {
            throw new IndexOutOfBoundsException("The given position " + position
                    + " is not within the position bounds for header items [0 - "
                    + headerCount + "].");
        }

        notifyItemRemoved(position);
    }

    /**
     * Notify any registered observers that the <code>contentItemCount</code> data items
     * starting at position <code>contentPositionStart</code> have changed.
     *
     * @param contentPositionStart Position of the first *content* item that has changed
     * @param contentItemCount Number of items that have changed
     */
    public final void notifyContentRangeChanged(int contentPositionStart, int contentItemCount) {
        updateHeaderCount();
        updateContentCount();
        // NOT header positions
        if (contentPositionStart < 0 || contentItemCount < 0 ||
                contentPositionStart + contentItemCount > contentCount) {
            throw new IndexOutOfBoundsException("The given range [" + contentPositionStart + " - "
                    + (contentPositionStart + contentItemCount - 1)
                    + "] is not within the position bounds for content items [0 - "
                    + (contentCount - 1) + "].");
        }

        // Translate the range of the positions to account for the headers positioned before it
        notifyItemRangeChanged(headerCount + contentPositionStart, contentItemCount);
    }

    /**
     * Notify the adapter of insertion of a new content item.
     *
     * @param contentPosition The *content* position of the content item that has been inserted
     */
    public final void notifyContentInserted(int contentPosition) {
        updateHeaderCount();
        updateContentCount();
        // Checked after refreshing the count, so the new item must already be counted. Inserting
        // at the end of 5 items needs getContentItemCount to return 6.
        if (contentPosition < 0 || contentPosition >= contentCount) {
            throw new IndexOutOfBoundsException("The given position " + contentPosition
                    + " is not within the position bounds for content items [0 - "
                    + (contentCount - 1) + "].");
        }

        notifyItemInserted(headerCount + contentPosition);
    }

    /**
     * Notify the adapter of removal of a content item.
     *
     * @param contentPosition The *content* position of the content item that has been removed
     */
    public final void notifyContentRemoved(int contentPosition) {
        updateHeaderCount();
        updateContentCount();
        // The position must not exceed the content count reported now. If the data went from 5 to 4
        // items, position 5 throws.
        if (contentPosition < 0 || contentPosition > contentCount) {
            throw new IndexOutOfBoundsException("The given position " + contentPosition
                    + " is not within the position bounds for content items [0 - "
                    + contentCount + "].");
        }

        notifyItemRemoved(headerCount + contentPosition);
    }

    /**
     * Notify any registered observers that the footer item at <code>footerPosition</code> has
     * changed.
     *
     * @param footerPosition Position of the footer item that has changed
     */
    public final void notifyFooterChanged(int footerPosition) {
        updateAllCounts();
        // With 2 headers and 5 content items, footer 0 maps to adapter position 7.
        if (footerPosition < 0 || footerPosition >= footerCount) {
            throw new IndexOutOfBoundsException("The given position " + footerPosition + " is not "
                    + "within the position bounds for footer items [0 - " + (footerCount - 1) + "].");
        }

        // Translate the position to account for the headers and content positioned before it
        notifyItemChanged(headerCount + footerPosition + contentCount);
    }
}

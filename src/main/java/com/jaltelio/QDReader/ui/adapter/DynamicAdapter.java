/*
 * Builds a store page out of mixed modules, where each entry's ItemType chooses the layout and
 * holder class. At bind time, type 8 cards go to the shared card factory. Every other type runs
 * the BookStoreBaseViewHolder sequence setSubtitle, reset, bind, bindContent. Countdown modules
 * get a LimitCountDownTimer, which is stored both in the row view's tag and in countDownTimers.
 * That way a rebind can cancel the row's old timer, and cancelCountDowns can stop every timer.
 * Cards report follow changes back through onFollowChanged, which removes that row.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookStoreDynamicItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolders;
import com.jaltelio.QDReader.ui.viewholder.BookStoreViewHolders.BookStoreViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.AdBannerViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookGridViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookListHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookStoreBaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookStoreClassicsViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookStoreTopicBannerHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.BookStoreTopicPagerHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.CountdownBookListHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.DescViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.DynamicButtonViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.FreeReadViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.GridBookHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.GuideHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.ImageViewHolder;
import com.jaltelio.QDReader.ui.viewholder.bookstore.RankListViewHolder;

import java.util.ArrayList;

public class DynamicAdapter extends BaseRecyclerAdapter implements BookStoreViewHolder.OnFollowStateListener {
    /**
     * Entries in display order. setData replaces the whole list, so the caller must refresh after
     * calling it.
     */
    private ArrayList<BookStoreDynamicItem> items = new ArrayList<>();
    private int pageType;
    private int layoutMode;
    /**
     * Passed as the page tag to each holder constructor in onCreateContentItemViewHolder.
     */
    private String pageTag = null;
    //倒计时管理
    private ArrayList<LimitCountDownTimer> countDownTimers = new ArrayList<>();
    private View headerView;
    /**
     * Passed to the card factory for type 8 and set as the subtitle on every other holder.
     */
    private String pageId;

    public DynamicAdapter(Context context, View headerView, String pageId) {
        super(context);
        this.headerView = headerView;
        this.pageId = pageId;
    }

    public void setData(ArrayList<BookStoreDynamicItem> items, int pageType, int layoutMode) {
        this.items = items;
        this.pageType = pageType;
        this.layoutMode = layoutMode;
    }

    @Override
    public Object getItem(int position) {
        return getRecommendItem(position);
    }

    /**
     * 通知当前可见的书城 item 已隐藏
     */
    public void pauseVisibleItems(RecyclerView recyclerView) {
        // Only the children currently attached to the layout manager are visited, so rows already
        // recycled off screen get no onHide call. Holders that are not BookStoreBaseViewHolder are
        // skipped.
        if (recyclerView != null) {
            RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
            if (manager != null) {
                View v;
                RecyclerView.ViewHolder holder;
                for (int i = 0; i < manager.getChildCount(); i++) {
                    v = manager.getChildAt(i);
                    if (v != null) {
                        holder = recyclerView.getChildViewHolder(v);
                        if (holder != null && holder instanceof BookStoreBaseViewHolder) {
                            ((BookStoreBaseViewHolder) holder).onHide();
                        }

                    }
                }
            }
        }
    }

    public void removeItem(int position) {
        try {
            // A position of -1 means the last row; for example, with 5 rows it becomes 4. Any
            // other out-of-range position is ignored.
            if (position == -1 && getItemCount() > 0) {
                position = getItemCount() - 1;
            }
            if (position > -1 && position < getItemCount()) {
                // After the removal notice, every remaining row is marked changed so that each one
                // rebinds with its new position.
                notifyItemRemoved(position);
                items.remove(position);
                notifyItemRangeChanged(0, items.size());
            }
        } catch (Exception e) {
            // Any exception is logged instead of reaching the caller.
            Logger.exception(e);
        }
    }

    @Override
    protected int getContentItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    protected int getContentItemViewType(int position) {
        int viewType = 0;
        // A missing list or an out-of-range position gives type 0. No branch below handles 0, so
        // the created holder would be null.
        if (items != null && position >= 0 && position < items.size()) {
            viewType = items.get(position).ItemType;
        }
        return viewType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 11, 21, 24 and 25 share the limit layout, and the boolean flag is true only for
        // 21, 24 and 25. Those three are also the only types that get a running timer at bind
        // time. Type 11 still receives setCountdown(0) once its end time has passed.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.bookstore_dynamic_recommend, parent, false);
            viewHolder = new BookGridViewHolder(view, pageTag);
        } else if (viewType == 2) {
            View view = inflater.inflate(R.layout.bookstore_dynamic_button, parent, false);
            viewHolder = new DynamicButtonViewHolder(view, pageTag);
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.bookstore_smart_topic, parent, false);
            viewHolder = new BookStoreTopicBannerHolder(view, pageTag);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.view_bookstore_banner, parent, false);
            viewHolder = new AdBannerViewHolder(view, pageTag);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.bookstore_smart_topicarea, parent, false);
            viewHolder = new BookStoreTopicPagerHolder(view, pageTag);
        } else if (viewType == 6) {//6 DESCRIPTION 描述
            View view = inflater.inflate(R.layout.bookstore_dynamic_desc, parent, false);
            viewHolder = new DescViewHolder(view, pageTag);
        } else if (viewType == 7) {//7， IMAGE 单张图片
            View view = inflater.inflate(R.layout.bookstore_dynamic_single_pic, parent, false);
            viewHolder = new ImageViewHolder(view, pageTag);
        } else if (viewType == 9) { // 9 简介
            View view = inflater.inflate(R.layout.bookstore_recommend_introduce, parent, false);
            viewHolder = new GuideHolder(view, pageTag);
        } else if (viewType == 8) { //8 卡片式
            // Type 8 cards come from the shared factory with argument 4 and this page id.
            // Registering this adapter as the follow listener sends follow changes to
            // onFollowChanged.
            BookStoreViewHolder vh = BookStoreViewHolders.createViewHolder(context, parent, 4, pageId);
            viewHolder = vh;
            vh.setFollowListener(this);
        } else if (viewType == 12) {
            View view = inflater.inflate(R.layout.bookstore_smart_book_item, parent, false);
            viewHolder = new BookListHolder(view, pageTag);
        } else if (viewType == 11) {
            View view = inflater.inflate(R.layout.bookstore_limit, parent, false);
            viewHolder = new CountdownBookListHolder(view, pageTag, false);
        } else if (viewType == 13) {
            View view = inflater.inflate(R.layout.bookstore_group, parent, false);
            viewHolder = new RankListViewHolder(view, pageTag);
        } else if (viewType == 21 || viewType == 24 || viewType == 25) {
            View view = inflater.inflate(R.layout.bookstore_limit, parent, false);
            viewHolder = new CountdownBookListHolder(view, pageTag, true);
        } else if (viewType == 22) {
            View view = inflater.inflate(R.layout.bookstore_classics, parent, false);
            viewHolder = new BookStoreClassicsViewHolder(this, view, pageTag);
        } else if (viewType == 23) {
            View view = inflater.inflate(R.layout.bookstore_free_read, parent, false);
            viewHolder = new FreeReadViewHolder(this, view, pageTag);
        } else if (viewType == 31) {
            View view = inflater.inflate(R.layout.bookstore_rank, parent, false);
            viewHolder = new GridBookHolder(view, pageTag);
        }

        return viewHolder;
    }

    public int getPageType() {
        return pageType;
    }

    /**
     * Cancels and forgets every tracked timer. The tags on row views are left as they are, so a
     * later rebind finds an already cancelled timer, cancels it again and replaces it.
     */
    public void cancelCountDowns() {
        try {
            if (countDownTimers != null && countDownTimers.size() > 0) {
                for (LimitCountDownTimer timer : countDownTimers) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                countDownTimers.clear();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final BookStoreDynamicItem item = items.get(position);
        if (item != null) {
            // Every holder type created above except type 8 is cast to BookStoreBaseViewHolder
            // here, so a new type added to that switch must extend it.
            if (getContentItemViewType(position) == 8) {
                BookStoreViewHolders.bindViewHolder(holder, item.RecommendItem, position, layoutMode);
            } else {
                BookStoreBaseViewHolder baseHolder = (BookStoreBaseViewHolder) holder;
                baseHolder.setSubtitle(pageId);
                // Holders are recycled between entries, so reset is called on each bind before the
                // new entry is applied.
                baseHolder.reset();
                baseHolder.bind(item, position, layoutMode);
                baseHolder.bindContent(position);
            }

            if (holder instanceof CountdownBookListHolder) {
                // Remaining time is LimitEnd minus the current clock in milliseconds, clamped to
                // zero. For example, an end 90,000 ms away starts a 90,000 ms timer that ticks
                // every 1000 ms, while an end already passed goes to the else branch.
                long duration = item.LimitEnd - System.currentTimeMillis();
                if (duration < 0) {
                    duration = 0;
                }
                if (duration > 0) {
                    if (item.ItemType == 21
                            || item.ItemType == 24
                            || item.ItemType == 25) {
                        startLimitCountDown((CountdownBookListHolder) holder, duration);
                    }
                } else {
                    // An expired module cancels and drops any timer still tagged on this recycled
                    // row, so a timer from an earlier entry stops writing into this holder; the
                    // holder then shows zero.
                    Object oldTimer = holder.itemView.getTag();
                    if (oldTimer instanceof LimitCountDownTimer) {
                        ((LimitCountDownTimer) oldTimer).cancel();
                        countDownTimers.remove(oldTimer);
                        holder.itemView.setTag(null);
                    }
                    ((CountdownBookListHolder) holder).setCountdown(0L);
                }
            }
        }
    }

    private void startLimitCountDown(CountdownBookListHolder holder, long duration) {
        try {
            // Any earlier timer on this row view is cancelled first, and the new timer then
            // replaces the tag. This keeps at most one running tracked timer per row view.
            Object oldTimer = holder.itemView.getTag();
            if (oldTimer != null && oldTimer instanceof LimitCountDownTimer) {
                ((LimitCountDownTimer) oldTimer).cancel();
                if (countDownTimers.indexOf(oldTimer) > -1) {
                    countDownTimers.remove(oldTimer);
                    holder.itemView.setTag(null);
                }
            }
            // The total length is the remaining milliseconds and the tick period is 1000 ms.
            LimitCountDownTimer countDownTimer = new LimitCountDownTimer(holder, duration, 1000);
            holder.itemView.setTag(countDownTimer);
            countDownTimer.start();
            countDownTimers.add(countDownTimer);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * A countdown tied to one holder: onTick pushes the remaining time and onFinish forces zero.
     * The holder is fixed when the timer is created, which is why binding cancels the tagged timer
     * before a recycled holder shows another entry.
     */
    private class LimitCountDownTimer extends BaseCountDownTimer {
        private CountdownBookListHolder holder;

        public LimitCountDownTimer(CountdownBookListHolder holder, long totalCount, long period) {
            super(totalCount, period);
            this.holder = holder;
        }

        @Override
        public void onTick(long duration) {
            if (holder != null) {
                holder.setCountdown(duration);
            }
        }

        @Override
        public void onFinish() {
            if (holder != null) {
                holder.setCountdown(0L);
            }
        }
    }

    public BookStoreItem getRecommendItem(int position) {
        // Positions past the end return null, but a negative position still reaches List.get and
        // throws.
        if (items == null || position >= items.size()) return null;
        return items.get(position).RecommendItem;
    }

    @Override
    public void onFollowChanged(int position) {
        removeItem(position);
    }
}

/*
 * Drives a HongBao square screen made of one header row followed by one HongBaoSquareItem row per
 * list entry. The header combines an ad grid, a scrolling barrage of message texts, an hourly
 * entry with a live countdown, and an empty-state label. Its inputs come from setAdItems,
 * setMessage and setHourEntry, which only store values, so they appear on the next header bind.
 * Rows and header share one click listener that dispatches on view id and reads the item back from
 * the row's tag. The newest header holder is remembered so releaseCallbacks can stop its countdown
 * and clear the handler queue.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.entity.BookStoreAdItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareHourEntryItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareItem;
import com.jaltelio.QDReader.component.entity.HongBaoSquareMessage;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.BaseCountDownTimer;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.framework.widget.customerview.BarrageView;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.GetHongBaoResultActivity;
import com.jaltelio.QDReader.ui.activity.HourHongBaoSquareActivity;
import com.jaltelio.QDReader.ui.view.ReaderHongBaoView;
import com.jaltelio.QDReader.ui.widget.SpaceItemDecoration;
import com.jaltelio.QDReader.util.HongBaoHelper;
import com.jaltelio.QDReader.util.TextEllipsizeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HongBaoSquareAdapter extends BaseRecyclerAdapter implements Handler.Callback
{
    /**
     * The caller's list, held by reference. A null list counts as no rows in the count and lookup
     * methods.
     */
    private List<HongBaoSquareItem> items;
    /**
     * Created with this adapter as its callback and handed to the barrage view.
     */
    private UiHandler handler;
    /**
     * Pixels left for the user name plus the time text, computed once from the screen width.
     */
    private int itemWidth;
    private ArrayList<BookStoreAdItem> adItems;
    private DecimalFormat amountFormat;
    private HongBaoSquareMessage message;
    private HongBaoSquareHourEntryItem hourEntry;
    /**
     * Set when the header holder is created, so releaseCallbacks can reach its countdown timer.
     */
    private HongBaoTopicHolder topicHolder;
    /**
     * Built on first use by attachExposureTracker and reused after that.
     */
    private RecyclerViewScrollListener exposureTracker;

    @Override
    public Object getItem(int position)
    {
        return getSquareItem(position);
    }

    public HongBaoSquareAdapter(Context context, List<HongBaoSquareItem> items)
    {
        super(context);
        this.items = items;
        handler = new UiHandler(this);
        // Example: a 1080px-wide screen at density 3 loses 642 px to the 214dp, leaving 438 px.
        itemWidth = ScreenUtil.getScreenWidth() - DensityUtil.dp2px(214.0f);
    }

    /**
     * None of these three setters notifies the adapter, so a refresh must follow for the header to
     * show the new value.
     */
    public void setAdItems(ArrayList<BookStoreAdItem> items)
    {
        this.adItems = items;
    }
    public void setMessage(HongBaoSquareMessage msg)
    {
        this.message = msg;
    }
    public void setHourEntry(HongBaoSquareHourEntryItem item)
    {
        this.hourEntry = item;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_hongbao_square, parent, false);
        return new HongBaoSquareHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_hongbao_topic, parent, false);
        // Overwritten each time a header holder is created, so only the newest one is tracked.
        topicHolder = new HongBaoTopicHolder(view);
        return topicHolder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HongBaoSquareHolder holderItem = (HongBaoSquareHolder) holder;
        bindSquareItem(holderItem, position);
    }

    public void bindSquareItem(final HongBaoSquareHolder holder, int position)
    {
        // The book id goes on the cover as its plain tag; the click listener parses it back into a
        // long to open the book detail.
        final HongBaoSquareItem item = items.get(position);
        holder.coverView.setTag(item.getBookId());
        if (item != null)
        {
            // Type 2 selects the tuijianpiao label, type 1 selects yue_piao, and any other value
            // selects putong.
            if(item.getType() == 2){
                holder.typeText.setText(context.getString(R.string.tuijianpiao));
            }else  if(item.getType() == 1){
                holder.typeText.setText(context.getString(R.string.yue_piao));
            }else{
                holder.typeText.setText(context.getString(R.string.putong));
            }
            // Statuses -1, -3 and -2 each show their own label at half opacity. Any other status
            // shows go_rob at full opacity, which also restores a recycled row that was faded.
            if (item.getStatus() == -1)
            {
                holder.goText.setText(context.getString(R.string.already_get_hongbao));
                holder.goText.setAlpha(0.5f);
            } else if (item.getStatus() == -3)
            {
                holder.goText.setText(context.getString(R.string.already_have_not));
                holder.goText.setAlpha(0.5f);
            } else if (item.getStatus() == -2)
            {
                holder.goText.setText(context.getString(R.string.already_past));
                holder.goText.setAlpha(0.5f);
            } else
            {
                holder.goText.setText(context.getString(R.string.go_rob));
                holder.goText.setAlpha(1.0f);
            }
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.getBookId(), holder.coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            holder.bookNameText.setText(TextUtils.isEmpty(item.getBookName()) ? "" : item.getBookName());
            holder.contentText.setText(TextUtils.isEmpty(item.getHongBaoMessage()) ? "" : item.getHongBaoMessage());
            // Example of the name fit: with itemWidth 438 px and a time label measuring 120 px,
            // the name gets 318 px. A name measuring 400 px is cut by TextEllipsizeUtil to fit,
            // while a 250 px name is shown whole.
            String timeStr = String.format(" · %1$s", DateFormatUtil2.formatTime(item.getTimeCreate()));
            float timeWidth = holder.timeText.getPaint().measureText(timeStr);
            holder.timeText.setText(timeStr);
            int nameWidth = itemWidth - (int) timeWidth;
            float nameText = holder.userNameText.getPaint().measureText(item.getUserName());
            if (nameWidth < nameText)
            {
                holder.userNameText.setText(TextEllipsizeUtil.getInstance().ellipsize(nameWidth, item.getUserName(), holder.userNameText));
            } else
            {
                holder.userNameText.setText(item.getUserName());
            }
            // The item is stored under the glide_uri id key so the click listener can read it back
            // from the row.
            holder.rootLayout.setTag(R.id.glide_uri, item);
            holder.rootLayout.setOnClickListener(clickListener);
            holder.coverView.setOnClickListener(clickListener);
        }
    }

    /**
     * Caches the row's views once per holder.
     */
    private class HongBaoSquareHolder extends RecyclerView.ViewHolder
    {
        View rootLayout;
        ImageView coverView;
        TextView timeText, bookNameText, userNameText, contentText, goText,typeText;

        public HongBaoSquareHolder(View itemView)
        {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layoutRoot);
            coverView = (ImageView) itemView.findViewById(R.id.iv_book_pic);
            contentText = (TextView) itemView.findViewById(R.id.tv_book_content);
            bookNameText = (TextView) itemView.findViewById(R.id.tv_book_name);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            goText = (TextView) itemView.findViewById(R.id.tv_go);
            userNameText = (TextView) itemView.findViewById(R.id.tv_user_name);
            typeText = (TextView) itemView.findViewById(R.id.tvType);
        }
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        HongBaoTopicHolder holderItem = (HongBaoTopicHolder) holder;
        // The span count equals the number of ads, so all of them sit side by side in one grid
        // row. With no ads the grid is hidden.
        if (adItems != null && adItems.size() > 0)
        {
            holderItem.adRecycler.setVisibility(View.VISIBLE);
            GridLayoutManager layoutManager = (GridLayoutManager) holderItem.adRecycler.getLayoutManager();
            layoutManager.setSpanCount(adItems.size());
            if (holderItem.adAdapter != null)
            {
                holderItem.adAdapter.setAds(adItems);
                // Runs on every header bind that has ads.
                attachExposureTracker(holderItem.adRecycler);
            }
        } else
        {
            holderItem.adRecycler.setVisibility(View.GONE);
        }

        // Every message text goes into the barrage in list order. The barrage gets this adapter's
        // handler and starts scrolling right after its data is set.
        if (message != null)
        {
            List<HongBaoSquareMessage.Data> data = message.getData();
            if (data != null && data.size() > 0)
            {
                ArrayList<String> content = new ArrayList<>();
                for (int i = 0; i < data.size(); i++)
                {
                    HongBaoSquareMessage.Data d = data.get(i);
                    content.add(d.getMessage());
                }
                holderItem.topicLayout.setVisibility(View.VISIBLE);
                holderItem.topicBarrage.setHandler(handler);
                holderItem.topicBarrage.setShowType(1);
                holderItem.topicBarrage.setShowItemNum(1);
                holderItem.topicBarrage.setHasItemBackground(false);
                holderItem.topicBarrage.setData(content);
                holderItem.topicBarrage.startScroll();
            }
        } else
        {
            holderItem.topicLayout.setVisibility(View.GONE);
        }

        // With no hour entry the section is hidden. Otherwise the total is clamped at 0 and
        // grouped, so 1234567 shows as "1,234,567" and -5 shows as "0", and the countdown is then
        // reset to the entry's start time.
        if (hourEntry != null)
        {
            holderItem.hourEntryLayout.setVisibility(View.VISIBLE);
            if (amountFormat == null)
            {
                amountFormat = new DecimalFormat(",##0");
            }
            holderItem.amountText.setText(amountFormat.format(Math.max(0L, hourEntry.getTotalAmount())));
            holderItem.updateCountdown(hourEntry.getStartTime());
        } else
        {
            holderItem.hourEntryLayout.setVisibility(View.GONE);
        }
        // Attached on every bind, whether the section is visible or not.
        holderItem.hourEntryLayout.setOnClickListener(clickListener);

        // The empty label lives in the header, which is always present, so it can show when there
        // are no rows. Its icon is removed when the label is hidden.
        if (getContentItemCount() == 0)
        {
            holderItem.emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v7_ic_empty_recharge_or_subscript, 0, 0);
            holderItem.emptyView.setVisibility(View.VISIBLE);
        } else
        {
            holderItem.emptyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holderItem.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentItemCount()
    {
        return items == null ? 0 : items.size();
    }

    @Override
    protected int getHeaderItemCount()
    {
        // There is always exactly one header, even with zero rows.
        return 1;
    }

    /**
     * Returns null for any position outside the list instead of throwing.
     */
    public HongBaoSquareItem getSquareItem(int position)
    {
        return (position > -1 && position < getContentItemCount()) ? items.get(position) : null;
    }

    /**
     * Handles no message itself; returning false tells the Handler the message was not consumed
     * here.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        return false;
    }

    /**
     * Reported items go to BaseActivity.withList under the activity's simple class name plus
     * "_AD"; other contexts are skipped. The tracker is built once, but it is added to the given
     * RecyclerView on every call.
     */
    public void attachExposureTracker(RecyclerView recyclerView)
    {
        if (exposureTracker == null)
        {
            exposureTracker = new RecyclerViewScrollListener(new ExposureListener()
            {
                @Override
                public void onItemsExposed(ArrayList<Object> items)
                {
                    if (context instanceof BaseActivity)
                    {
                        ((BaseActivity) context).withList(context.getClass().getSimpleName() + "_AD", items);
                    }
                }
            });
        }
        recyclerView.addOnScrollListener(exposureTracker);
    }

    /**
     * Shared by row roots, cover images and the hour entry. Any other id falls through with no
     * action.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.layoutRoot:
                    // Reads the item stored at bind time, opens it, then logs a tracking event
                    // carrying its book id.
                    HongBaoSquareItem item = (HongBaoSquareItem) v.getTag(R.id.glide_uri);
                    openHongBao(item);
                    UedasUidLoader.track("qd_C138", false,new IdNamePair(20161017,String.valueOf(item.getBookId())));
                    break;
                // The cover's tag is the book id. A missing tag is skipped, and a tag that does
                // not parse to a long is caught and its stack trace printed.
                case R.id.iv_book_pic:
                    if (v.getTag() != null)
                    {
                        try
                        {
                            openBookDetail(Long.parseLong(v.getTag().toString()));
                        } catch (Exception e)
                        {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                    break;
                // Opens the hourly HongBao square and logs its own tracking event.
                case R.id.layoutHourHongBao:
                    Intent intent = new Intent(context, HourHongBaoSquareActivity.class);
                    context.startActivity(intent);
                    UedasUidLoader.track("qd_C_283", false);
                    break;
            }
        }
    };

    /**
     * Requires the context to be a BaseActivity. When isRefreshing returns true, an item with
     * status -1 opens the result screen and any other status is fetched through HongBaoHelper with
     * an empty callback. When isRefreshing returns false, the reward dialog is shown instead.
     */
    private void openHongBao(HongBaoSquareItem item)
    {
        BaseActivity baseActivity = (BaseActivity) context;

        if (baseActivity.isRefreshing())
        {
            //status==-1表示已领取，直接查看领取结果
            if (item.getStatus() == -1)
            {
                GetHongBaoResultActivity.start(context,item.getHongbaoId(),true);
            }
            else {
                new HongBaoHelper().fetchHongBao(context,item.getHongbaoId(),1,true,context.getClass().getSimpleName(),new ReaderHongBaoView.HongBaoCallBack()
                {
                    @Override
                    public void onResult(int code, ReaderHongBaoView view)
                    {

                    }
                });
            }
        } else
        {
            baseActivity.showRewardDialog();
        }
    }

    /**
     * Also requires the context to be a BaseActivity.
     */
    private void openBookDetail(long bookId)
    {
        ShowBookDetailItem detailItem = new ShowBookDetailItem(bookId);
        ((BaseActivity) context).openBookDetail(detailItem);
    }

    /**
     * Header holder. It owns the ad adapter and the countdown timer, which live as long as the
     * holder.
     */
    private class HongBaoTopicHolder extends RecyclerView.ViewHolder
    {
        RelativeLayout topicLayout;
        BarrageView topicBarrage;
        RecyclerView adRecycler;
        BookStoreAdAdapter adAdapter;
        View hourEntryLayout;
        TextView amountText, bottomBtn;
        long remainingMillis;
        boolean counting;
        HongBaoCountdownTimer countdownTimer;
        private TextView emptyView;

        public HongBaoTopicHolder(View view)
        {
            super(view);
            topicLayout = (RelativeLayout) view.findViewById(R.id.hongbao_square_topic_layout);
            topicBarrage = (BarrageView) view.findViewById(R.id.tv_topic);
            adRecycler = (RecyclerView) view.findViewById(R.id.ll_ad);
            // Starts with one span; the header bind later resets the count to the number of ads.
            GridLayoutManager adLayoutManager = new GridLayoutManager(context, 1);
            adRecycler.setLayoutManager(adLayoutManager);
            // Turns nested scrolling off so the inner grid does not scroll on its own inside the
            // outer list.
            adRecycler.setNestedScrollingEnabled(false);
            SpaceItemDecoration adItemDecoration = new SpaceItemDecoration(DensityUtil.dp2px(16.0f));
            adRecycler.addItemDecoration(adItemDecoration);
            adAdapter = new BookStoreAdAdapter(context, true);
            adRecycler.setAdapter(adAdapter);

            hourEntryLayout = view.findViewById(R.id.layoutHourHongBao);
            ImageView ivBackground = (ImageView)hourEntryLayout.findViewById(R.id.ivBackground);
            // Decoding the background bitmap and building the border drawable can throw. Any
            // failure is logged and the image falls back to transparent, and in that case the
            // border is not set.
            try {
                Bitmap backGroundBitmap = BitmapLoader.decodeResource(context, R.drawable.v7_bg_zhengdianhongbao_tanchuang);
                ivBackground.setImageDrawable(new BitmapDrawable(backGroundBitmap));
                RoundBorderDrawable drawable = new RoundBorderDrawable(android.support.v4.content.ContextCompat.getColor(context,R.color.color_ff6857),DensityUtil.dp2px(1f), android.support.v4.content.ContextCompat.getColor(context,R.color.color_ff6857), DensityUtil.dp2px(4));
                hourEntryLayout.findViewById(R.id.vBackground).setBackgroundDrawable(drawable);
            }catch (Exception e)
            {
                Logger.exception(e);
                ivBackground.setImageResource(R.drawable.transparent);
            }
            amountText = (TextView) hourEntryLayout.findViewById(R.id.tvAmount);
            TextViewUtil.applyRegularFont(amountText);
            bottomBtn = (TextView) hourEntryLayout.findViewById(R.id.tvBottomBtn);
            emptyView = (TextView) view.findViewById(R.id.tvEmpty);
        }

        /**
         * Example: a start time 90,000 ms ahead starts a 90 s timer ticking every second, showing
         * the entry's before text followed by the clock. A start time already past shows the
         * entry's after text at once.
         */
        void updateCountdown(long startTime)
        {
            remainingMillis = startTime - System.currentTimeMillis();
            if (remainingMillis > 0)
            {
                // Each bind stops any earlier timer and starts a new one for the current start
                // time, then refreshes the text right away.
                if (countdownTimer != null)
                {
                    countdownTimer.cancel();
                }
                countdownTimer = new HongBaoCountdownTimer(remainingMillis, 1000);
                countdownTimer.start();
                counting = true;
                // refresh the countdown text right away
                countdownTimer.onTick(remainingMillis);

            } else
            {
                // Stops a timer left over from an earlier bind so a later tick cannot overwrite
                // the after text.
                if (countdownTimer != null)
                {
                    countdownTimer.cancel();
                    counting = false;
                }
                bottomBtn.setText(hourEntry == null ? "" : hourEntry.getAfterStr());
            }
        }

        /**
         * Does nothing when no timer was ever started.
         */
        void cancelCountdown()
        {
            if (countdownTimer != null)
            {
                countdownTimer.cancel();
                counting = false;
            }
        }

        /**
         * Each tick and the finish write into bottomBtn and read hourEntry from the adapter at
         * that moment. A later setHourEntry therefore changes the text without needing a new
         * timer.
         */
        class HongBaoCountdownTimer extends BaseCountDownTimer {


            HongBaoCountdownTimer(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                bottomBtn.setText(hourEntry == null ? "" : hourEntry.getAfterStr());
                counting = false;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String countdown;
                // DateFormatUtil.formatClock turns the remaining milliseconds into the clock text,
                // which is shown after the entry's before string.
                countdown = DateFormatUtil.formatClock(millisUntilFinished);
                bottomBtn.setText(String.format("%1$s %2$s", hourEntry == null ? "" : hourEntry.getBeforeStr(), countdown));
                counting = true;
            }
        }
    }

    /**
     * Call this when the list is done. It drops all pending handler messages and stops the
     * countdown of the newest header holder.
     */
    public void releaseCallbacks()
    {
        if (handler != null)
        {
            handler.removeCallbacksAndMessages(null);
        }
        if (topicHolder != null)
        {
            topicHolder.cancelCountdown();
        }
    }
}

/*
 * Shows a section of books in a four-column grid through a LimitAdapter. It has an optional hours,
 * minutes and seconds countdown and, for one item type, a button that swaps in the next batch.
 * Both bindContent and the exchange click rebuild bookList from dynamicItem.BookList through
 * fillBooks, which reads currentIndex and may move it forward. The result then goes to the adapter
 * along with the section's SiteId. setCountdown only formats a remaining time into the three time
 * views, and onShow and onHide manage one exposure scroll listener.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.LimitAdapter;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.ArrayList;

public class CountdownBookListHolder
        extends BookStoreBaseViewHolder {
    /**
     * Holds the batch on screen. It is cleared and refilled on every bind and exchange, and this
     * same list object is what gets passed to the adapter.
     */
    private ArrayList<BookStoreItem> bookList = new ArrayList();
    /**
     * Start position in dynamicItem.BookList for the next batch; only item type 25 moves it
     * forward.
     */
    private int currentIndex;
    private LimitAdapter adapter;
    private RecyclerViewScrollListener exposureTracker;
    private TextView moreText;
    private RecyclerView recyclerView;
    private boolean showCountdown;
    private LinearLayout timeCountLayout;
    private TextView titleText;
    private RelativeLayout titleLayout;
    private LinearLayout exchangeLayout;
    private TextView hoursText;
    private TextView minutesText;
    private TextView secondsText;
    private View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Relies on dynamicItem having been set by an earlier bind. The refill starts at
            // currentIndex, which the previous type-25 fill left just past the last book shown.
            CountdownBookListHolder.this.bookList.clear();
            CountdownBookListHolder.this.fillBooks(CountdownBookListHolder.this.currentIndex);
            if (CountdownBookListHolder.this.adapter != null) {
                CountdownBookListHolder.this.adapter.setItems(CountdownBookListHolder.this.bookList);
                CountdownBookListHolder.this.adapter.setSiteId(CountdownBookListHolder.this.dynamicItem.SiteId);
            }
        }
    };

    public CountdownBookListHolder(View rootView, String page, boolean showCountdown) {
        super(rootView, page);
        this.showCountdown = showCountdown;
        this.titleLayout = ((RelativeLayout) rootView.findViewById(R.id.titleLayout));
        this.timeCountLayout = ((LinearLayout) rootView.findViewById(R.id.timeCountLayout));
        this.exchangeLayout = ((LinearLayout) rootView.findViewById(R.id.layoutExchange));
        this.hoursText = ((TextView) rootView.findViewById(R.id.tv_hours));
        this.minutesText = ((TextView) rootView.findViewById(R.id.tv_minutes));
        this.secondsText = ((TextView) rootView.findViewById(R.id.tv_seconds));
        this.recyclerView = ((RecyclerView) rootView.findViewById(R.id.recycler_view));
        this.recyclerView.setNestedScrollingEnabled(false);
        // Four columns, matching the four books that fillBooks takes for every type except 24.
        this.recyclerView.setLayoutManager(new GridLayoutManager(this.context, 4));

        this.adapter = new LimitAdapter(this.context, showCountdown);
        this.recyclerView.setAdapter(this.adapter);
        this.titleText = ((TextView) rootView.findViewById(R.id.tvTitle));
        this.moreText = ((TextView) rootView.findViewById(R.id.tvMore));
        // The countdown row is shown or hidden once here from the constructor flag, and binding
        // never changes it.
        this.timeCountLayout.setVisibility(showCountdown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void bindContent(int code) {
        // Without books the method returns before touching any view, so the holder keeps whatever
        // it showed before.
        if ((this.dynamicItem.BookList == null) || (this.dynamicItem.BookList.size() <= 0)) {
            return;
        }
        this.bookList.clear();
        // For type 25 this also moves currentIndex forward, so rebinding the same data shows the
        // next batch.
        fillBooks(this.currentIndex);
        // Only item type 25 shows the exchange button.
        this.exchangeLayout.setVisibility(this.dynamicItem.ItemType == 25 ? View.VISIBLE : View.GONE);
        this.exchangeLayout.setOnClickListener(this.exchangeClickListener);

        if ((this.dynamicItem.ActionTitle != null) && (!TextUtils.isEmpty(this.dynamicItem.ActionTitle))) {
            this.moreText.setText(this.dynamicItem.ActionTitle);
        } else {
            this.moreText.setText("");
        }

        if ((this.dynamicItem.Title != null) && (!TextUtils.isEmpty(this.dynamicItem.Title))) {
            this.titleText.setText(this.dynamicItem.Title);
        } else {
            this.titleText.setText("");
        }
        TextViewUtil.applyBoldFont(this.titleText);
        TextViewUtil.applyRegularFont(this.hoursText);
        TextViewUtil.applyRegularFont(this.minutesText);
        TextViewUtil.applyRegularFont(this.secondsText);
        final String actionUrl = this.dynamicItem.ActionUrl;
        if ((actionUrl != null) && (!TextUtils.isEmpty(actionUrl))
                && (!"null".equalsIgnoreCase(actionUrl))) {
            this.moreText.setVisibility(View.VISIBLE);
            this.titleLayout.setEnabled(true);
        } else {
            this.moreText.setVisibility(View.GONE);
            this.titleLayout.setEnabled(false);
        }
        this.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads ActionUrl and Title at tap time, so it follows whatever item is bound at
                // that moment.
                CountdownBookListHolder.this.openLink(CountdownBookListHolder.this.dynamicItem.ActionUrl, CountdownBookListHolder.this.dynamicItem.Title);
            }
        });

        if (this.adapter != null) {
            this.adapter.setItems(this.bookList);
            this.adapter.setSiteId(this.dynamicItem.SiteId);
        }

        onShow();
    }

    // Takes books starting at index, wrapping around to the start of the list
    private void fillBooks(int index) {
        try {
            // Type 24 takes up to 8 books but never more than the list holds. Every other type
            // takes exactly 4 and repeats books when fewer exist. Example: 3 books starting at
            // index 0 give 0, 1, 2, 0.
            int size = 4;
            if (this.dynamicItem.ItemType == 24) {
                size = this.dynamicItem.BookList.size() <= 8 ? this.dynamicItem.BookList.size() : 8;
            }
            // index grows after each added book and goes back to 0 when it reaches the list size.
            // Example for type 25 with 10 books: starting at 0 takes 0 to 3 and ends at 4, the
            // next fill takes 4 to 7 and ends at 8, and the one after takes 8, 9, 0, 1 and ends at
            // 2.
            for (int i = 0; i < size; index++) {
                if (index >= this.dynamicItem.BookList.size()) {
                    index = 0;
                }
                BookStoreItem item = this.dynamicItem.BookList.get(index);
                this.bookList.add(item);
                i++;
            }
            // Only type 25 keeps the end position, so type 24 and all other types restart from the
            // same currentIndex each time.
            if (this.dynamicItem.ItemType == 25) {
                this.currentIndex = index;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Splits the remaining milliseconds into whole hours, minutes within the hour and seconds
     * within the minute, and zero or negative input shows 00, 00, 00. Example: 3,725,000 ms gives
     * 01, 02 and 05. Hours are not capped, so 100 hours prints as 100.
     */
    public void setCountdown(long millisUntilFinished) {
        long hours = 0L;
        long minutes = 0L;
        long second = 0L;
        if (millisUntilFinished > 0L) {
            hours = millisUntilFinished / 3600000L;
            minutes = millisUntilFinished % 3600000L / 60000L;
            second = millisUntilFinished % 60000L / 1000L;
        }
        this.hoursText.setText(String.format("%02d", new Object[]{Long.valueOf(hours)}));
        this.minutesText.setText(String.format("%02d", new Object[]{Long.valueOf(minutes)}));
        this.secondsText.setText(String.format("%02d", new Object[]{Long.valueOf(second)}));
    }

    @Override
    public void onShow() {
        // The exposure listener is created once and reused; it stays registered only once on the
        // RecyclerView.
        if (this.exposureTracker == null) {
            this.exposureTracker = new RecyclerViewScrollListener(new ExposureListener() {
                @Override
                public void onItemsExposed(ArrayList<Object> list) {
                    // Exposure reports are dropped when the context is not a BaseActivity.
                    if ((CountdownBookListHolder.this.context instanceof BaseActivity))
                        ((BaseActivity) CountdownBookListHolder.this.context).withList(CountdownBookListHolder.this.subtitle, list);
                }
            });
        }
        this.recyclerView.removeOnScrollListener(this.exposureTracker);
        this.recyclerView.addOnScrollListener(this.exposureTracker);
    }

    @Override
    public void onHide() {
        // Does nothing before onShow has built the listener.
        if (this.exposureTracker != null)
            this.exposureTracker.trackRecyclerView(this.recyclerView);
    }
}

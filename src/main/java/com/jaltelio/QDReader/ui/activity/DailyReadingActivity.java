/*
 * Shows the daily-reading list. onCreate sets up the refresh layout through onNoticeClick, then
 * fills the adapter from the items DailyReadingManager already holds; showLoadingMore reloads them
 * when the layout reports a refresh. Each time showItems gets a non-empty list it calls
 * showHeader, which requests ads for pageKey and inserts into the adapter those that carry an
 * Extra.Position. Most ad-callback paths then call showFooter, which scrolls to the book named by
 * the launching intent. The UiHandler is shared by showFooter's delayed scroll and onDestroy,
 * which clears its pending callbacks.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;

import com.jaltelio.QDReader.autotracker.listener.ExposureListener;
import com.jaltelio.QDReader.autotracker.listener.RecyclerViewScrollListener;
import com.jaltelio.QDReader.component.api.AdApi;
import com.jaltelio.QDReader.component.api.DailyReadingManager;
import com.jaltelio.QDReader.component.entity.DailyReadingItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DailyReadingAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DailyReadingActivity extends BaseActivity {

    private DailyReadingAdapter adapter;
    private QDRefreshLayout refreshLayout;
    private UiHandler handler;
    /**
     * Ad position key passed to AdApi.getAdByPositionAndBook in showHeader.
     */
    private String pageKey = "meiridaodu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_no_toolbar_layout);
        // Created here so that showFooter's postDelayed has a target; onDestroy later drops
        // whatever it still has queued.
        handler = new UiHandler(null);
        onNoticeClick();
        // Uses the list the manager already holds. If that list is null or empty, nothing is drawn
        // and no ad request is made.
        showItems(DailyReadingManager.getInstance().getItems());
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending callback and message, including the delayed
            // scroll posted by showFooter, so it cannot run after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Besides setting the title, assigns refreshLayout and wires its listeners; it must run before
     * showItems, which dereferences refreshLayout.
     */
    private void onNoticeClick() {
        setTitle(getResources().getString(R.string.meiri_daodu));
        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        // Pull-to-refresh starts disabled, yet the listener below is still registered, so
        // showLoadingMore runs whenever the layout reports a refresh.
        refreshLayout.setEnabled(false);
        refreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_f6f6f6));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showLoadingMore();
            }
        });
        // Items that scroll into view are reported as a list and passed to withList, tagged with
        // simpleClassName.
        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerViewScrollListener(new ExposureListener() {
            @Override
            public void onItemsExposed(ArrayList<Object> arrayList) {
                withList(simpleClassName, arrayList);
            }
        }));

    }

    private void showItems(ArrayList<DailyReadingItem> items) {
        if (items != null && items.size() > 0) {
            // The adapter is created and attached only on the first non-empty list. Later calls
            // reuse it and only replace its items.
            if (adapter == null) {
                adapter = new DailyReadingAdapter(this);
                adapter.setItems(items);
                refreshLayout.setAdapter(adapter);
            }
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // Every successful display requests ads again, so each reload leads to a fresh
            // insertAds pass and scroll.
            showHeader();
        }
    }

    private void showLoadingMore() {
        refreshLayout.setRefreshing(true);

        // The id is stored as a string with default "0". Long.parseLong throws
        // NumberFormatException if the stored value is not numeric.
        long BookStoreId = Long.parseLong(QDConfig.getInstance().GetSetting("SettingUedasGlobalId", "0"));
        // On success the spinner stops and the new items go through showItems; on error the
        // message is shown as the layout's loading error. onFinish does nothing.
        DailyReadingManager.getInstance().loadBookDailyReading(this, BookStoreId, true, false, new DailyReadingManager.DailyReadingCallback() {
            @Override
            public void onSuccess(ArrayList<DailyReadingItem> items) {
                refreshLayout.setRefreshing(false);
                showItems(items);
            }

            @Override
            public void onError(int code, String message) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setLoadingError(message);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds all rows each time the activity resumes. Before the first non-empty list there
        // is no adapter to notify.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showHeader() {
        try {
            AdApi.getAdByPositionAndBook(this, pageKey, -1L, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp response) {
                    // Ads are keyed by Extra.Position, and an entry without Position is dropped.
                    // SparseArray.put replaces, so Data [{Extra:{Position:3}},
                    // {Extra:{Position:3}}] leaves one entry at key 3 holding the second object.
                    SparseArray<JSONObject> adData = new SparseArray<>();
                    JSONObject json = response.toJson();
                    if (json != null) {
                        // Result 0 takes the parsing path. Any other Result still calls insertAds,
                        // with an empty array, and then showFooter.
                        if (json.optInt("Result") == 0) {
                            JSONArray array = json.optJSONArray("Data");
                            if (array != null) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    if (object != null) {
                                        JSONObject extra = object.optJSONObject("Extra");
                                        if (extra != null) {
                                            if (extra.has("Position")) {
                                                adData.put(extra.optInt("Position"), object);
                                            }
                                        }
                                    }
                                }
                                if (adapter != null) {
                                    adapter.insertAds(adData);
                                    showFooter();
                                }
                            }
                        } else {
                            adapter.insertAds(adData);
                            showFooter();
                        }
                    }
                }

                @Override
                public void onFailure(QDHttpResp response) {
                    // On failure an empty set is inserted, so the adapter still goes through
                    // insertAds and the scroll to the book.
                    SparseArray<JSONObject> adData = new SparseArray<>();
                    if (adapter != null) {
                        adapter.insertAds(adData);
                        showFooter();
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown by the request call are logged, not rethrown.
            Logger.exception(e);
        }
    }

    private void showFooter() {
        // Scrolls only when the manager holds more than one item.
        if (DailyReadingManager.getInstance().getItems() != null
                && DailyReadingManager.getInstance().getItems().size() > 1) {
            final Intent intent = getIntent();
            if (intent != null && adapter != null && handler != null && refreshLayout != null) {
                // The target comes from the qdBookId extra (default 0). indexOfBook turns it into
                // the adapter position that is scrolled to.
                final long bookId = getIntent().getLongExtra("qdBookId", 0);
                final int scrollToPos = adapter.indexOfBook(bookId);
                Logger.e("yw.qd", "scrollToPos: " + scrollToPos);
                // The scroll is posted 100 ms later rather than run at once, after insertAds has
                // changed the rows.
                handler.postDelayed(() -> refreshLayout.scrollToPosition(scrollToPos),100);
            }
        }
    }
}

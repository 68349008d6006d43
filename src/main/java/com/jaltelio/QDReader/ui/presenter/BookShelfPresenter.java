/*
 * Loads bookshelf entries for a group or a statistics filter on a background thread, hands them to
 * the attached view, and then enriches them with activity data from the server. Each load posts
 * the list to the main thread right away through the shared UiHandler. Unless filtering is on, it
 * also builds a request from up to 20 books, attaches the returned activity items to the same list
 * objects, and posts that list again. Page 0 replaces the view's books and any other page appends
 * to them. Once loadComments clears the handler, pending and later posts are dropped.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.os.Looper;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfHelper;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.BookShelfActivityItem;
import com.jaltelio.QDReader.component.entity.BookShelfItem;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.contract.BookShelfContract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookShelfPresenter extends BasePresenter<BookShelfContract.BookShelfView> implements BookShelfContract.BookShelfPresenter {
    /**
     * Main-thread handler shared by every callback here; null after loadComments, which is how
     * late background or network results know to skip the view.
     */
    private UiHandler handler;

    public BookShelfPresenter(BookShelfContract.BookShelfView view) {
        attachView(view);
        handler = new UiHandler(Looper.getMainLooper(), null);
    }

    @Override
    public void loadBookPage(final int groupId, final int pageIndex, boolean shouldFilterInActivity) {
        // When this flag is true the group query gets it as its third argument and no activity
        // request is made for the page.
        final boolean isMore = shouldFilterInActivity;
        // Display type comes from the stored "SettingDisplayType" setting, with "0" as the default
        // when it is absent, and is read on the calling thread before the task is queued.
        int displayType = Integer.valueOf(QDConfig.getInstance().GetSetting("SettingDisplayType", "0"));
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<BookShelfItem> list = BookShelfHelper.getGroupBookShelfItems(groupId, displayType, isMore);
                // The activity request runs before the first post, but its reply arrives
                // asynchronously, so the view normally sees the plain list first and the enriched
                // list later.
                if (!isMore) {
                    requestBookActivities(pageIndex, list);
                }
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null) {
                                // Page 0 goes to showBooks, which replaces the list; any other
                                // index goes to showMoreBooks, which appends.
                                if (pageIndex == 0) {
                                    if (isViewAttached()) {
                                        getView().showBooks(list);
                                    }
                                } else {
                                    if (isViewAttached()) {
                                        getView().showMoreBooks(list);
                                    }
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void updateStatistics(final int pageIndex, final BookStatistics statistics) {
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                final ArrayList<BookShelfItem> list = BookShelfHelper.getBookShelfItemsByStatistics(statistics);
                requestBookActivities(pageIndex, list);
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (list != null) {
                                if (pageIndex == 0) {
                                    if (isViewAttached()) {
                                        getView().showBooks(list);
                                    }
                                } else {
                                    if (isViewAttached()) {
                                        getView().showMoreBooks(list);
                                    }

                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a JSON object mapping book id to a type code and sends it; nothing is sent for a null
     * or empty list.
     */
    private void requestBookActivities(final int pageIndex, final ArrayList<BookShelfItem> list) {
        JSONObject postData = new JSONObject();
        if (list != null && list.size() > 0) {
            BookItem bookItem;
            // At most 20 books are sent, keyed by book id with their type code
            int count = 0;
            for (int i = 0; i < list.size(); i++) {
                if (count >= 20) break;
                BookShelfItem item = list.get(i);
                if (item != null) {
                    // Only entries with mType 0 and a book item are sent or counted, so other
                    // entries don't use up the 20 slots; if none qualify, an empty object is still
                    // sent.
                    if (item.getmType() == 0 && item.getBookItem() != null) {
                        count++;
                        bookItem = item.getBookItem();
                        // Type "qd" (any case) maps to 1, "audio" to 2, anything else to 0; for
                        // example, an "Audio" book with id 42 adds the pair "42": 2.
                        int bookType = bookItem.Type.equalsIgnoreCase("qd") ? 1 : (bookItem.Type.equalsIgnoreCase("audio") ? 2 : 0);
                        try {
                            postData.put(String.valueOf(bookItem.QDBookId), bookType);
                        } catch (JSONException e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            }
            fetchBookActivities(pageIndex, list, postData);
        }

    }

    /**
     * Sends the JSON and, on a successful reply, writes activity items straight into the
     * BookShelfItem objects the view already holds, then posts the same list again.
     */
    private void fetchBookActivities(final int pageIndex, final ArrayList<BookShelfItem> list, JSONObject postData) {
        BookRequestApi.requestSearch(AppContext.getContext(), postData.toString(), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp httpResponse) {
                JSONObject json = httpResponse.toJson();
                if (json != null) {
                    // A reply counts as success only when Result is 0 and Data is a non-empty
                    // array; any other reply leaves the list untouched and posts nothing.
                    if (json.optInt("Result") == 0) {
                        if (json.has("Data")) {
                            try {
                                JSONArray array = json.optJSONArray("Data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject obj = array.getJSONObject(i);
                                        long bookId = obj.optLong("WorkId");
                                        BookShelfActivityItem activityItem = new BookShelfActivityItem(obj);
                                        // Every list entry whose QDBookId equals WorkId gets the
                                        // same BookShelfActivityItem instance, so duplicates of
                                        // one book share it, and a later Data element with the
                                        // same WorkId overwrites an earlier one.
                                        for (int j = 0; j < list.size(); j++) {
                                            BookShelfItem item = list.get(j);
                                            if (item != null && item.getBookItem() != null) {
                                                if (bookId == item.getBookItem().QDBookId) {
                                                    item.setActivityItem(activityItem);
                                                }
                                            }
                                        }
                                    }

                                    // If a JSONException stops the loop early, the matches already
                                    // made stay on the items, but this repost is skipped.
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (list != null) {
                                                    if (pageIndex == 0) {
                                                        if (isViewAttached()) {
                                                            getView().showBooks(list);
                                                        }
                                                    } else {
                                                        if (isViewAttached()) {
                                                            getView().showMoreBooks(list);
                                                        }
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    }
                }
            }

            // Failures are ignored, so the view keeps the list it was shown without activity data.
            @Override
            public void onFailure(QDHttpResp httpResponse) {

            }
        });
    }

    /**
     * Besides the base class work, this drops queued posts and nulls the handler; nothing here
     * creates a new one, so this presenter can't update the view again afterwards.
     */
    @Override
    public void loadComments() {
        super.loadComments();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}

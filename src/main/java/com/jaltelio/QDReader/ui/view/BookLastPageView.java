/*
 * Shows a centered spinner while init(activity) requests the last-page data for the activity's
 * book id. The response is parsed into a BookLastPageItem, or null, and deliver passes it to the
 * activity's setBookInfo and then hides the view. The activity reference is the only shared state:
 * releaseResources clears it and deliver checks it, so calling init again after a release starts a
 * new delivery.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.BookLastPageItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.ui.activity.BookLastPageActivity;

import org.json.JSONObject;

/**
 * Loading cover of the book's last page: while it is shown it loads the page's data for the
 * activity's book and hands the result to the activity, then hides. A failed load hands null,
 * which the activity shows as an unfinished book.
 */
public class BookLastPageView extends FrameLayout {
    private BookLastPageActivity activity;

    public BookLastPageView(Context context) {
        super(context);
        init(context);
    }

    public BookLastPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Both constructors add only the spinner; nothing loads until init(activity) is called.
     */
    private void init(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Loads the last page of the activity's book again.
     */
    public void init(BookLastPageActivity activity) {
        this.activity = activity;
        setVisibility(VISIBLE);
        String url = Urls.getBookLastPageUrl(activity.getBookId());
        new QDHttpClient.Builder().build().enqueueGet(activity.toString(), url, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp resp) {
                JSONObject json = resp.toJson();
                // A missing Result reads as -1, so only an explicit 0 together with a Data object
                // counts as success; anything else, including an unparsable body, delivers null.
                JSONObject data = json != null && json.optInt("Result", -1) == 0 ? json.optJSONObject("Data") : null;
                deliver(data == null ? null : new BookLastPageItem(data));
            }

            @Override
            public void onFailure(QDHttpResp resp) {
                deliver(null);
            }
        });
    }

    private void deliver(BookLastPageItem item) {
        // After releaseResources the result is dropped and the view stays visible.
        if (activity == null) {
            return;
        }
        activity.setBookInfo(item);
        setVisibility(GONE);
    }

    /**
     * Drops the activity, so a load that ends after it is gone is not delivered.
     */
    public void releaseResources() {
        activity = null;
    }

    /**
     * This view opens no dialog of its own, so there is none to pause.
     */
    public void onPauseDialog() {
    }

    /**
     * This view opens no ticket dialog of its own, so there is none to hide.
     */
    public void hideTicketDialog() {
    }
}

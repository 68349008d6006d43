/*
 * Shows one daily recommended book (cover, name, intro) on the bookshelf, and on tap opens either
 * its detail page or the daily reading page. Data comes from DailyReadingManager through a
 * RecommendListener, whose onSuccess picks an item, binds it and reports an impression.
 * rotateRecommend and refreshData let callers step to the next item or reload. A static
 * dailyLoaded flag, shared by all instances, makes the first successful load move ahead by one
 * item, and detaching from the window clears it. needsRefresh, set when a refresh finds no
 * network, stops requestRecommend from loading.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.component.api.DailyReadingManager;
import com.jaltelio.QDReader.component.entity.DailyReadingItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.DailyReadingActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DailyReadingView extends RelativeLayout implements View.OnClickListener {

    /**
     * Static, so all instances share it; it is set after the first advance in onSuccess and
     * cleared in onDetachedFromWindow.
     */
    private static boolean dailyLoaded = false;

    private RelativeLayout dailyLayout;
    private ImageView coverView;
    private TextView bookNameText;
    private TextView introText;

    private BaseActivity activity;
    private TextView mainText;
    private TextView subText;
    private ImageView bookCover;
    private TextView dailyLabel;

    /**
     * Callback passed to each manager load; refreshData creates a new one if it is null.
     */
    private DailyReadingManager.DailyReadingCallback dataListener;

    private DailyReadingItem dailyItem;

    /**
     * While true, requestRecommend skips loading; it is set by RecommendListener.onRefresh when
     * there is no network and cleared by markNeedsRefresh.
     */
    private boolean needsRefresh = false;
    /**
     * Starts true and is set true again in each onSuccess; rotateRecommend does nothing while it
     * is false.
     */
    private boolean bindable = true;

    public DailyReadingView(Context context) {
        super(context);
        // The context must be a BaseActivity, or the cast throws.
        activity = (BaseActivity) context;
        dataListener = new RecommendListener(this);
        initViews(context);
        // Loading starts from the constructor, before the view is attached to a window.
        loadRecommend();
    }

    /**
     * 初始化View
     */
    private void initViews(Context context) {
        setPadding(0, 0, 0, 0);

        View rootView = LayoutInflater.from(context).inflate(R.layout.checkin_and_dailyreading_layout, null);
        View layoutBookCover = rootView.findViewById(R.id.layoutBookCover);
        bookCover = (ImageView) rootView.findViewById(R.id.qdivBookCover);
        mainText = (TextView) rootView.findViewById(R.id.tvMain);
        subText = (TextView) rootView.findViewById(R.id.tvSubMain);
        dailyLabel = (TextView) rootView.findViewById(R.id.tvDailyReadingLabel);
        TextView labelText = (TextView) rootView.findViewById(R.id.tvDailyReadingLabel2);
        // The root and the daily layout share this listener; onClick acts only on the
        // R.id.layoutDailyReading id.
        rootView.setOnClickListener(this);
        dailyLayout = (RelativeLayout) rootView.findViewById(R.id.layoutDailyReading);
        dailyLayout.setOnClickListener(this);
        coverView = (ImageView) rootView.findViewById(R.id.imgBookCover);
        bookNameText = (TextView) rootView.findViewById(R.id.txvBookName);
        introText = (TextView) rootView.findViewById(R.id.txvDes);

        addView(rootView, -1 ,-1);
    }

    /**
     * 加载每日推荐
     */
    private void loadRecommend() {
        // Catches and logs any exception from requestRecommend, such as a NumberFormatException
        // from parseLong, so it does not escape the constructor.
        try {
            requestRecommend();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Unlike loadRecommend, this passes any exception from requestRecommend to the caller.
     */
    public void refresh() {
        requestRecommend();
    }

    private void requestRecommend() {
        if (!needsRefresh) {
            // Reads the stored SettingUedasGlobalId, default "0", as a long; a non-numeric value
            // throws NumberFormatException.
            long uedasId = Long.parseLong(QDConfig.getInstance().GetSetting("SettingUedasGlobalId", "0"));
            DailyReadingManager.getInstance().loadBookDailyReading(
                AppContext.getContext(), uedasId, true, false, dataListener);
        }
    }

    public void refreshData(boolean useLocalData, boolean refreshInBackground) {
        // false fetches through loadDailyReading; true only steps to the next item through
        // rotateRecommend.
        if (!useLocalData) {
            if (dataListener == null) {
                dataListener = new RecommendListener(this);
            }
            DailyReadingManager.getInstance().loadDailyReading(getContext(), true, refreshInBackground, dataListener);
        } else {
            rotateRecommend();
        }
    }

    private void rotateRecommend() {
        // Needs an item to be bound already, so before the first success this returns without a
        // change.
        if (!bindable || dailyItem == null) {
            return;
        }
        // nextItem gives the item to show next; its callback asks the manager to send local data
        // to dataListener, so onSuccess may bind again later.
        dailyItem = DailyReadingManager.getInstance().nextItem(new DailyReadingManager.LocalLoadCallback() {
            @Override
            public void onLocalLoaded(ArrayList<DailyReadingItem> dailyReadingItems) {
                DailyReadingManager.getInstance().loadLocalData(dataListener);
            }
        });
        // Binds whatever nextItem returned; a null result shows the placeholders.
        bindData();
    }

    /**
     * 重新刷新书籍
     */
    public void reloadRecommend() {
        long uedasId = Long.parseLong(QDConfig.getInstance().GetSetting("SettingUedasGlobalId", "0"));
        DailyReadingManager.getInstance().loadBookDailyReading(AppContext.getContext(), uedasId, true, true, dataListener);
    }

    private void bindData() {
        if (dailyItem != null) {
            String title = dailyItem.BookName;
            String intro = dailyItem.BookIntro;

            // A blank name or intro shows "--"; the default cover serves as both the placeholder
            // and the error image.
            bookNameText.setText(FormatUtils.isBlank(title) ? "--" : title);
            introText.setText(FormatUtils.isBlank(intro) ? "--" : intro);
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, dailyItem.BookId, coverView,
                R.drawable.defaultcover, R.drawable.defaultcover);

            // Each bind of a non-null item reports one impression; recommendStyle 0 sets column
            // rengongtuijian, and any other value sets zhinengtuijian plus AlgInfo as algid.
            AutoTrackerItem autoTrackerItem = new AutoTrackerItem();
            autoTrackerItem.setEvent("impression");
            autoTrackerItem.setEventType(1);
            autoTrackerItem.setPn("QDBookShelfPagerFragment");
            autoTrackerItem.setDt("1");
            autoTrackerItem.setDid(String.valueOf(dailyItem.BookId));
            autoTrackerItem.setEx1(dailyItem.Honor);
            if (dailyItem.recommendStyle == 0) {
                autoTrackerItem.setCol("rengongtuijian");
            } else {
                autoTrackerItem.setCol("zhinengtuijian");
                autoTrackerItem.setAlgid(dailyItem.AlgInfo);
            }
            AutoTracker.reportItem(autoTrackerItem);

        } else {
            bookNameText.setText("--");
            introText.setText("--");
            coverView.setImageResource(R.drawable.defaultcover);
        }
    }

    @Override
    public void onClick(View v) {
        if (v ==  null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layoutDailyReading :
                // recommendStyle 0 opens the book detail page; any other style opens the daily
                // reading page.
                if (dailyItem == null) return;
                if (dailyItem.recommendStyle == 0) {
                    openBookDetail();
                } else {
                    openDailyReading();
                }
                break;
        }
    }

    /**
     * 打开书籍详情页
     */
    private void openBookDetail() {
        // A missing item or a negative BookId returns without opening anything.
        if (dailyItem == null || dailyItem.BookId <= -1) {
            return;
        }
        Intent intent = new Intent(getContext(),QDBookDetailActivity.class);
        intent.putExtra("ShowBookDetailItem", new ShowBookDetailItem(dailyItem.BookId));
        getContext().startActivity(intent);
    }

    /**
     * 打开每日导读页
     */
    private void openDailyReading() {
        if (dailyItem == null) {
            return;
        }
        Intent intent = new Intent(getContext(),DailyReadingActivity.class);
        intent.putExtra("qdBookId", dailyItem.BookId);
        // From an Activity context the page is started for a result with request code 1038; from
        // any other context it is started plainly.
        if (getContext() instanceof Activity) {
            ((Activity)getContext()).startActivityForResult(intent, 1038);
        } else {
            getContext().startActivity(intent);
        }
        // Tracks the open through UedasUidLoader with two IdNamePair values, the item's AlgInfo
        // and "recommend".
        UedasUidLoader.track("qd_A07", false, new IdNamePair(20161024, dailyItem.AlgInfo),
            new IdNamePair(20162009, "recommend"));
    }

    public void markNeedsRefresh() {
        // Clears the flag, so requestRecommend loads again on its next call.
        this.needsRefresh = false;
    }

    private static void resetDailyLoaded() {
        dailyLoaded = false;
    }

    static class RecommendListener implements DailyReadingManager.DailyReadingCallback {

        /**
         * owner is read once from the weak reference in the constructor and then kept as a direct
         * field; each callback checks it for null first.
         */
        WeakReference<DailyReadingView> ownerRef;
        DailyReadingView owner;

        public RecommendListener(DailyReadingView view) {
            ownerRef = new WeakReference<>(view);
            owner = ownerRef.get();
        }

        @Override
        public void onRefresh() {
            if (owner == null) {
                return;
            }
            // With any connection, the SettingLastDailyReadingRequestTime setting is reset to "0"
            // and a network reload runs. With none, needsRefresh is set so requestRecommend skips
            // loading, and the current item is bound again.
            if (NetworkUtil.isWifiConnected() || NetworkUtil.isNetworkAvailable()) {
                QDConfig.getInstance().SetSetting("SettingLastDailyReadingRequestTime", "0");
                owner.refreshData(false, false);
            } else {
                owner.needsRefresh = true;
                owner.bindData();
            }
        }

        @Override
        public void onSuccess(ArrayList<DailyReadingItem> data) {
            if (owner != null && data != null && data.size() != 0) {
                // The index is limited to the first six items through limit = min(size, 6).
                // Example: 10 items and manager index 8 give 8 % 6 = 2, and 3 items with index 7
                // give 1. A negative index such as -4 stays -4 after the modulo and is raised to
                // 0.
                int limit = data.size() < 6 ? data.size() : 6;
                int index = DailyReadingManager.getInstance().getIndex();
                index = index % limit;
                index = index < 0 ? 0 : index;

                owner.dailyItem = data.get(index);
                owner.bindable = true;
                // A null entry at that index makes this listener load local data through the
                // manager instead of binding.
                if (owner.dailyItem == null) {
                    DailyReadingManager.getInstance().loadLocalData(RecommendListener.this);
                } else {
                    Context context = owner.getContext();
                    // Any Activity context is cast to BaseActivity; withIds then registers the
                    // daily layout id with the picked item.
                    if (context instanceof Activity) {
                        ((BaseActivity)owner.getContext()).withIds(new int[] {R.id.layoutDailyReading}, owner.dailyItem);
                    }
                    Logger.e("yw.qd", "bindData onSuccess: ");
                    owner.bindData();
                    // On the first success since dailyLoaded was cleared, it binds the picked
                    // item, then moves to the next item and binds again, so the book shown is one
                    // past the picked index.
                    if (!dailyLoaded && owner.dailyItem != null) {
                        owner.dailyItem = DailyReadingManager.getInstance().nextItem(
                            new DailyReadingManager.LocalLoadCallback() {
                                @Override
                                public void onLocalLoaded(ArrayList<DailyReadingItem> dailyReadingItems) {
                                    DailyReadingManager.getInstance().loadLocalData(RecommendListener.this);
                                }
                            });
                        owner.bindData();
                        dailyLoaded = true;
                    }
                }
            }
        }

        @Override
        public void onError(int code, String msg) {
            // On error the current item is bound again, or the placeholders are shown if none is
            // set.
            if (owner != null) {
                owner.bindData();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.e("yw.qd", "onAttachedToWindow: ");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.e("yw.qd", "onDetachedFromWindow: ");
        // Clearing the shared flag lets the next success after reattaching move ahead one item
        // again.
        resetDailyLoaded();
    }
}

/*
 * Shows a book's chapter list so the reader can select chapters, see the price, then buy and
 * download them, all inside a pull-refresh layout whose refresh gesture is switched off. The
 * constructor builds the views and loads chapters through ChapterDownloadChecker. It then fetches
 * batch pricing with BuyApi.fetchChapterList and, if enabled, discount events, and each answer
 * ends in refreshPrice. refreshPrice recomputes totals from selectedChapterIds and chooses between
 * the recharge bar and the quick-charge view. A purchase runs buySelectedChapters, then
 * purchaseChapters, then a BuyApi call, and then one ChapterManager download per chapter; each
 * ChapterDownloadListener reports to onChapterBought until pendingChapters is empty. UI changes
 * are routed as UiHandler messages to handleMessage, and the downloading, buying, buyingSome and
 * loaded flags decide whether selection and the action button are enabled.
 */
package com.jaltelio.QDReader.ui.view.buy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.callback.ChapterContentCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.ChapterManager;
import com.jaltelio.QDReader.component.cache.VolumeDao;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.ChapterContentItem;
import com.jaltelio.QDReader.component.entity.ChapterItem;
import com.jaltelio.QDReader.component.entity.VolumeItem;
import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.entity.bookorder.EventInfoItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.progressbar.CircleProgressBar;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScroller;
import com.jaltelio.QDReader.framework.widget.recyclerviewfastscroll.FastScrollerViewProvider;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.ChapterDownloadChecker;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.BuyActivity;
import com.jaltelio.QDReader.ui.adapter.BatchOrderAdapter;
import com.jaltelio.QDReader.ui.dialog.batchorder.CouponPopup;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.ui.viewholder.ChapterViewHolder;
import com.jaltelio.QDReader.ui.widget.PopupMenu;
import com.jaltelio.QDReader.ui.widget.VolumeHeaderDecoration;
import com.jaltelio.QDReader.util.BuyResultToast;
import com.jaltelio.QDReader.util.ChargeHelper;
import com.jaltelio.QDReader.util.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most UI updates are posted as messages to the UiHandler built with this view as its callback, so
 * handleMessage is the single place they are applied.
 */
public class BuyChapterView extends QDRefreshLayout implements Handler.Callback {
    /**
     * Values of msg.what dispatched in handleMessage; each must stay distinct. ONE_SECOND is not a
     * message code but a millisecond unit, used only for the delayed reload in showBuyingProgress.
     */
    private static final int BUY_SUCCESS = 2;
    private static final int ONE_SECOND = 1000;
    private static final int BUY_FAILED = 3;
    private static final int DOWNLOAD_PROGRESS = 4;
    private static final int DOWNLOAD_FINISH = 5;
    private static final int SELECT_CHAPTERS = 0;
    private static final int BUY_SOME_CHAPTERS = 6;
    private static final int SHOW_TOAST_FOR_QUEUEING = 1;
    private static final int DISCOUNT_INFO_SUCCESS = 7;
    private static final int DISCOUNT_INFO_FAILED = 8;
    /**
     * Key under which setResultChapter puts the opening chapter id into the result intent of
     * BuyActivity.
     */
    private static final String PUSH_CHAPTER_ID = "chapterid";
    private long bookId;
    /**
     * Chapter to preselect and scroll to; zero or negative makes getCurrentChapterPosition pick
     * the first chapter that is not downloaded.
     */
    private long chapterId;
    private FastScroller fastScroller;
    private RecyclerView chapterList;
    private TextView btnFilter;
    private TextView btnBack;
    private ImageView bannerImage;
    private TextView bannerText;
    private TextView titleText;
    private View activityBanner;
    private View emptyView;
    private Context context;
    private RelativeLayout rootLayout;
    private RechargeBarView rechargeBarView;
    private QuickChargeView quickChargeView;
    private CircleProgressBar chargeProgress;
    private LinearLayout couponLayout;
    private TextView couponIcon;
    private TextView couponName;
    private RelativeLayout tipInfoLayout;
    private LinearLayout eventInfoLayout;
    private TextView eventInfoIcon, eventInfoText;
    private CouponPopup couponDialog;
    private LinearLayout priceBottomLayout;
    /**
     * downloading runs from a successful purchase start until DOWNLOAD_FINISH; buying runs from
     * purchaseChapters until BUY_SUCCESS or BUY_FAILED; downloadSuccess turns false if any chapter
     * of the batch fails; buyingSome asks the next BUY_SOME_CHAPTERS message to retry the
     * purchase.
     */
    private boolean downloading, buying, downloadSuccess = true, buyingSome;
    /**
     * Index of the chosen filter menu item, 0 to 3, matching the type values in filterChapters;
     * reset to 0 after a download batch finishes.
     */
    private int filterType;
    /**
     * Turns true once a batch-info response arrives, on success or failure; until then the action
     * text shows loading and the action stays disabled.
     */
    private boolean loaded;

    /**
     * Replaced from VolumeDao on every chapter load; position i maps to volume index i + 1 in
     * getVolumeIndex.
     */
    ArrayList<VolumeItem> volumeList = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * Height of one volume header row in pixels (30dp), used as the unit for scroll corrections.
     */
    private int rowHeight;
    /**
     * Set when the target chapter lies below the visible range; the next onScrolled call consumes
     * it to fine-tune the offset.
     */
    private boolean pendingScroll;

    /**
     * Index in chapters of the opening chapter, or -1 when getCurrentChapterPosition finds none.
     */
    private int currentChapterPos;
    /**
     * While the list is dragging or settling, SELECT_CHAPTERS skips the adapter refresh; a later
     * message catches up.
     */
    private boolean isScrolling;

    /**
     * Kept sorted by ascending MinBuyChapterCount after parseEventInfo, which findAvailableEvent
     * and findNextEvent depend on.
     */
    private ArrayList<EventInfoItem> eventList = new ArrayList<>();
    private ArrayList<ChapterItem> chapters = new ArrayList<>();
    /**
     * Chapters of the current purchase whose download result has not yet come back; when it
     * empties, onChapterBought ends the batch.
     */
    private ArrayList<ChapterItem> pendingChapters = new ArrayList<>();
    /**
     * Ids of the selected chapters. Calls to remove pass a long, which boxes to Long, so
     * ArrayList.remove(Object) is used rather than remove by index.
     */
    private ArrayList<Long> selectedChapterIds = new ArrayList<>();
    private ArrayList<CouponItem> coupons = new ArrayList<>();
    /**
     * Messages waiting for showToastQueue, which shows them one at a time with a gap of about two
     * seconds.
     */
    private ArrayList<String> toastQueue = new ArrayList<>();
    private PopupMenu filterPopup;
    private BatchOrderAdapter chapterAdapter;
    private UiHandler handler;
    /**
     * Batch-info values: price is the whole-book price; rebateTotalPrice and fixTotalPrice stay -1
     * when the response lacks them, and -1 means the alternative is not offered.
     */
    private int price = 0;
    private int rebateTotalPrice = -1;
    private int fixTotalPrice = -1;
    /**
     * balance stays -1 until batch info sets it; cashBalance is derived as balance minus
     * freeBalance inside updatePriceInfo.
     */
    protected int balance = -1;
    protected int freeBalance = -1;
    protected int cashBalance = 0;
    /**
     * Opaque value set from outside through setAlgInfo and passed unchanged to both buy API calls.
     */
    private String algInfo;
    protected int isAutoBuy;

    /**
     * Filled by refreshPrice. A selected chapter counts as free if it needs no buying or if its
     * UpdateTime is older than the FreeBalanceBuyHours window; other paid chapters count as
     * need-buy. These counts decide whether free balance and coupons apply.
     */
    private int selectedFreeCount;
    private int selectedNeedBuyCount;
    /**
     * totalPrice minus couponDiscount, or plain totalPrice when any selected chapter is a need-buy
     * one; compared against balances to pick the charge view.
     */
    private int actualPayment;
    private int couponDiscount;
    private int totalPrice = -1;
    /**
     * When 1, the book is sold only as a whole: tapping a paid chapter selects or clears
     * everything and buying requires every chapter selected.
     */
    protected int wholeSale;

    /**
     * mtmActive is true whenever MTMActivityType was present in the response, since the parse
     * defaults it to -1.
     */
    protected int mtmActivityType;
    protected String mtmTip;
    protected boolean mtmActive;

    /**
     * Progress of the running batch; DOWNLOAD_PROGRESS gets batchDone * 100 / batchTotal.
     */
    private int batchTotal;
    private int batchDone;
    private ChargeWayItem chargeWay;

    /**
     * Set when the reader picks the other-charge option; showBuyingProgress does nothing while it
     * is true.
     */
    private boolean otherChargeOpened;
    /**
     * -1 means not requested or failed, 0 means in flight, 1 means received; requestBatchDiscount
     * only starts a request from -1.
     */
    private int discountState = -1;
    private boolean toastShowing;
    private long lastToastTime;
    protected LayoutInflater inflater;

    /**
     * Handles taps on a chapter row. The row tag carries the view holder and the adapter position,
     * and that position is used directly as an index into chapters.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.layoutRoot: {
                    // Taps are ignored while buying or downloading, so the selection cannot change
                    // under a running batch.
                    if (canSelectChapters()) {
                        BatchOrderAdapter.ChapterTag tag = (BatchOrderAdapter.ChapterTag) view.getTag();
                        ChapterViewHolder holder = tag.holder;
                        int selectedIndex = tag.position;
                        ChapterItem chapterItem = chapters.get(selectedIndex);
                        // Downloaded chapters cannot be toggled.
                        if (!chapterItem.isDownLoad) {
                            // The box is set to the opposite of its current state first, so
                            // isChecked read below is the state after the tap.
                            if (holder.batchSelectCheckBox.isChecked()) {
                                holder.batchSelectCheckBox.setCheckAnimation(false);
                            } else {
                                holder.batchSelectCheckBox.setCheckAnimation(true);
                            }
                            boolean isChecked = holder.batchSelectCheckBox.isChecked();
                            // For a whole-sale book a paid chapter toggles the whole selection;
                            // selecting also shows the batch-order dialog through
                            // setAllChaptersSelected.
                            if (wholeSale == 1 && chapterItem.Price > 0) {
                                setAllChaptersSelected(isChecked);
                                refreshPrice();
                                handler.sendEmptyMessage(SELECT_CHAPTERS);
                            } else {
                                if (isChecked) {
                                    selectedChapterIds.add(chapterItem.ChapterId);
                                } else {
                                    selectedChapterIds.remove(chapterItem.ChapterId);
                                }
                                refreshPrice();
                                handler.sendEmptyMessage(SELECT_CHAPTERS);
                            }
                        }
                    }
                }
                default: {
                    break;
                }
            }
        }
    };
    /**
     * Back closes BuyActivity; filter opens the filter popup and records a tracking event.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(bookId));
            switch (v.getId()) {
                case R.id.btn_back: {
                    if (context instanceof BuyActivity) {
                        ((BuyActivity) context).finish();
                    }
                    break;
                }
                case R.id.btn_filter: {
                    UedasUidLoader.track("qd_M14", false, idNamePair);
                    // showFilterMenu rebuilds the items each time, so the selected index is
                    // applied afterwards to mark the current filterType.
                    showFilterMenu();
                    filterPopup.setSelectedIndex(filterType);
                    filterPopup.show(v, true);
                    // The arrow points up while the popup is open; the dismiss listener set in
                    // showFilterMenu turns it back.
                    btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_shangjiantou_huise, 0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Returns the 1-based position of the chapter's volume in volumeList, or 0 if no VolumeCode
     * matches. Callers multiply it by rowHeight to allow for header rows; a chapter in the third
     * volume gives 3.
     */
    private int getVolumeIndex(int chapterPos) {
        int volumePos = 0;
        ChapterItem item = chapters.get(chapterPos);
        for (int i = 0; i < volumeList.size(); i++) {
            //find the volume index item
            if (item.VolumeCode.equals(volumeList.get(i).VolumeCode)) {
                volumePos = i + 1;
                break;
            }
        }
        return volumePos;
    }

    /**
     * Tracks scroll state for isScrolling and, after a far jump, makes one correction so the
     * target chapter lands just below its volume header.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            switch (scrollState) {
                case RecyclerView.SCROLL_STATE_IDLE: {
                    isScrolling = false;
                    break;
                }
                case RecyclerView.SCROLL_STATE_DRAGGING: {
                    isScrolling = true;
                    break;
                }
                case RecyclerView.SCROLL_STATE_SETTLING: {
                    isScrolling = true;
                    break;
                }
                default:
                    break;
            }
            super.onScrollStateChanged(recyclerView, scrollState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Consumed at once so that the scrollBy below, which raises another onScrolled, does
            // not correct twice.
            if (pendingScroll) {
                pendingScroll = false;

                // Clamps the target into the list bounds.
                int targetPos = currentChapterPos;
                if (targetPos >= chapters.size()) {
                    targetPos = chapters.size() - 1;
                }
                if (targetPos < 0) {
                    targetPos = 0;
                }
                int firstIndex = layoutManager.findFirstVisibleItemPosition();

                int targetVolumeIndex = getVolumeIndex(targetPos);
                int firstVolumeIndex = getVolumeIndex(firstIndex);

                //distance
                int chapterIndex_visible = targetPos - firstIndex - 1;
                int dis;
                if (chapterIndex_visible < 0 || chapterIndex_visible >= chapterList.getChildCount()) {
                    dis = -rowHeight;
                } else {
                    dis = chapterList.getChildAt(chapterIndex_visible).getTop() - rowHeight * (targetVolumeIndex - firstVolumeIndex + 2);
                }
                //scroll
                chapterList.scrollBy(0, dis);
            }
        }
    };

    /**
     * The only constructor that sets up views and loads data. handler must exist before any
     * message is sent, initViews needs rootLayout from getChildView, and the download callback
     * registered here must be removed with releaseCache.
     */
    public BuyChapterView(Context context, long bookId, long chapterId) {
        super(context);
        this.context = context;
        this.bookId = bookId;
        this.chapterId = chapterId;
        handler = new UiHandler(this);
        initViews();
        initState();
        bindListeners();
        ChapterDownloadChecker.getInstance().registerDownloadCallback(this.context); //register callback to listen the download state
        loadChapters(true);
    }

    /**
     * Layout-inflation constructors only call super and leave all fields that the other
     * constructor sets unset.
     */
    public BuyChapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BuyChapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds the content once and returns the same RelativeLayout afterwards; initViews looks up
     * every child inside it.
     */
    @Override
    protected View getChildView() {
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(getContext());
            inflater = LayoutInflater.from(getContext());
            View view = inflater.inflate(R.layout.buy_chapter_view, null);
            rootLayout.addView(view);
        }
        return rootLayout;
    }

    /**
     * Caches view references; rowHeight converts 30dp to pixels, for example 90 px at density 3.
     */
    private void initViews() {
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, context.getResources().getDisplayMetrics());

        btnBack = rootLayout.findViewById(R.id.btn_back);
        btnFilter = rootLayout.findViewById(R.id.btn_filter);
        titleText = rootLayout.findViewById(R.id.title);

        activityBanner = rootLayout.findViewById(R.id.bookstore_booklist_activity);
        bannerText = rootLayout.findViewById(R.id.bookstore_booklist_activity_text);
        bannerImage = rootLayout.findViewById(R.id.bookstore_booklist_activity_img);

        emptyView = rootLayout.findViewById(R.id.emptyView);
        chapterList = rootLayout.findViewById(R.id.recycler_list);
        fastScroller = rootLayout.findViewById(R.id.fastScrollBar);
        fastScroller.setBubbleColor(Color.RED);
        fastScroller.setHandleColor(Color.RED);
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
        // The fast scroller is attached to chapterList before its view provider is set.
        fastScroller.setRecyclerView(chapterList);
        FastScrollerViewProvider viewProvider = new FastScrollerViewProvider();
        fastScroller.setViewProvider(viewProvider);

        priceBottomLayout = rootLayout.findViewById(R.id.buy_chapter_price_bottom);
        rechargeBarView = rootLayout.findViewById(R.id.recharge_bar_view);
        quickChargeView = rootLayout.findViewById(R.id.quick_charge_view);
        chargeProgress = rootLayout.findViewById(R.id.charge_progressbar);

        tipInfoLayout = rootLayout.findViewById(R.id.tip_info_layout);

        eventInfoLayout = rootLayout.findViewById(R.id.event_info_layout);
        eventInfoIcon = rootLayout.findViewById(R.id.event_info_icon);
        eventInfoText = rootLayout.findViewById(R.id.event_info);

        couponLayout = rootLayout.findViewById(R.id.coupon_layout);
        couponIcon = rootLayout.findViewById(R.id.coupon_icon);
        couponName = rootLayout.findViewById(R.id.coupon_name);

    }

    /**
     * Wires the toolbar, charge and tip views. Pull to refresh is disabled because chapter loading
     * is started in code.
     */
    private void bindListeners() {
        setRefreshEnable(false);
        btnFilter.setOnClickListener(toolbarClickListener);
        btnBack.setOnClickListener(toolbarClickListener);
        quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdNamePair idNamePair = new IdNamePair(20161017, String.valueOf(bookId));
                // Marks that the quick-charge path was taken, so showBuyingProgress will reload
                // and retry the purchase afterwards.
                otherChargeOpened = false;
                // Shortfall divided by 100 and rounded to two places. Example: actualPayment 1250
                // and cashBalance 300 give 9.5, and the tracking call then sends 950.0.
                double freePrice = (actualPayment - cashBalance) / 100.0;
                double price = ChargeHelper.round(freePrice, 2);
                if (context instanceof BuyActivity) {
                    ChargeHelper.quickCharge((BuyActivity) context, price, chargeWay, null);
                }
                UedasUidLoader.track("qd_M19", false, idNamePair, new IdNamePair(20161036, String.valueOf(price * 100.0)));
            }
        });
        quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UedasUidLoader.track("qd_M20", false, new IdNamePair(20161017, String.valueOf(bookId)));
                otherChargeOpened = true;
                openOtherCharge();
            }
        });
        quickChargeView.setExplainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FreeBalanceBuyHours cloud value is put into the explanation text unparsed.
                String hours = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
                String format = String.format(context.getString(R.string.format_balance_explain), hours);
                QDToast.show(context, format, 1);
            }
        });
        rechargeBarView.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UedasUidLoader.track("qd_M18", false, new IdNamePair(20161017, String.valueOf(bookId)));
                // The main action button starts a purchase of the current selection.
                buySelectedChapters();
            }
        });
        rechargeBarView.setExplainListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hours = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
                String format = String.format(context.getString(R.string.format_balance_explain), hours);
                QDToast.show(context, format, 1);
            }
        });
        tipInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon popup is created once and reused; its data is refreshed only when it
                // is not already showing.
                if (couponDialog == null) {
                    couponDialog = new CouponPopup(context);
                }
                if (!couponDialog.isShowing()) {
                    couponDialog.setType(couponDiscount);
                    couponDialog.updateData(coupons, eventList);
                    couponDialog.show();
                }

                AutoTracker.trackClick(((BaseActivity) context).getSimpleClassName(), "1", "layoutCoupon", String.valueOf(bookId)
                        , null, null, String.valueOf(chapterId), null, null);
            }
        });
    }

    /**
     * Starts with the action disabled and the quick-charge view hidden until batch info and
     * refreshPrice decide otherwise.
     */
    private void initState() {
        eventInfoLayout.setVisibility(View.GONE);
        rechargeBarView.setViewType(1);
        rechargeBarView.setActionEnable(false);
        rechargeBarView.setProgressBarStatus(false);

        ChargeWayItem chargeWayItem = ChargeInfoSetManager.getIntence().getLastChargeWay();
        quickChargeView.setViewType(1);
        quickChargeView.showOtherCharge(chargeWayItem);
        quickChargeView.setVisibility(View.GONE);

        showSelectedCount(0);
    }

    /**
     * Dispatches on msg.what and always returns true to mark the message handled.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case SELECT_CHAPTERS: {
                // The adapter gets the current selection and redraws everything; skipped while
                // scrolling.
                if (!isScrolling && chapterAdapter != null) {
                    chapterAdapter.setSelectedChapterIds(selectedChapterIds);//update map
                    chapterAdapter.notifyDataSetChanged();
                }
                break;
            }
            // Queues the text and starts draining only if no drain is in progress.
            case SHOW_TOAST_FOR_QUEUEING: {
                String toastText = (String) msg.obj;
                toastQueue.add(toastText);
                if (!toastShowing) {
                    showToastQueue();
                }
                break;
            }
            // Ends the buying phase and hands the chapter id back to BuyActivity as the result.
            case BUY_SUCCESS: {
                chargeProgress.setVisibility(View.GONE);
                buying = false;
                setResultChapter();
                break;
            }
            case BUY_FAILED: {
                buying = false;
                break;
            }
            // obj holds the integer percent computed in onChapterBought; the result is set again
            // on each step.
            case DOWNLOAD_PROGRESS: {
                setResultChapter();
                int result = (int) msg.obj;
                rechargeBarView.setActionText(String.format(context.getString(R.string.batch_download_persent), result));
                break;
            }
            // Ends the batch: it resets the filter and UI state and reloads batch info so prices
            // and needBuy flags reflect the purchase.
            case DOWNLOAD_FINISH: {
                filterType = 0;
                downloading = false;
                downloadSuccess = true;
                btnFilter.setClickable(true);
                btnFilter.setText(context.getString(R.string.shaixuan));
                rechargeBarView.setActionEnable(true);
                rechargeBarView.setActionText(context.getString(R.string.batch_download));
                rechargeBarView.setProgressBarStatus(false);
                loadBatchInfo(false);
                break;
            }
            // Sent at the end of every refreshPrice; it buys only when showBuyingProgress armed
            // buyingSome, and the flag is cleared so the retry happens once.
            case BUY_SOME_CHAPTERS: {
                if (buyingSome) {
                    buySelectedChapters();
                }
                buyingSome = false;
                break;
            }
            // parseEventInfo ends with refreshPrice, so the event line appears without another
            // message.
            case DISCOUNT_INFO_SUCCESS: {
                discountState = 1;
                JSONObject json = (JSONObject) msg.obj;
                parseEventInfo(json);
                break;
            }
            // Going back to -1 lets a later load ask for discounts again.
            case DISCOUNT_INFO_FAILED: {
                discountState = -1;
                refreshPrice();
                break;
            }
        }
        return true;
    }

    /**
     * Shows queued toasts one at a time. If more than two seconds have passed since the last one,
     * the head is shown and removed at once and the method recurses; otherwise the same is done
     * after a 2000 ms delay. toastShowing stays true until the queue is empty. Example: two
     * messages 0.5 s after a toast make the first wait 2 s and the second 2 s more.
     */
    private void showToastQueue() {
        try {
            toastShowing = true;
            final String toastText;
            long currTime = System.currentTimeMillis();
            if (toastQueue.size() <= 0) {
                toastShowing = false;
                return;
            } else {
                toastText = toastQueue.get(0);
            }
            long timeInterval = currTime - lastToastTime;
            if (timeInterval > 2000L) {
                QDToast.show(context, toastText, 1);
                toastQueue.remove(0);
                lastToastTime = currTime;
                showToastQueue();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QDToast.show(context, toastText, 1);
                        toastQueue.remove(0);
                        lastToastTime = System.currentTimeMillis();
                        showToastQueue();
                    }
                }, 2000L);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Asks ChapterDownloadChecker for the chapter list; force is passed through unchanged.
     */
    private void loadChapters(boolean force) {
        rechargeBarView.setActionText(context.getString(R.string.loading_title));
        rechargeBarView.setProgressBarStatus(true);
        ChapterDownloadChecker.getInstance().loadChapters(bookId, force, new ChapterDownloadChecker.ChapterListCallback() {
            @Override
            public void onLoaded(ArrayList<ChapterItem> preloadChapterItems) {
                // The lists are replaced, not merged; batch info and the discount request are
                // chained only after chapters exist, because both depend on them.
                chapters.clear();
                volumeList.clear();
                VolumeDao volumeDao = new VolumeDao(bookId, QDUserManager.getInstance().getUserId());
                volumeList = volumeDao.getAll();
                chapters.addAll(preloadChapterItems);
                setupChapterList();
                loadBatchInfo(true);
                requestBatchDiscount();
            }

            @Override
            public void onEmpty() {
                // An empty result only queues an error toast; the list and the batch info are left
                // as they were.
                Message msg = new Message();
                msg.what = SHOW_TOAST_FOR_QUEUEING;
                msg.obj = context.getString(R.string.huoqu_shuji_xinxi_shibai);
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Fetches batch pricing, balances, coupons and per-chapter prices. fromPullLoad stops the
     * bar's progress indicator once a result arrives.
     */
    public void loadBatchInfo(final boolean fromPullLoad) {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onResponse(QDHttpResp response) {
                super.onResponse(response);
                try {
                    JSONObject json = response.toJson();
                    JSONObject data = json.optJSONObject("Data");
                    // Fields are parsed only when chapters are already loaded, because
                    // applyChapterPrices writes into those items.
                    if (data != null && chapters != null && chapters.size() > 0) {
                        price = data.optInt("Price", 0);
                        rebateTotalPrice = data.optInt("RebateTotalPrice",-1);
                        fixTotalPrice = data.optInt("FixTotalPrice",-1);
                        // optInt without a default yields 0 for a missing key, so a response
                        // without Balance leaves balance at 0 rather than -1.
                        balance = data.optInt("Balance");
                        freeBalance = data.optInt("FreeBalance");
                        mtmActivityType = data.optInt("MTMActivityType",-1);
                        mtmTip = data.optString("MTMTip");
                        mtmActive = mtmActivityType != -1;
                        isAutoBuy = data.optInt("IsAutoBuy", 0);
                        wholeSale = data.optInt("WholeSale", 0);
                        data.optInt("EnableBookUnitBuy", 0);
                        data.optInt("EnableBookUnitLease", 0);

                        //parse the coupons data
                        JSONArray jsonArray = data.optJSONArray("Coupons");
                        // Coupons are rebuilt from scratch on every response.
                        coupons.clear();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int length = jsonArray.length();
                            JSONObject jsonObj;
                            CouponItem couponItem;
                            for (int i = 0; i < length; i++) {
                                jsonObj = jsonArray.optJSONObject(i);
                                couponItem = new CouponItem(jsonObj);
                                coupons.add(couponItem);
                            }
                        }

                        // Puts the per-chapter prices from the raw response into the loaded
                        // ChapterItems; refreshPrice reads them later.
                        ChapterDownloadChecker.getInstance().applyChapterPrices(bookId, response.getData(), chapters);
                    }
                } catch (Exception ex) {
                    Logger.exception(ex);
                }

            }

            @Override
            public void onFailure(QDHttpResp response) {
                // A failure still sets loaded and refreshes prices so the bar leaves its loading
                // state, and clears buyingSome so no automatic purchase follows.
                if (fromPullLoad) {
                    rechargeBarView.setProgressBarStatus(false);
                }
                buyingSome = false;
                Message msg = new Message();
                msg.obj = response.getErrorMessage();
                msg.what = SHOW_TOAST_FOR_QUEUEING;
                handler.sendMessage(msg);
                if (!loaded) {
                    loaded = true;
                }
                refreshPrice();
            }

            @Override
            public void onSuccess(QDHttpResp response) {
                // The adapter starts showing chapter prices once pricing has arrived.
                if (chapterAdapter != null) {
                    chapterAdapter.setShowPrice(true);//show the price text
                }
                if (fromPullLoad) {
                    rechargeBarView.setProgressBarStatus(false);
                }

                // The banner is hidden first and shown only for activity types 0 and 1 with a
                // non-empty tip; any other type keeps it hidden.
                activityBanner.setVisibility(View.GONE);
                Logger.d("MTMActivityType:" + mtmActivityType + "  MTMTip:" + mtmTip);
                if (mtmActivityType != -1 && !TextUtils.isEmpty(mtmTip)) {
                    bannerText.setText(Html.fromHtml(mtmTip));

                    switch (mtmActivityType) {
                        case 0: {
                            activityBanner.setVisibility(View.VISIBLE);
                            Drawable timelimitIcon = ((BuyActivity) context).getDrawableFromAttr(R.attr.qd_bookstore_icon_tejia);
                            bannerImage.setImageDrawable(timelimitIcon);
                            break;
                        }
                        case 1: {
                            activityBanner.setVisibility(View.VISIBLE);
                            Drawable timelimitIcon = ((BuyActivity) context).getDrawableFromAttr(R.attr.qd_bookstore_icon_xianmian);
                            bannerImage.setImageDrawable(timelimitIcon);
                            break;
                        }
                    }
                }

                // Redraws rows with the new prices, then recomputes totals and button state.
                handler.sendEmptyMessage(SELECT_CHAPTERS);
                if (!loaded) {
                    loaded = true;
                }
                refreshPrice();
            }
        };
        BuyApi.fetchChapterList(getContext(), bookId, listener);
    }

    /**
     * add the request of activity info.
     */
    private void requestBatchDiscount() {
        // Runs only when no request is in flight or done and the cloud flag enables batch
        // discounts; setting 0 first blocks duplicate requests.
        if (discountState == -1 && CloudConfig.getInstance().isBatchDiscountEnabled()) {
            discountState = 0;
            Logger.d("BatchOrderDialog", "apply batch discount info");
            ThreadPool.getInstance(0).submit(new Runnable() {
                @Override
                public void run() {
                    BookRequestApi.loadChapterAccess(bookId, String.valueOf(chapterId), false, new BookRequestApi.HttpRespCallback() {
                        @Override
                        public void onSuccess(QDHttpResp response) {
                            Logger.d("BatchOrderDialog", "discount info return @success");
                            // Both outcomes are posted to the handler, so parsing and UI work
                            // happen in handleMessage.
                            if (response != null){
                                JSONObject json = response.toJson();
                                Message msg = new Message();
                                msg.what = DISCOUNT_INFO_SUCCESS;
                                msg.obj = json;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.what = DISCOUNT_INFO_FAILED;
                                handler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onError(QDHttpResp response) {
                            Logger.d("BatchOrderDialog", "discount info return @Error");
                            Message msg = new Message();
                            msg.what = DISCOUNT_INFO_FAILED;
                            handler.sendMessage(msg);
                        }
                    });
                }
            });
        }
    }

    /**
     * parse the event info from network.
     */
    private void parseEventInfo(JSONObject json) {
        if (json != null) {
            JSONObject dataObj = json.optJSONObject("Data");
            if (dataObj != null) {
                JSONObject awardsObj = dataObj.optJSONObject("Awards");
                if (awardsObj != null) {
                    JSONArray array = awardsObj.optJSONArray("AwardList");
                    JSONObject childObj;
                    for (int i = 0; i < array.length(); i++) {
                        childObj = array.optJSONObject(i);
                        EventInfoItem infoItem = new EventInfoItem(childObj);
                        eventList.add(infoItem);
                    }
                }
            }
        }
        if (eventList != null && eventList.size() > 0) {
            Collections.sort(eventList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareEvents((EventInfoItem) lhs, (EventInfoItem) rhs);
                }

                public int compareEvents(EventInfoItem a, EventInfoItem b) {
                    if (a != null && b != null) {
                        return Integer.compare(a.MinBuyChapterCount, b.MinBuyChapterCount);
                    }
                    return -1;
                }
            });
        }
        refreshPrice();
    }

    /**
     * Scans all events and keeps the last one whose chapter count, money minimum and time window
     * are met. Because the list is sorted ascending, that is the highest tier reached. Example:
     * tiers 5, 10, 20 with 12 chapters selected give tier 10.
     */
    private EventInfoItem findAvailableEvent(int selectedChapters, int moneyNeed) {
        EventInfoItem result = null;
        if (eventList.size() > 0) {
            EventInfoItem item;
            for (int i = 0; i < eventList.size(); i++) {
                item = eventList.get(i);
                if (item != null) {
                    if (selectedChapters >= item.MinBuyChapterCount && moneyNeed >= item.MinBuyChapterMoney) {
                        long phoneCurrTime = System.currentTimeMillis();
                        if (isEventActive(phoneCurrTime, item)) {
                            result = item;
                        }
                    }
                }
            }
        }
        return result;
    }


    /**
     * find the next available event.
     */
    private EventInfoItem findNextEvent(EventInfoItem current) {
        EventInfoItem item, nextCurrItem = null;
        if (eventList.size() > 0) {
            for (int i = 0; i < eventList.size(); i++) {
                item = eventList.get(i);
                if (current == null) {
                    nextCurrItem = item;
                    break;
                } else if (item.MinBuyChapterCount > current.MinBuyChapterCount) {
                    nextCurrItem = item;
                    break;
                }
            }
        }
        return nextCurrItem;
    }

    /**
     * Half-open window: active from BeginTime inclusive to EndTime exclusive, compared with
     * System.currentTimeMillis.
     */
    private boolean isEventActive(long now, EventInfoItem item) {
        return now >= item.BeginTime && now < item.EndTime;
    }

    /**
     * Recomputes everything that depends on the selection: counts, total, event and coupon lines,
     * balance texts, which charge view shows, and whether the action is enabled. It ends by
     * posting BUY_SOME_CHAPTERS.
     */
    private void refreshPrice() {
        int needBuy = 0;
        int selected = 0;
        int selectedPrice = 0;
        int mtmPrice = 0;
        boolean isWholeselectPrice = true;
        selectedFreeCount = 0;
        selectedNeedBuyCount = 0;
        // Window in milliseconds, for example 24 hours gives 86,400,000; it is 0 when the setting
        // does not parse.
        long limitTime = getChargeLimitedTimeCloudSetting();
        boolean isExpired;
        for (int i = 0; i < chapters.size(); i++) {
            ChapterItem chapterItem = chapters.get(i);
            boolean isCheck = selectedChapterIds.contains(chapterItem.ChapterId);
            if (isCheck) {
                selected++;

                // A paid chapter updated longer ago than the window counts as free; newer ones
                // count as need-buy. Example: with a 24 h window, a chapter updated 30 h ago
                // counts as free.
                long timeInterval = System.currentTimeMillis() - chapterItem.UpdateTime;
                isExpired = (timeInterval > limitTime);

                if (chapterItem.needBuy) {
                    // Stays true only if none of the selected chapters needs buying.
                    isWholeselectPrice = false;
                    selectedPrice += chapterItem.Price;
                    mtmPrice += chapterItem.mtmPrice;
                    needBuy++;

                    if (isExpired) {
                        selectedFreeCount++;
                    } else {
                        selectedNeedBuyCount++;
                    }
                } else {
                    selectedFreeCount++;
                }
            }
        }
        if (selectedPrice < 0) {
            selectedPrice = 0;
        }
        // totalPrice must be set before updateEventInfo, which caps the coupon discount at it, and
        // before updatePriceInfo, which subtracts that discount.
        totalPrice = selectedPrice;

        updateEventInfo(needBuy, selectedPrice);

        showSelectedCount(selected);
        // updatePriceInfo also recomputes cashBalance, which the view choice below reads.
        updatePriceInfo(selected);

        if (loaded) {
            if (selected > 0) {
                if (selectedPrice == 0) {
                    rechargeBarView.setActionText(context.getString(R.string.xiazai));
                } else {
                    rechargeBarView.setActionText(context.getString(R.string.dingyue_xiazai));
                }
            } else {
                rechargeBarView.setActionText(context.getString(R.string.xiazai));
            }
        } else {
            rechargeBarView.setActionText(context.getString(R.string.loading_title));
        }
        // Whole-sale purchase: the cheapest offered total is compared with cash balance alone.
        // Example: price 500, rebate 450 and fix -1 compare 450; if cashBalance is 300, the
        // quick-charge view is shown.
        if (wholeSale == 1 && !isWholeselectPrice) {
            if (mtmActive){
                int mtmCompare = price;
                if (rebateTotalPrice != -1 && rebateTotalPrice < mtmCompare){
                    mtmCompare = rebateTotalPrice;
                }

                if (fixTotalPrice != -1 && fixTotalPrice < mtmCompare){
                    mtmCompare = fixTotalPrice;
                }
                if (mtmCompare > cashBalance) {
                    quickChargeView.setVisibility(View.VISIBLE);
                    rechargeBarView.setVisibility(View.GONE);
                } else {
                    quickChargeView.setVisibility(View.GONE);
                    rechargeBarView.setVisibility(View.VISIBLE);
                }
            } else {
                if (price > cashBalance) {
                    quickChargeView.setVisibility(View.VISIBLE);
                    rechargeBarView.setVisibility(View.GONE);
                } else {
                    rechargeBarView.setVisibility(View.VISIBLE);
                    quickChargeView.setVisibility(View.GONE);
                }
            }
        } else {
            // Otherwise the payment is compared with cash plus free balance; quick charge appears
            // only once balance is known, that is, not -1.
            if (actualPayment > (cashBalance + freeBalance)) {
                if (balance != -1) {
                    quickChargeView.setVisibility(View.VISIBLE);
                    rechargeBarView.setVisibility(View.GONE);
                } else {
                    quickChargeView.setVisibility(View.GONE);
                    rechargeBarView.setVisibility(View.VISIBLE);
                }
            } else {
                rechargeBarView.setVisibility(View.VISIBLE);
                quickChargeView.setVisibility(View.GONE);
            }
        }

        // The action is enabled only when idle, loaded and at least one chapter is selected.
        if (downloading || buying || buyingSome || !loaded) {
            rechargeBarView.setActionEnable(false);
        } else {
            if (selected > 0) {
                rechargeBarView.setActionEnable(true);
            } else {
                rechargeBarView.setActionEnable(false);
            }
        }
        handler.sendEmptyMessage(BUY_SOME_CHAPTERS);
    }

    /**
     * Updates the title with the number of selected chapters.
     */
    private void showSelectedCount(int selected) {
        String title = context.getString(R.string.batch_order_select_fee, String.valueOf(selected));
        titleText.setText(title);
    }

    /**
     * Builds the balance and payment texts with colour spans and updates both charge views and the
     * quick-charge amount.
     */
    private void updatePriceInfo(int selected) {
        // Explains the free-balance window whenever the selection contains only need-buy chapters;
        // this runs on every refresh that meets the condition.
        if (selectedFreeCount == 0 && selectedNeedBuyCount > 0) {
            String hours = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
            String format = context.getString(R.string.format_balance_explain, hours);
            QDToast.show(context, format, 1);
        }
        cashBalance = balance - freeBalance;
        String cashText, balanceText, freeText;
        // A negative balance means it is not loaded yet, so placeholder text is shown.
        if (balance >= 0) {
            cashText = String.valueOf(cashBalance);
        } else {
            cashText = " -- ";
        }
        balanceText = context.getString(R.string.batch_order_yu_e, cashText);
        // Free balance is added to the text when some selected chapter can use it, or when nothing
        // is selected.
        if (freeBalance > 0 && selectedFreeCount > 0 || (selected == 0 && freeBalance > 0)) {
            freeText = String.valueOf(freeBalance);
            balanceText += context.getString(R.string.batch_order_add_yueduquan, freeText);
        }
        // The coupon discount is subtracted only if no need-buy chapter is selected. Example:
        // total 300 and discount 100 give 200.
        if (selectedNeedBuyCount > 0) {
            actualPayment = totalPrice;
        } else {
            actualPayment = totalPrice - couponDiscount;
        }

        String paymentText = context.getString(R.string.batch_order_actual_payment, String.valueOf(actualPayment));
        int endIndex = balanceText.length() - 1;
        // This local SpannableString hides the balance field, which is why the field is read as
        // this.balance further down.
        SpannableString balance = new SpannableString(balanceText);
        balance.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_838a96)),
                0, endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Assumes the formatted balance string puts cashText at character 4; the red span covers
        // exactly that amount.
        balance.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)),
                4, cashText.length() + 4,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        if (freeBalance > 0 && selectedFreeCount > 0) {
            // The free amount starts after the cash amount plus the length of this literal
            // separator.
            int offset = "点+".length(); //prefix text space
            int start = cashText.length() + 4 + offset;
            int end = start + String.valueOf(freeBalance).length();
            balance.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)),
                    start, end,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // Payment text: the first two characters are dark, the middle is red, the last character
        // is dark, and all of it is bold.
        int prefixBeginIndex = 0;
        int prefixEndIndex = 2;
        endIndex = paymentText.length() - 1;
        SpannableString price = new SpannableString(paymentText);
        price.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)),
                prefixBeginIndex, prefixEndIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        price.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)),
                prefixEndIndex, endIndex,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        price.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)),
                endIndex, paymentText.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        price.setSpan(new StyleSpan(Typeface.BOLD),
                0, paymentText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);


        rechargeBarView.setDeepText(balance);
        rechargeBarView.setLightText(price);
        rechargeBarView.setExplainEnable(selectedNeedBuyCount > 0 && freeBalance > 0);

        quickChargeView.setDeepText(balance);
        quickChargeView.setLightText(price);
        quickChargeView.setExplainShow(selectedNeedBuyCount > 0 && freeBalance > 0 ? 1 : -1);

        // The last used charge way is read again on every refresh so the quick-charge label
        // matches it.
        chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
        quickChargeView.showOtherCharge(chargeWay);
        if (this.balance != -1) {
            // Same shortfall as in the quick-charge click. Example: 1250 minus 300 over 100 gives
            // 9.5 after the charge-way name.
            double money = (actualPayment - cashBalance) / (double) 100;
            double freePrice = ChargeHelper.round(money, 2);
            String unfreezePrice = chargeWay.Name + " ¥ " + freePrice;
            quickChargeView.setQuickChargeText(unfreezePrice);
        } else {
            quickChargeView.setQuickChargeText(chargeWay.Name);
        }
    }

    /**
     * Builds the event line from the current and next tier and works out the coupon discount, then
     * sets the visibility of the event, coupon and tip layouts.
     */
    private void updateEventInfo(int selectedCount, int selectedPrice) {
        EventInfoItem availableItem = findAvailableEvent(selectedCount, selectedPrice);
        EventInfoItem nextEvent = findNextEvent(availableItem);

        //1.deal for the text of the event
        SpannableString spString = null;
        StringBuilder strBuilder = new StringBuilder();
        if (availableItem != null) {
            String firstPart = String.format(context.getString(R.string.batch_order_event_info), availableItem.AwardsInfo);
            strBuilder.append(firstPart);
        }
        // With a current tier, the next-tier text adds only the number of chapters still needed;
        // without one, it also names the next award. Example: next tier 20 with 12 selected gives
        // 8.
        if (nextEvent != null) {
            if (strBuilder.length() > 0) {
                strBuilder.append(" ");
                String nextPart = String.format(context.getString(R.string.batch_order_event_info_next), String.valueOf(nextEvent.MinBuyChapterCount - selectedCount));
                strBuilder.append(nextPart);
            } else {
                String nextPart = String.format(context.getString(R.string.batch_order_event_info_next_only), String.valueOf(nextEvent.MinBuyChapterCount - selectedCount), nextEvent.AwardsInfo);
                strBuilder.append(nextPart);
            }
        }
        String eventText;
        if (strBuilder.length() > 0) {
            eventText = strBuilder.toString();
            spString = new SpannableString(eventText);
            spString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)),
                    0, strBuilder.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            if (availableItem != null) {
                // Red from character 3 onward, assuming the current-event text starts with a
                // three-character prefix.
                int fromInx = 3;
                spString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_ed424b)),
                        fromInx, strBuilder.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            eventInfoIcon.setText(context.getString(R.string.zeng));
            eventInfoText.setText(spString);
        }

        if (spString != null) {
            eventInfoLayout.setVisibility(View.VISIBLE);
        } else {
            eventInfoLayout.setVisibility(View.GONE);
        }

        //2. deal for the info of the coupon
        couponDiscount = 0;
        if (coupons != null && coupons.size() > 0) {
            int couponTotal = 0;
            for (int i = 0, size = coupons.size(); i < size; i++) {
                couponTotal += coupons.get(i).Point;
            }
            if (selectedFreeCount > 0 && selectedNeedBuyCount == 0) {
                if (couponTotal >= totalPrice) {
                    couponDiscount = totalPrice;
                } else {
                    couponDiscount = couponTotal;
                }
            }

            couponIcon.setBackgroundResource(R.drawable.rectangle_gradient_ed424b_radius_4_shape);
            couponIcon.setText(context.getString(R.string.di));
            couponName.setText(context.getString(R.string.coupon_count_info, String.valueOf(couponDiscount)));
        }
        if (coupons != null && coupons.size() > 0) {
            if (selectedFreeCount > 0 && selectedNeedBuyCount == 0) {
                if (couponDiscount > 0) {
                    // The impression is tracked only if the layout was already visible before this
                    // call; the first time it appears, nothing is tracked.
                    if (couponLayout.getVisibility() == View.VISIBLE) {
                        AutoTracker.trackImpression(((BaseActivity) context).getSimpleClassName(), String.valueOf(bookId), "1", null, null, "tip", null);
                    }
                    couponLayout.setVisibility(View.VISIBLE);
                } else {
                    couponLayout.setVisibility(View.GONE);
                }
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        } else {
            couponLayout.setVisibility(View.GONE);
        }

        // The tip area shows when there is an event line or a positive coupon discount.
        boolean couponShow = coupons != null && couponDiscount > 0;
        if (spString == null && !couponShow) {
            tipInfoLayout.setVisibility(View.GONE);
        } else {
            tipInfoLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Binds the adapter, layout manager, volume header decoration and scroll listener, then
     * preselects and scrolls to the opening chapter. The adapter is created once, but the
     * decoration and listener are added on every call.
     */
    private void setupChapterList() {
        if (chapterAdapter == null) {
            chapterAdapter = new BatchOrderAdapter(context);
        }
        chapterAdapter.setChapters(chapters);
        chapterAdapter.setClickListener(itemClickListener);

        layoutManager = new LinearLayoutManager(context);
        chapterList.setLayoutManager(layoutManager);

        chapterList.setAdapter(chapterAdapter);
        VolumeHeaderDecoration headerItemDecoration = new VolumeHeaderDecoration(context, chapters, volumeList);
        chapterList.addItemDecoration(headerItemDecoration);

        chapterList.addOnScrollListener(scrollListener);

        if (chapters != null && chapters.size() > 0) {
            chapterList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // getCurrentChapterPosition also adds the opening chapter to the selection.
            currentChapterPos = getCurrentChapterPosition();
        } else {
            chapterList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        handler.sendEmptyMessage(SELECT_CHAPTERS);
        if (chapters != null && chapters.size() > 0) {
            scrollToChapter(currentChapterPos);
        }
    }

    /**
     * With no chapter id, returns the first chapter not downloaded and selects it. Otherwise
     * returns the matching chapter and selects it only if it is not downloaded. Returns -1 when
     * nothing matches, for example when every chapter is downloaded and no id was given.
     */
    private int getCurrentChapterPosition() {
        int currentPos = -1;
        ChapterItem chapterItem;
        for (int i = 0; i < chapters.size(); i++) {
            chapterItem = chapters.get(i);
            if (chapterId <= 0) {
                if (!chapterItem.isDownLoad) {
                    selectedChapterIds.add(chapterItem.ChapterId);
                    handler.sendEmptyMessage(SELECT_CHAPTERS);
                    currentPos = i;
                    return currentPos;
                }
            } else if (chapterItem.ChapterId == chapterId) {
                if (!chapterItem.isDownLoad) {
                    selectedChapterIds.add(chapterItem.ChapterId);
                    handler.sendEmptyMessage(SELECT_CHAPTERS);
                }
                currentPos = i;
                return currentPos;
            }
        }
        return currentPos;
    }

    /**
     * Opens the full recharge screen through BuyActivity with the given source values.
     */
    private void openOtherCharge() {
        if (context instanceof BuyActivity) {
            ((BuyActivity) (context)).openRechargeWithSource("BuyActivity", 119);
        }
    }

    /**
     * The explanation dialog shows only when selecting, not when clearing.
     */
    private void setAllChaptersSelected(boolean isAllSelected) {
        if (isAllSelected) {
            showBatchOrderDialog();
        }
        selectChapters(isAllSelected);
    }

    /**
     * Selects all chapters, or deselects the chapters that need buying.
     */
    private void selectChapters(boolean isSelect) {
        ChapterItem chapterItem;
        if (isSelect) {
            for (int i = 0; i < chapters.size(); i++) {
                chapterItem = chapters.get(i);
                if (!selectedChapterIds.contains(chapterItem.ChapterId)) {
                    selectedChapterIds.add(chapterItem.ChapterId);
                }
            }
        } else {
            for (int i = 0; i < chapters.size(); i++) {
                chapterItem = chapters.get(i);
                if (chapterItem.needBuy) {
                    selectedChapterIds.remove(chapterItem.ChapterId);
                }
            }
        }

    }

    /**
     * Show the popup menu of filter.
     */
    private void showFilterMenu() {
        if (filterPopup == null) {
            filterPopup = new PopupMenu(context);
        } else {
            filterPopup.clear();
        }
        filterPopup.setCheckable(true);
        filterPopup.setTextColor(ContextCompat.getColor(getContext(), R.color.color_3b3f47));
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.v7_ic_xiajiantou_huise, 0);
            }
        });
        filterPopup.addItem(context.getString(R.string.batch_filter_none));
        filterPopup.addItem(context.getString(R.string.batch_filter_all));
        filterPopup.addItem(context.getString(R.string.batch_filter_free));
        filterPopup.addItem(context.getString(R.string.batch_filter_order));
        filterPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Saved so the next open marks this item.
                filterType = position;
                String tag = "";
                switch (position) {
                    case 0: {
                        filterChapters(0);
                        btnFilter.setText(context.getString(R.string.batch_filter_none));
                        break;
                    }
                    case 1: {
                        filterChapters(1);
                        btnFilter.setText(context.getString(R.string.batch_filter_all));
                        tag = "qd_M15";
                        break;
                    }
                    case 2: {
                        filterChapters(2);
                        btnFilter.setText(context.getString(R.string.batch_filter_free));
                        tag = "qd_M16";
                        break;
                    }
                    case 3: {
                        filterChapters(3);
                        btnFilter.setText(context.getString(R.string.batch_filter_order));
                        tag = "qd_M17";
                        break;
                    }
                    default:
                        break;
                }
                // Selection redraw and price refresh run only once the list adapter exists; items
                // 1 to 3 also send a tracking event with the chapter id.
                if (chapterAdapter != null) {
                    if (!TextUtils.isEmpty(tag)) {
                        UedasUidLoader.track(tag, false, new IdNamePair(20161017, String.valueOf(chapterId)));
                    }
                    handler.sendEmptyMessage(SELECT_CHAPTERS);
                    refreshPrice();
                }
            }
        });
    }

    /**
     * Replaces the selection: 0 clears it, 1 selects all, 2 selects chapters whose IsVip is not 1,
     * and 3 selects IsVip chapters that no longer need buying. Downloaded chapters are included.
     * With no chapters the selection is left unchanged.
     */
    private void filterChapters(int type) {
        if (chapters.size() == 0) return;
        selectedChapterIds.clear();
        selectedFreeCount = 0;
        selectedNeedBuyCount = 0;
        ChapterItem chapterItem;
        for (int i = 0; i < chapters.size(); i++) {
            chapterItem = chapters.get(i);

            switch (type) {
                case 1: {
                    selectedChapterIds.add(chapterItem.ChapterId);
                    break;
                }
                case 2: {
                    if (chapterItem.IsVip != 1) {
                        selectedChapterIds.add(chapterItem.ChapterId);
                    }
                    break;
                }
                case 3: {
                    if (chapterItem.IsVip == 1 && !chapterItem.needBuy) {
                        selectedChapterIds.add(chapterItem.ChapterId);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Selection is allowed when neither buying nor downloading is active and either batch info has
     * loaded or chapters exist.
     */
    private boolean canSelectChapters() {
        return !buying && (loaded || chapters.size() > 0) && !downloading;
    }


    /**
     * Must be called by the owner when done, to undo the registration made in the constructor.
     */
    public void releaseCache(Context context) {
        //unregister callback to listen download
        ChapterDownloadChecker.getInstance().unregisterDownloadCallback(context);
    }

    /**
     * Checks the selection and starts a purchase or a download-only batch. The list passed on
     * holds every selected chapter, free or paid.
     */
    private void buySelectedChapters() {
        if (((BuyActivity) context).isFinishing()) {
            return;
        }

        // Offline: the message for code -10004 is queued and nothing is sent.
        if (!NetworkUtil.isNetworkAvailable()) {
            Message msg = new Message();
            msg.what = SHOW_TOAST_FOR_QUEUEING;
            msg.obj = ErrorCode.getResultMessage(-10004);
            handler.sendMessage(msg);
            chargeProgress.setVisibility(View.GONE);
            return;
        }

        ArrayList<ChapterItem> chaps = new ArrayList<>();
        int selectedChapCount = 0;
        int totalMoney = 0;
        ChapterItem chapter;
        for (int i = 0; i < chapters.size(); i++) {
            chapter = chapters.get(i);
            if (selectedChapterIds.contains(chapter.ChapterId)) {
                selectedChapCount++;
                if (chapter.needBuy) {
                    // While the activity applies, per-chapter mtmPrice is summed instead of Price.
                    if (mtmActive){
                        totalMoney += chapter.mtmPrice;
                    } else {
                        totalMoney += chapter.Price;
                    }
                }
                chaps.add(chapter);
            }
        }

        if (selectedChapCount == 0) {
            Message msg = new Message();
            msg.obj = context.getString(R.string.qing_xuanzhe_zhangjie);
            msg.what = SHOW_TOAST_FOR_QUEUEING;
            handler.sendMessage(msg);
            chargeProgress.setVisibility(View.GONE);
        } else if (totalMoney == 0) {
            purchaseChapters(3, chaps, totalMoney);
        } else {
            // Whole-sale books must have every chapter selected; otherwise the explanation dialog
            // is shown instead. The total becomes the book price, or the lower rebate or fixed
            // total while the activity applies. Example: 500, 450 and -1 give 450.
            if (wholeSale == 1) {
                if (selectedChapCount != chapters.size()) {
                    showBatchOrderDialog();
                    chargeProgress.setVisibility(View.GONE);
                    return;
                }
                totalMoney = price;
                if (mtmActive){
                    if (rebateTotalPrice != -1 && rebateTotalPrice < totalMoney){
                        totalMoney = rebateTotalPrice;
                    }

                    if (fixTotalPrice != -1 && fixTotalPrice < totalMoney){
                        totalMoney = fixTotalPrice;
                    }
                }
            }

            if (wholeSale == 1) {
                purchaseChapters(1, chaps, totalMoney);
            } else {
                purchaseChapters(3, chaps, totalMoney);
            }
            // The count is stored only for multi-chapter purchases.
            if (selectedChapCount > 1) {
                QDConfig.getInstance().SetSetting("SettingLastBuyChapter", "" + selectedChapCount);
            }
        }
    }

    /**
     * Locks the filter and action, records the batch, then either calls the buy API for the
     * need-buy ids or downloads directly when there are none. The chapters parameter hides the
     * field of the same name.
     */
    private void purchaseChapters(int buyType, final ArrayList<ChapterItem> chapters, int totalMoney) {
        btnFilter.setClickable(false);
        rechargeBarView.setActionEnable(false);
        rechargeBarView.setProgressBarStatus(true);
        buying = true;
        pendingChapters.clear();
        pendingChapters.addAll(chapters);
        batchTotal = chapters.size();
        batchDone = 0;

        StringBuilder chapterIdsBuilder = new StringBuilder();
        for (ChapterItem chapterItem : chapters) {
            if (chapterItem.needBuy) {
                chapterIdsBuilder.append(chapterItem.ChapterId).append(",");
            }
        }
        // Ids are joined with commas and the trailing comma is cut. Example: 101 and 102 give
        // "101,102".
        String idsStr = chapterIdsBuilder.toString();

        if (idsStr.length() > 0) {
            idsStr = idsStr.substring(0, idsStr.length() - 1);
            BuyApi.BuyCallback cb = new BuyApi.BuyCallback() {
                @Override
                public void onSuccess(String showMessage) {
                    // After a successful purchase every chapter of the batch is downloaded, and
                    // each result comes back through onChapterBought.
                    handler.sendEmptyMessage(BUY_SUCCESS);
                    refreshBookItem();
                    downloading = true;

                    for (ChapterItem chapterItem : chapters) {
                        ChapterDownloadListener callback = new ChapterDownloadListener(BuyChapterView.this, chapterItem);
                        ChapterManager.getInstance(bookId, true).retryDownload(chapterItem.ChapterId, false, false, callback);
                    }

                    BuyResultToast.showMztNotice((BuyActivity) context, showMessage, false);
                }

                @Override
                public void onError(int resultCode, String message) {
                    chargeProgress.setVisibility(View.GONE);
                    // Despite its name, isNeedBuyChapterExist is set when the batch contains a
                    // chapter that needs no buying.
                    boolean isNeedBuyChapterExist = false;
                    boolean isDownlaodChapterExist = false;
                    // On failure, chapters that need no buying are still downloaded; paid ones are
                    // dropped from pendingChapters and get no download.
                    for (ChapterItem chapter : chapters) {
                        if (!chapter.needBuy) {
                            ChapterDownloadListener callback = new ChapterDownloadListener(BuyChapterView.this, chapter);
                            ChapterManager.getInstance(bookId, true).retryDownload(chapter.ChapterId, false, false, callback);
                            isNeedBuyChapterExist = true;
                            isDownlaodChapterExist = true;
                        } else {
                            pendingChapters.remove(chapter);
                        }
                    }
                    if (isNeedBuyChapterExist) {
                        downloading = true;
                    } else {
                        buying = false;
                        downloadSuccess = true;
                        btnFilter.setClickable(true);
                        rechargeBarView.setActionEnable(true);
                        rechargeBarView.setActionText(context.getString(R.string.batch_download));
                        rechargeBarView.setProgressBarStatus(false);
                    }

                    Message msg = new Message();
                    msg.what = BUY_FAILED;
                    msg.obj = message;
                    handler.sendMessage(msg);

                    if (isDownlaodChapterExist) {
                        refreshBookItem();
                    }

                    // -2 and -4 open the confirm dialog with different flags; -10004 queues a
                    // toast; other negative codes except -1109315 open the generic dialog.
                    if (resultCode == -2) {
                        ((BuyActivity) context).showConfirmDialog(message, false, true);
                    } else if (resultCode == -4) {
                        ((BuyActivity) context).showConfirmDialog(message, true, false);
                    } else if (resultCode == -10004) {
                        Message tmpMsg = new Message();
                        tmpMsg.what = SHOW_TOAST_FOR_QUEUEING;
                        tmpMsg.obj = ErrorCode.getResultMessage(-10004);
                        handler.sendMessage(tmpMsg);
                    } else if (resultCode != -1109315 && resultCode < 0) {
                        ((BuyActivity) context).showConfirmDialog(message, false, false);
                    }
                }
            };

            // Type 1 uses the by-type endpoint with 2 instead of an id list; any other type sends
            // the ids.
            if (buyType == 1) {
                BuyApi.buyChapterByType(getContext(), bookId, 2, algInfo, cb);
            } else {
                BuyApi.buyChapter(getContext(), bookId, false, idsStr, buyType, algInfo, cb);
            }
        } else {
            downloading = true;
            for (ChapterItem chapter : chapters) {
                ChapterDownloadListener callback = new ChapterDownloadListener(BuyChapterView.this, chapter);
                ChapterManager.getInstance(bookId, true).retryDownload(chapter.ChapterId, false, false, callback);
            }
            refreshBookItem();
            handler.sendEmptyMessage(BUY_SUCCESS);
        }
    }

    /**
     * Returns the opening chapter id to the caller of BuyActivity with RESULT_OK.
     */
    private void setResultChapter() {
        Intent it = new Intent();
        it.putExtra(PUSH_CHAPTER_ID, chapterId);
        ((BuyActivity) context).setResult(Activity.RESULT_OK, it);
    }

    /**
     * Adds the book to the shelf if the shelf manager knows it but it is not yet on the shelf.
     */
    private void refreshBookItem() {
        BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
        if (bookItem != null) {
            if (!BookShelfManager.getInstance().isInShelf(bookId)) {
                BookShelfManager.getInstance().addBook(bookItem, false, false);
            }
        }
    }

    /**
     * Called once per chapter download result. Success marks the chapter bought and downloaded and
     * deselects it. Progress uses integer division, so 3 of 8 gives 37. The last result queues a
     * summary toast with batchDone and sends DOWNLOAD_FINISH.
     */
    public void onChapterBought(boolean success, ChapterItem chapterItem) {
        // ArrayList.remove(Object) matches by equals, so the same item instance passed to the
        // listener is removed.
        pendingChapters.remove(chapterItem);
        if (success) {
            batchDone++;
            chapterItem.needBuy = false;
            chapterItem.isDownLoad = true;
            selectedChapterIds.remove(chapterItem.ChapterId);
            handler.sendEmptyMessage(SELECT_CHAPTERS);
        } else {
            downloadSuccess = false;
        }
        Message msg = new Message();
        msg.obj = batchDone * 100 / batchTotal;
        msg.what = DOWNLOAD_PROGRESS;
        handler.sendMessage(msg);
        if (pendingChapters.size() == 0) {
            Message tmpMsg = new Message();
            tmpMsg.what = SHOW_TOAST_FOR_QUEUEING;
            if (downloadSuccess) {
                tmpMsg.obj = String.format(context.getString(R.string.batch_order_download_sucess_xiazai_zhang), batchDone);
            } else {
                tmpMsg.obj = String.format(context.getString(R.string.batch_order_download_failed_xiazai_zhang), batchDone);
            }
            handler.sendMessage(tmpMsg);

            handler.sendEmptyMessage(DOWNLOAD_FINISH);
        }
    }

    /**
     * Informational dialog whose single button only dismisses it.
     */
    private void showBatchOrderDialog() {
        DialogInterface.OnClickListener buttonOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };
        DialogUtils.showConfirmDialog(context,
                getResources().getString(R.string.zhengben_goumai),
                getResources().getString(R.string.chuantong_goumai_fangshi),
                getResources().getString(R.string.wozhidaole),
                null,
                buttonOnClickListener,
                null);
    }

    /**
     * Stored for the next buy call; it is not read anywhere else in this view.
     */
    public void setAlgInfo(String algInfo) {
        this.algInfo = algInfo;
    }

    /**
     * Arms an automatic purchase: buyingSome is set, the progress bar is placed over the bottom
     * bar, and batch info is reloaded after 5 s. Its success ends in refreshPrice, then
     * BUY_SOME_CHAPTERS, then buySelectedChapters; its failure clears the flag.
     */
    public void showBuyingProgress() {
        if (!otherChargeOpened) {
            buyingSome = true;
            int bottomHeight = priceBottomLayout.getHeight();
            int selfHeight = DensityUtil.dpToPx(18.0f);
            // Bottom margin is the bar height minus 18dp. Example: 150 px minus 54 px at density 3
            // gives 96.
            int offsetEdge = bottomHeight - selfHeight;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.setMargins(0, 0, 0, offsetEdge);
            chargeProgress.setLayoutParams(layoutParams);
            chargeProgress.setVisibility(View.VISIBLE);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.d("BuyChapterViewbuyActivity_buySomeChapter");
                    loadBatchInfo(false);
                }
            }, 5 * ONE_SECOND);
        }
    }

    /**
     * Needs layoutManager from setupChapterList. At or above the first visible row it jumps
     * directly. Inside the visible range it scrolls so the target sits a few rows below the top,
     * allowing for headers. Below the range it jumps and lets onScrolled correct. Example: target
     * 20, first 10, last 25 gives child 7.
     */
    public void scrollToChapter(int chapterIndex) {
        int firstIndex = layoutManager.findFirstVisibleItemPosition();
        int lastIndex = layoutManager.findLastVisibleItemPosition();
        final int indexOffset = 3;
        if (chapterIndex <= firstIndex) {
            chapterList.scrollToPosition(chapterIndex);
        } else if (chapterIndex <= lastIndex) {
            //distance
            int offset = chapterIndex - indexOffset - firstIndex;
            if (offset < 0) {
                offset = 0;
            }
            View view = chapterList.getChildAt(offset);
            int dis = view.getTop() - rowHeight * getVolumeIndex(chapterIndex);
            //scroll
            chapterList.scrollBy(0, dis);
        } else {
            chapterList.scrollToPosition(chapterIndex);
            pendingScroll = true;
        }
    }

    /**
     * get the limited time from the cloud.
     */
    private long getChargeLimitedTimeCloudSetting() {
        long hours = 0;
        String hoursStr = CloudConfig.getInstance().getCloudSetting("FreeBalanceBuyHours");
        try {
            hours = Long.parseLong(hoursStr);
            return hours * 60 * 60 * 1000;
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return hours;
    }
    /**
     * Weak references keep running downloads from holding the view or the chapter alive.
     * Completion reports success; both error callbacks report failure.
     */
    private static class ChapterDownloadListener implements ChapterContentCallback {
        private WeakReference<BuyChapterView> viewWeakReference;
        private WeakReference<ChapterItem> chapterWeakReference;

        public ChapterDownloadListener(BuyChapterView view, ChapterItem chapterItem) {
            viewWeakReference = new WeakReference<>(view);
            chapterWeakReference = new WeakReference<>(chapterItem);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onChapterContent(ChapterContentItem item, long bookId) {

        }

        @Override
        public void onFinished(boolean isSuccess) {
            notifyResult(true);
        }

        @Override
        public void onError(String message, int code) {
            notifyResult(false);
        }

        @Override
        public void onErrorWithId(String message, long chapterId) {
            notifyResult(false);
        }

        /**
         * Results are dropped if either the view or the chapter has been collected.
         */
        private void notifyResult(boolean success) {
            BuyChapterView buyChapterView = viewWeakReference.get();
            ChapterItem chapterItem = chapterWeakReference.get();
            if (viewWeakReference.get() != null && chapterItem != null) {
                buyChapterView.onChapterBought(success, chapterItem);
            }
        }
    }
}

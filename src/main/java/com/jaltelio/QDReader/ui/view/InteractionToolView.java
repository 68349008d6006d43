/*
 * Builds the interaction panel for one book: a row of tabs (recommend ticket, month ticket, reward
 * and red packet) above a swipeable pager with one InteractionContract page per section, a
 * scrolling barrage strip and a thanks area with an author image. Each tab click or swipe turns a
 * pager index into a section type and updates the tab styles, thanks area and barrage to match.
 * Data flows from three BookInteractionApi requests in requestData into the shared RewardCallback,
 * which stores the latest items, pushes them into the page of the matching type and adds their
 * vote logs to the barrage. The host must supply a BaseActivity context and call loadData with the
 * book id before requestData. Progress, counts and failures go back to the host through the
 * DaShangContract set by setOnToolViewCallBack.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.api.BookInteractionApi;
import com.jaltelio.QDReader.component.bll.callback.RewardCallback;
import com.jaltelio.QDReader.component.entity.DaShangItem;
import com.jaltelio.QDReader.component.entity.TicketItem;
import com.jaltelio.QDReader.core.text.DeviceUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.ThemeManager;
import com.jaltelio.QDReader.framework.widget.customerview.IndexIndicatorView;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.viewpager.ListPagerAdapter;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.contract.DaShangContract;
import com.jaltelio.QDReader.ui.contract.InteractionContract;
import com.jaltelio.QDReader.ui.contract.ProgressListener;
import com.jaltelio.QDReader.ui.viewholder.InteractionPageTransformer;
import com.jaltelio.QDReader.util.VoteTextUtil;

import java.util.ArrayList;

/**
 * Section types are plain ints used throughout: 1 reward, 2 month ticket, 3 recommend ticket and 5
 * red packets, matching the type each page is given in initViews.
 */
public class InteractionToolView extends RelativeLayout implements View.OnClickListener {

    private BaseActivity activity;
    private LayoutInflater inflater;
    private TextView rewardView;
    private TextView redPacketView;
    private TextView monthTicketView;
    private TextView recommendTicketView;
    private RelativeLayout thanksLayout;
    private LinearLayout thanksTipsLayout;
    private QDCircleImageView authorImg;
    private TextView thanksTips;
    /**
     * Largest and smallest page scales, passed to InteractionPageTransformer for the swipe effect
     * between neighbouring pages.
     */
    private final float maxScale = 1.2f;
    private final float minScale = 0.5f;
    private InteractionBarrageView barrageView;

    private QDViewPager viewPager;
    private ArrayList<InteractionContract> contentViews = new ArrayList<>();
    private ListPagerAdapter pagerAdapter;
    /**
     * Maps each page's root view id to the ids of its children, so the page transformer can find
     * and animate the parts of a page as it scrolls.
     */
    private SparseArray<int[]> childViewIds = new SparseArray<>();
    /**
     * Last type asked for through selectType; swipes and tab clicks do not change it, so the
     * callback refreshes the thanks area on data arrival only for this type.
     */
    private int currentType;
    /**
     * Stays 0 until loadData stores the real id, so requestData and impression tracking need
     * loadData first.
     */
    private long bookId;
    private IndexIndicatorView indexIndicator;
    /**
     * Latest results from the callback; updateThanks reads them each time a tab is selected, so a
     * tab chosen before its data arrives shows an empty thanks area until the matching success
     * call.
     */
    private TicketItem monthTicketItem;
    private TicketItem recommendTicketItem;
    private DaShangItem rewardItem;
    /**
     * Host callback; every use is null-checked, so the view works before one is set, but nothing
     * is reported back to the host then.
     */
    private DaShangContract toolViewCallBack;
    private boolean isCompact = false;
    private String sourcePage;
    /**
     * Decides whether the pager has three or four pages, and so how every page index maps to a tab
     * in onClick and selectTab.
     */
    private boolean hideMonthTicket = false;

    /**
     * Compact mode forces the month ticket to be hidden; both flags are set before init because
     * initViews reads them to build the pages.
     */
    public InteractionToolView(Context context, boolean isCompact, boolean hideTicket, String sourcePage) {
        super(context);
        this.isCompact = isCompact;
        this.hideMonthTicket = hideTicket || isCompact;
        init(sourcePage);
    }

    /**
     * Constructor used from XML layouts: the month ticket is shown, compact mode is off, and the
     * hosting context's class name becomes the source page.
     */
    public InteractionToolView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context.getClass().getSimpleName());
    }

    private void init(String sourcePage) {
        this.sourcePage = sourcePage;
        // The view must be hosted by a BaseActivity; any other context makes this cast throw a
        // ClassCastException.
        activity = (BaseActivity) getContext();
        inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        bindListeners();
    }

    /**
     * Inflates the layout, builds the pages in a fixed order and sets up the pager, night overlay
     * and orientation-dependent layout.
     */
    private void initViews() {
        setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // attachToRoot is true, so the layout's views become children of this view and
        // findViewById below can reach them.
        inflater.inflate(R.layout.layout_interaction_tool, this, true);

        thanksLayout = (RelativeLayout) findViewById(R.id.thanks_layout);
        thanksTipsLayout = (LinearLayout)findViewById(R.id.thanks_tips_layout);
        authorImg = (QDCircleImageView) findViewById(R.id.author_img);
        thanksTips = (TextView) findViewById(R.id.thanks_tips);
        authorImg.setBorderColor(ContextCompat.getColor(activity, R.color.white));
        authorImg.setBorderWidth(DensityUtil.dpToPx(2.0f));

        rewardView = (TextView) findViewById(R.id.interaction_ds);
        redPacketView = (TextView) findViewById(R.id.interaction_hb);
        monthTicketView = (TextView) findViewById(R.id.interaction_yp);
        recommendTicketView = (TextView) findViewById(R.id.interaction_tjp);
        indexIndicator = (IndexIndicatorView) findViewById(R.id.index_indicator);
        barrageView = (InteractionBarrageView) findViewById(R.id.barrageView);
        viewPager = (QDViewPager) findViewById(R.id.interaction_view_pager);

        // Pages are added in the order recommend ticket (type 3), month ticket (type 2, only when
        // shown), reward (type 1) and red packets (type 5), giving index 0 to 3 with the month
        // ticket, or 0 to 2 without it.
        InteractionContract clickView = new InteractionToolContentView(activity);
        clickView.setType(3);
        contentViews.add(clickView);
        childViewIds.put(clickView.getRootViewId(), clickView.getChildViewIds());
        if (hideMonthTicket) {
            monthTicketView.setVisibility(GONE);
        } else {
            monthTicketView.setVisibility(VISIBLE);
            clickView = new InteractionToolContentView(activity);
            clickView.setType(2);
            contentViews.add(clickView);
            childViewIds.put(clickView.getRootViewId(), clickView.getChildViewIds());
        }

        // Only the reward page receives the compact flag.
        clickView = new InteractionToolContentView(activity, isCompact);
        clickView.setType(1);
        contentViews.add(clickView);
        childViewIds.put(clickView.getRootViewId(), clickView.getChildViewIds());

        // The book's red packets are the last page (type 5), where the 红包 tab switches to.
        clickView = new InteractionToolHongbaoListView(activity, null);
        clickView.setType(5);
        contentViews.add(clickView);
        childViewIds.put(clickView.getRootViewId(), clickView.getChildViewIds());

        indexIndicator.configure(DensityUtil.dpToPx(8.0f), DensityUtil.dpToPx(2.0f),ContextCompat.getColor(activity, R.color.color_ed424b));
        pagerAdapter = new ListPagerAdapter(contentViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(0);
        // The transformer reports a scroll progress, which moves the centre of the red index
        // indicator under the tabs as the user swipes.
        InteractionPageTransformer transformer = new InteractionPageTransformer(maxScale, minScale, hideMonthTicket, childViewIds, new ProgressListener() {
            @Override
            public void onProgress(float progress) {
                indexIndicator.setCenterX(progress);
            }
        });
        viewPager.setPageTransformer(true, transformer);

        // In night mode a full-size overlay with the theme's night colour is shown over the panel.
        if (ThemeManager.isNightVisible()) {
            findViewById(R.id.nightView).setVisibility(View.VISIBLE);
            findViewById(R.id.nightView).setBackgroundColor(ThemeManager.getNightColor());
        } else {
            findViewById(R.id.nightView).setVisibility(View.GONE);
        }

        // Read once here; later rotations do not update it, and setThanksInfo relies on this
        // stored value.
        orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (DeviceUtil.isNotchScreen(activity)) {
                int[] psize = DeviceUtil.getNotchSize(activity);
                if (psize != null) {
                    // On a landscape notch screen the content is padded on the left by the second
                    // value of the notch size, with no top padding.
                    int width = psize[1];
                    int height = 0;
                    findViewById(R.id.contentView).setPadding(width, height, 0, 0);
                }
            }
            // The thanks area is hidden in landscape, and setThanksInfo returns early in
            // landscape, so it stays hidden there.
            thanksLayout.setVisibility(View.GONE);
        } else {
            thanksLayout.setVisibility(View.VISIBLE);
        }
    }

    int orientation;

    /**
     * All four tabs and the thanks area share onClick, which tells them apart by view id.
     */
    private void bindListeners() {
        redPacketView.setOnClickListener(this);
        rewardView.setOnClickListener(this);
        monthTicketView.setOnClickListener(this);
        recommendTicketView.setOnClickListener(this);
        thanksLayout.setOnClickListener(this);

        // The page-change listener keeps tabs, tracking and barrage in step with swipes as well as
        // programmatic page switches.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                trackPageChange(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // ViewPager scroll state 1 is dragging: the barrage is hidden as soon as the user
                // starts swiping.
                if (state == 1) {
                    updateBarrageVisibility();
                } else if (state == 0){
                    // State 0 is idle: once the pager settles, the barrage is restarted for the
                    // page now shown; the settling state 2 is ignored.
                    startBarrage(viewPager.getCurrentItem());
                }
            }
        });
    }

    /**
     * Stores the book id and hands it, with the source page, to every page; must be called before
     * requestData, which sends the id to the API.
     */
    public void loadData(long bookId, String sourcePage){
        this.bookId = bookId;
        if (contentViews != null) {
            for (int index = 0; index < contentViews.size(); index++) {
                contentViews.get(index).onBarrageSent(this.bookId, sourcePage);
            }
        }
        viewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Passes the host callback to every page; the pages already exist after construction, so this
     * may be called at any time afterwards.
     */
    public void setOnToolViewCallBack(DaShangContract daShangContract) {
        this.toolViewCallBack = daShangContract;
        if (contentViews != null) {
            for (int index = 0; index < contentViews.size(); index++) {
                contentViews.get(index).setCallBack(toolViewCallBack);
            }
        }
    }

    /**
     * The thanks area and the tabs both land here; tab clicks become page indices that depend on
     * whether the month ticket page exists.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.thanks_layout) {
            // The click only completes when the tips are INVISIBLE, which is the state
            // setThanksInfo leaves when no image URL is available; while tips are shown the click
            // is ignored.
            if (thanksTipsLayout.getVisibility() != INVISIBLE) {
                return;
            }
            if (toolViewCallBack != null) {
                toolViewCallBack.onComplete();
            }
        } else if (hideMonthTicket) {
            switch (view.getId()) {
                case R.id.interaction_tjp:
                    switchToPage(0);
                    break;
                case R.id.interaction_hb:
                    switchToPage(2);
                    break;
                case R.id.interaction_ds:
                    switchToPage(1);
                    break;
            }
        } else {
            // Four-page layout: 0 recommend ticket, 1 month ticket, 2 reward, 3 red packets.
            switch (view.getId()) {
                case R.id.interaction_tjp:
                    switchToPage(0);
                    break;
                case R.id.interaction_yp:
                    switchToPage(1);
                    break;
                case R.id.interaction_ds:
                    switchToPage(2);
                    break;
                case R.id.interaction_hb:
                    switchToPage(3);
                    break;
            }
        }
    }

    /**
     * Switches to the page whose type matches; types are unique across pages, so at most one page
     * matches, and if none does (for example type 2 with the month ticket hidden) only currentType
     * changes.
     */
    public void selectType(int type) {
        currentType = type;
        if (contentViews == null) {
            return;
        }
        for (int index = 0; index < contentViews.size(); index++) {
            if (contentViews.get(index) != null
                    && contentViews.get(index).getType() == type) {
                // The red-packet page has no barrage, so it is removed from layout before the
                // switch.
                if (contentViews.get(index).getType() == 5) {
                    barrageView.setBarrageViewVisibility(View.GONE);
                }
                switchToPage(index);
            }
        }
    }

    /**
     * Moves the pager to an index, with a smooth scroll, and restyles the tabs for it.
     */
    private void switchToPage(int toPage) {
        // Index 3 is the red-packet page in the four-page layout, which has no barrage.
        if (toPage == 3) {
            barrageView.setBarrageViewVisibility(View.GONE);
        }
        viewPager.setVisibility(VISIBLE);
        viewPager.setCurrentItem(toPage, true);
        viewPager.invalidate();
        // Called directly because ViewPager does not report a selection when it is already on the
        // requested page, so the tabs would otherwise not be restyled.
        selectTab(toPage);
    }

    /**
     * Highlights the tab for a pager index with the red tint, selected state and fake bold text,
     * resets the others to the normal colour, and loads the thanks data for that page's type.
     */
    private void selectTab(int item) {
        int tintColor = ContextCompat.getColor(getContext(),R.color.color_ed424b);
        int normalColor = ContextCompat.getColor(getContext(), R.color.color_3b3f47);
        // Without the month ticket the indices are 0 recommend ticket, 1 reward and 2 red packets,
        // so the cases differ from the four-page branch below.
        if (hideMonthTicket) {
            switch (item) {
                case 0://推荐票
                    rewardView.setSelected(false);
                    recommendTicketView.setSelected(true);
                    redPacketView.setSelected(false);
                    rewardView.setTextColor(normalColor);
                    recommendTicketView.setTextColor(tintColor);
                    rewardView.getPaint().setFakeBoldText(false);
                    recommendTicketView.getPaint().setFakeBoldText(true);
                    // 红包
                    redPacketView.getPaint().setFakeBoldText(false);
                    redPacketView.setTextColor(normalColor);
                    updateThanks(3);
                    break;
                case 1://打赏
                    rewardView.setSelected(true);
                    recommendTicketView.setSelected(false);
                    redPacketView.setSelected(false);
                    rewardView.setTextColor(tintColor);
                    recommendTicketView.setTextColor(normalColor);
                    redPacketView.setTextColor(normalColor);
                    rewardView.getPaint().setFakeBoldText(true);
                    redPacketView.getPaint().setFakeBoldText(false);
                    recommendTicketView.getPaint().setFakeBoldText(false);
                    updateThanks(1);
                    break;
                case 2://红包
                    redPacketView.setSelected(true);
                    redPacketView.setTextColor(tintColor);
                    rewardView.getPaint().setFakeBoldText(false);
                    
                    rewardView.setSelected(false);
                    rewardView.setTextColor(normalColor);
                    rewardView.getPaint().setFakeBoldText(false);

                    recommendTicketView.setSelected(false);
                    recommendTicketView.setTextColor(normalColor);
                    recommendTicketView.getPaint().setFakeBoldText(false);
                    // The red-packet index in the three-page layout shows the reward thanks data,
                    // through type 1.
                    updateThanks(1);
                    break;
            }
        } else {
            switch (item) {
                case 0://推荐票
                    rewardView.setSelected(false);
                    monthTicketView.setSelected(false);
                    recommendTicketView.setSelected(true);
                    redPacketView.setSelected(false);
                    rewardView.setTextColor(normalColor);
                    monthTicketView.setTextColor(normalColor);
                    recommendTicketView.setTextColor(tintColor);
                    redPacketView.setTextColor(normalColor);
                    rewardView.getPaint().setFakeBoldText(false);
                    monthTicketView.getPaint().setFakeBoldText(false);
                    recommendTicketView.getPaint().setFakeBoldText(true);
                    // 红包
                    redPacketView.getPaint().setFakeBoldText(false);
                    updateThanks(3);
                    break;
                case 1://月票
                    rewardView.setSelected(false);
                    monthTicketView.setSelected(true);
                    recommendTicketView.setSelected(false);
                    redPacketView.setSelected(false);
                    rewardView.setTextColor(normalColor);
                    monthTicketView.setTextColor(tintColor);
                    recommendTicketView.setTextColor(normalColor);
                    redPacketView.setTextColor(normalColor);
                    rewardView.getPaint().setFakeBoldText(false);
                    monthTicketView.getPaint().setFakeBoldText(true);
                    recommendTicketView.getPaint().setFakeBoldText(false);
                    redPacketView.getPaint().setFakeBoldText(false);
                    updateThanks(2);
                    break;
                case 2://打赏
                    rewardView.setSelected(true);
                    monthTicketView.setSelected(false);
                    recommendTicketView.setSelected(false);
                    redPacketView.setSelected(false);
                    rewardView.setTextColor(tintColor);
                    monthTicketView.setTextColor(normalColor);
                    recommendTicketView.setTextColor(normalColor);
                    redPacketView.setTextColor(normalColor);
                    rewardView.getPaint().setFakeBoldText(true);
                    monthTicketView.getPaint().setFakeBoldText(false);
                    recommendTicketView.getPaint().setFakeBoldText(false);
                    redPacketView.getPaint().setFakeBoldText(false);
                    updateThanks(1);
                    break;
                case 3://红包
                    rewardView.setSelected(false);
                    monthTicketView.setSelected(false);
                    recommendTicketView.setSelected(false);
                    redPacketView.setSelected(true);
                    rewardView.setTextColor(normalColor);
                    monthTicketView.setTextColor(normalColor);
                    recommendTicketView.setTextColor(normalColor);
                    redPacketView.setTextColor(tintColor);
                    rewardView.getPaint().setFakeBoldText(false);
                    monthTicketView.getPaint().setFakeBoldText(false);
                    recommendTicketView.getPaint().setFakeBoldText(false);
                    redPacketView.getPaint().setFakeBoldText(true);
                    // Type 5 falls into the default branch of updateThanks, which clears the
                    // thanks area.
                    updateThanks(5);
                    break;
            }
        }
    }

    /**
     * Sends a page impression with the source page, the book id as a string and a page name chosen
     * by position.
     */
    private void trackPageChange(final int position) {
        // An empty stored source page falls back to the hosting activity's class name.
        String sourcePage = TextUtils.isEmpty(this.sourcePage) ? activity.getClass().getSimpleName() : this.sourcePage;
        String currentPage = "";
        switch (position) {
            case 0:
                currentPage = "";
                break;
            case 1:
                currentPage = "";
                break;
            case 2:
                currentPage = "";
                break;
            case 3:
                currentPage = "";
                break;
        }
        AutoTracker.trackImpression(sourcePage, String.valueOf(bookId), "", null, null, currentPage, null);
    }

    /**
     * Either puts every page into state 1 without loading, or, when the activity is refreshing and
     * the network is up, starts the three loads that all report into the shared callback.
     */
    public void requestData(boolean bLogin) {
        if (!activity.isRefreshing()) {
            setContentViewState(1);
        } else {
            // With no network every page gets state 2 and no request is sent.
            if (!NetworkUtil.isNetworkAvailable()) {
                setContentViewState(2);
                return;
            }
            // Every page is set to state -1 before the requests start.
            setContentViewState(-1);
            // The reward list, main tickets and secondary tickets are requested separately, each
            // for page 1 and with the given login flag; each reply reaches a separate callback
            // method or onError with its type.
            BookInteractionApi.loadDaShangList(getContext(), bookId, 1, bLogin, callback);
            BookInteractionApi.loadTickets(getContext(), bookId, 1, bLogin, callback);
            BookInteractionApi.loadSecondaryTickets(getContext(), bookId, 1, bLogin, callback);
        }
    }
    /**
     * 更新打赏主体数据（左侧头像+名称）
     *
     * @param type 1：打赏，2：月票，3：推荐票
     */
    private void updateThanks(int type) {
        // Any exception while filling the thanks area is logged rather than thrown, so a bad item
        // cannot break tab switching.
        try {
            switch (type) {
                case 1://打赏
                    if (rewardItem == null) {
                        setThanksInfo("", "");
                        return;
                    }
                    setThanksInfo(rewardItem.ThanksTips, rewardItem.ThanksAuthorImg);
                    break;

                case 2:
                    if (monthTicketItem == null) {
                        setThanksInfo("", "");
                        return;
                    }
                    setThanksInfo(monthTicketItem.ThanksTips, monthTicketItem.ThanksAuthorImg);
                    break;
                case 3://推荐票
                    if (recommendTicketItem == null) {
                        setThanksInfo("", "");
                        return;
                    }
                    setThanksInfo(recommendTicketItem.ThanksTips, recommendTicketItem.ThanksAuthorImg);
                    break;
                // Types without thanks data, such as 5 for red packets, clear the area.
                default:
                    setThanksInfo("", "");
                    break;
            }

        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * A non-blank image URL shows the circular author image and tips on a white background;
     * otherwise both are made INVISIBLE over a transparent background, which also enables the
     * completion click in onClick.
     */
    public void setThanksInfo(String thanksTips, String imgUrl) {
        // In landscape the thanks area is hidden, so nothing is updated.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) return;
        // The default user drawable serves as both placeholder and error image while the author
        // image loads.
        if (!FormatUtils.isBlank(imgUrl)) {
            GlideLoaderUtil.loadCircle(authorImg, imgUrl, R.drawable.user_default, R.drawable.user_default);
            this.thanksTips.setText(thanksTips);
            authorImg.setVisibility(View.VISIBLE);
            thanksTipsLayout.setVisibility(View.VISIBLE);
            if (ThemeManager.isNightVisible()) {
                findViewById(R.id.nightViewHead).setVisibility(View.VISIBLE);
                findViewById(R.id.nightViewHead).setBackgroundColor(ThemeManager.getNightColor());
            } else {
                findViewById(R.id.nightViewHead).setVisibility(View.GONE);
            }
            thanksLayout.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            // INVISIBLE rather than GONE keeps the space of the image and tips in the layout.
            authorImg.setVisibility(INVISIBLE);
            thanksTipsLayout.setVisibility(INVISIBLE);
            findViewById(R.id.nightViewHead).setVisibility(View.GONE);
            thanksLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    /**
     * Pushes one result into the page of the matching type and reports the user's count to the
     * host; a null item for its type returns before the barrage check at the end.
     */
    private void updateItemData(int type, TicketItem item, DaShangItem daShangItem) {
        // If no page has this type, nothing happens, not even the count report.
        InteractionContract view = getViewByType(type);
        if (view != null) {
            switch (type) {
                case 2://月票排行
                    if (item == null) {
                        return ;
                    }
                    // With the month ticket hidden there is no type 2 page, so getViewByType
                    // returns null and the method ends before this check.
                    if (!hideMonthTicket) {
                        view.onTicketReceived(item.userMonthCount, 0, item);
                    }
                    if (toolViewCallBack != null) {
                        toolViewCallBack.updateCounts(2, item.userMonthCount);
                    }
                    break;
                case 3://推荐票排行榜
                    if (item == null) {
                        return ;
                    }

                    // The recommend count depends on fromType: 1 takes ticketAvailableMain with
                    // source 1, 0 takes ticketAvallableMM with source 0, 2 and 3 both take
                    // ticketAvallableWX with source 2, and any other value takes allTickethas with
                    // source -1.
                    int totalTicketCount = 0;
                    if (item.fromType == 1) {
                        totalTicketCount = item.ticketAvailableMain;
                        view.onTicketReceived(item.ticketAvailableMain, 1, item);
                    } else if (item.fromType == 0) {
                        totalTicketCount = item.ticketAvallableMM;
                        view.onTicketReceived(item.ticketAvallableMM, 0, item);
                    } else if (item.fromType == 2) {
                        totalTicketCount = item.ticketAvallableWX;
                        view.onTicketReceived(item.ticketAvallableWX, 2, item);
                    } else if (item.fromType == 3) {
                        totalTicketCount = item.ticketAvallableWX;
                        view.onTicketReceived(item.ticketAvallableWX, 2, item);
                    } else {
                        totalTicketCount = item.allTickethas;
                        view.onTicketReceived(item.allTickethas, -1, item);
                    }
                    if (toolViewCallBack != null) {
                        toolViewCallBack.updateCounts(3, totalTicketCount);
                    }
                    break;
                case 1://打赏排行榜
                    if (daShangItem == null) {
                        return ;
                    }
                    // The reward page gets the whole item, its balance as the count, and a
                    // listener that shows barrage text as a toast in the barrage view.
                    view.setDSData(daShangItem);
                    view.onTicketReceived(daShangItem.balance, 0, null);
                    view.setBarrageCallBack(new InteractionBarrageView.BarrageTextListener() {
                        @Override
                        public void onBarrageText(String text) {
                            if (barrageView != null) {
                                barrageView.setBarrageViewToast(text);
                            }
                        }
                    });
                    break;
            }
            // For ticket results, mMaxVoteNumType 1 hides the barrage; reward results are passed
            // with a null ticket item, so they never reach this check.
            if (type != 1) {
                if (item != null) {
                    if (item.mMaxVoteNumType == 1) {
                        if (barrageView != null) {
                            barrageView.setBarrageViewVisibility(INVISIBLE);
                            Logger.e("View.GONE", "5");

                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts the barrage for the current page, then adds a title line and the vote or donation
     * log of one result to the barrage for its type.
     */
    private void updateBarrageData(int type, TicketItem ticketItem, DaShangItem dsItem) {
        InteractionContract view = getViewByType(type);
        if (view == null) {
            return ;
        }
        // Runs before the messages are added, so visibility reflects the current page's state
        // rather than the type that just arrived.
        startBarrage(viewPager.getCurrentItem());
        switch (type) {
            case 2:
                if (!hideMonthTicket && ticketItem != null) {
                    String titleText = VoteTextUtil.getMonthRankText(activity, ticketItem.topNum, ticketItem.voteAll);
                    barrageView.addBarrageMessages(2, titleText, ticketItem.voteLogs);
                }
                break;
            case 3:
                if (ticketItem != null) {
                    String titleText = VoteTextUtil.getWeekRankText(activity, ticketItem.topNum, ticketItem.voteAll);
                    barrageView.addBarrageMessages(3, titleText, ticketItem.voteLogs);
                }
                break;
            case 1:
                if (dsItem != null) {
                    // RewardEnable
                    if (dsItem.Enable == 0) {
                        barrageView.setBarrageViewVisibility(INVISIBLE);
                        Logger.e("View.GONE", "6");
                    } else {
                        Logger.e("View.GONE", "7");
                    }
                    String titleText = VoteTextUtil.getWeekRenciText(activity, dsItem.countNum, dsItem.weekCount);
                    barrageView.addBarrageMessages(1, titleText, dsItem.donateInfoMsgList);
                }
                break;
        }
    }

    /**
     * Shared by all three requests from requestData; each success stores its item, refreshes the
     * thanks area if that type is currentType, then updates the page and the barrage.
     */
    private RewardCallback callback = new RewardCallback() {
        @Override
        public void onStart() {
            if (toolViewCallBack != null) {
                toolViewCallBack.setButtonEnabled(true);
            }
        }

        @Override
        public void onError(int code, int type, QDHttpResp error) {
            if (toolViewCallBack != null) {
                toolViewCallBack.setButtonEnabled(false);
            }
            switch (code) {
                case -2:
                    setContentViewState(1);
                    barrageView.setBarrageViewVisibility(INVISIBLE);
                    Logger.e("View.GONE", "4");
                    // falls through
                case -1:
                    if (toolViewCallBack != null) {
                        toolViewCallBack.showFailure(error);
                    }
                    String msg = error.getErrorMessage();
                    showError(type, msg);
                    break;
                // Other codes only show the error, and only when a response object is present.
                default:
                    if (error != null) {
                        String msg2 = error.getErrorMessage();
                        showError(type, msg2);
                    }
            }
        }

        @Override
        public void onDaShangSuccess(DaShangItem dashang) {
            if (toolViewCallBack != null) {
                toolViewCallBack.setButtonEnabled(false);
                toolViewCallBack.showDaShang(dashang);
            }
            rewardItem = dashang;
            if (currentType == 1) {
                updateThanks(1);
            }
            updateItemData(1, null, dashang);
            updateBarrageData(1, null, dashang);
        }

        @Override
        public void onTicketSuccess(int type, TicketItem ticket) {
            if (toolViewCallBack != null) {
                toolViewCallBack.setButtonEnabled(false);
            }
            if (type == 2) {
                if (toolViewCallBack != null) toolViewCallBack.showTicket(ticket);
                monthTicketItem = ticket;
            } else if (type == 3) {
                recommendTicketItem = ticket;
            }
            // The thanks area is refreshed only when the arriving type matches currentType, which
            // only selectType sets.
            if (type == currentType) {
                updateThanks(type);
            }
            updateItemData(type, ticket, null);
            updateBarrageData(type, ticket, null);
        }
    };

    /**
     * Marks pages of the failed type with state 2 and the message; the barrage is hidden whatever
     * the type.
     */
    private void showError(int type, String msg) {
        if (contentViews != null) {
            for (int index = 0; index < contentViews.size(); index++) {
                if (contentViews.get(index) != null
                        && type == contentViews.get(index).getType()) {
                    contentViews.get(index).setPageState(2);
                    contentViews.get(index).setErrorActionMessage(msg);
                }
            }
        }
        barrageView.setBarrageViewVisibility(INVISIBLE);
        Logger.e("View.GONE", "8");
    }

    /**
     * States 1 and 2 hide the barrage; the state is then applied to every page.
     */
    public void setContentViewState(int state) {
        if (state == 1 || state == 2) {
            barrageView.setBarrageViewVisibility(INVISIBLE);
            Logger.e("View.GONE", "9");
        }
        if (contentViews != null) {
            for (int index = 0; index < contentViews.size(); index++) {
                contentViews.get(index).setPageState(state);
            }
        }
    }
    /**
     * Chooses barrage visibility for the page at pageIndex: GONE for red packets, INVISIBLE for
     * page states 1, 2 or 3, VISIBLE otherwise, and then shows that type's messages for any page
     * other than red packets.
     */
    private void startBarrage(int pageIndex){
        Logger.e("View.GONE", "startCurrentBarrage");
        if (barrageView != null) {
            // pageIndex must be a valid page index; callers pass the pager's current item.
            if (contentViews != null && contentViews.get(pageIndex) != null) {
                int type = contentViews.get(pageIndex).getType();
                int state = contentViews.get(pageIndex).getPageState();
                Logger.e("View.GONE", "type=" + type + "  " + state );
                if (type == 5) {
                    barrageView.setBarrageViewVisibility(View.GONE);
                    Logger.e("View.GONE", "10 GONE");
                } else {
                    if (state == 1 || state == 2
                            || state == 3) {
                        barrageView.setBarrageViewVisibility(View.INVISIBLE);
                        Logger.e("View.GONE", "11 INVISIBLE");
                    } else {
                        barrageView.setBarrageViewVisibility(View.VISIBLE);
                        Logger.e("View.GONE", "12 VISIBLE  " + state );
                    }
                    barrageView.showBarrage(contentViews.get(pageIndex).getType());
                }
            }
        }
    }
    /**
     * Hides the barrage while the pager moves: GONE on the red-packet page, INVISIBLE elsewhere so
     * its space is kept.
     */
    private void updateBarrageVisibility() {
        if (barrageView != null) {
            barrageView.hideBarrage();
        }
        if (contentViews != null && contentViews.get(viewPager.getCurrentItem()) != null) {
            int type = contentViews.get(viewPager.getCurrentItem()).getType();
            if (type == 5) {
                barrageView.setBarrageViewVisibility(View.GONE);
                Logger.e("View.GONE", "1 GONE");
            } else {
                barrageView.setBarrageViewVisibility(View.INVISIBLE);
                Logger.e("View.GONE", "1 INVISIBLE");
            }
        }
    }

    /**
     * Same as restoreBarrage: both only hide the barrage until startBarrage shows it again.
     */
    public void refreshBarrage() {
       updateBarrageVisibility();
    }

    /**
     * Restarts the barrage for the current page, then reloads with the login flag false.
     */
    public void refreshData() {
        if (viewPager != null) {
            startBarrage(viewPager.getCurrentItem());
        }
        requestData(false);
    }

    public void restoreBarrage() {
        updateBarrageVisibility();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the normal pass the indicator is measured again with UNSPECIFIED specs, so it
        // takes its own preferred size whatever the parent allows.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSize = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        indexIndicator.measure(widthSize, heightSize);
    }

    /**
     * Returns the first page with the given type, or null when no page has it, as happens for type
     * 2 with the month ticket hidden.
     */
    public InteractionContract getViewByType(int type) {
        if (contentViews != null) {
            for (int index = 0; index < contentViews.size(); index++) {
                if (contentViews.get(index) != null
                        && contentViews.get(index).getType() == type) {
                    return contentViews.get(index);
                }
            }
        }
        return null;
    }
}

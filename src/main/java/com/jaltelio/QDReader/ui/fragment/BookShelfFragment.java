/*
 * Hosts the bookshelf tab: a title bar with search, filter, more, publish and followed-posts
 * buttons sits above a view pager whose adapter holds the bookshelf page. initViews wires the
 * views, themes the bar from FirebaseUtil.isProReadingUi and pads it for the status bar. It then
 * attaches the pager, the tab indicator and a page-change listener that switches which buttons
 * show for each position. currentPosition, updated on page selection, is shared by click handling,
 * the broadcast receiver, the new-user training view and the public refresh methods. onCreate
 * builds the child pages and registers a broadcast receiver on the activity that onDestroy
 * unregisters, and visibility reports are forwarded to the current child or suppressed while the
 * host shows another fragment.
 */
package com.jaltelio.QDReader.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.audiobook.config.AudioActions;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookStatistics;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.firebase.FirebaseUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.customerview.SmallDotsView;
import com.jaltelio.QDReader.framework.widget.viewpager.QDViewPager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookStatisticsActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.activity.QDSearchActivity;
import com.jaltelio.QDReader.ui.view.QDViewPagerIndicator;
import com.jaltelio.QDReader.ui.view.bookshelfview.BookShelfNewUserTrainingView;
import com.jaltelio.QDReader.ui.view.bookshelfview.MyGroupGuideView;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

public class BookShelfFragment extends BasePagerFragment implements View.OnClickListener {
    @Override
    public int getLayoutId() {
        return R.layout.bookshelf_fragment_layout;
    }

    /**
     * Pager adapter backed by a list that holds only the bookshelf page, so getCount returns 1;
     * its constructor writes the outer fragment's page fields.
     */
    class BookShelfPagerAdapter extends FragmentPagerAdapter {
        private List<BasePagerFragment> fragments = new ArrayList<BasePagerFragment>();
        private Context context;

        public BookShelfPagerAdapter(FragmentManager fm, Context context) {
            super(fm);

            this.context = context;

            // After re-creation the fragment manager already holds the restored pages, so each one
            // found replaces the matching new instance made in onCreate; pages not found are kept.
            List<Fragment> cfmll = fm.getFragments();
            // The null check covers a manager that reports no fragment list, in which case the
            // pages made in onCreate are kept.
            if (cfmll != null) {
                for (Fragment f : cfmll) {
                    if (f instanceof QDBookShelfPagerFragment) {
                        bookShelfPage = (QDBookShelfPagerFragment) f;
                    } else if (f instanceof QDFeedListPagerFragment) {
                        feedListPage = (QDFeedListPagerFragment) f;
                    }
                }
            }
            // Added after the scan, so a restored bookshelf instance, if one was found, is the one
            // the pager shows.
            fragments.add(bookShelfPage);
        }

        @Override
        public Fragment getItem(int position) {
            return this.getFragment(position);
        }

        public BasePagerFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the bookshelf title and 1 the following title; any other position
            // gets an empty string.
            String strType = "";
            switch (position) {
                case 0:
                    strType = context.getString(R.string.main_shujia);
                    break;
                case 1:
                    strType = context.getString(R.string.guanzhu);
                    break;
            }

            return strType;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Created fresh in onCreate; BookShelfPagerAdapter swaps in restored instances found in the
     * child fragment manager.
     */
    private QDBookShelfPagerFragment bookShelfPage;
    private QDFeedListPagerFragment feedListPage;

    private QDViewPagerIndicator tabIndicator;
    private QDViewPager viewPager;
    private ImageView topMoreButton;
    private ImageView topSearchButton;
    private ImageView myChasedButton;

    private TextView chooseButton;
    private ImageView addTrendButton;

    private BookShelfPagerAdapter pagerAdapter;
    private View titleBar;

    public void setCurrentPage(int position) {
        if (viewPager != null) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onFragmentVisibilityChanged(boolean visible,
                                            boolean fromSetUserVisibleHit) {

        // A hide coming from setUserVisibleHint is passed down to the current child page, but only
        // if that child is resumed.
        if (!visible && fromSetUserVisibleHit) {
            int _currpos = viewPager.getCurrentItem();
            BasePagerFragment bpf = pagerAdapter.getFragment(_currpos);
            if (bpf.isResumed()) {
                bpf.onFragmentVisibilityChanged(visible, fromSetUserVisibleHit);
            }
        }

        FragmentActivity fragmentActivity = this.getActivity();
        if (fragmentActivity != null) {
            // While hosted by MainGroupActivity and not its current fragment, the tracker is told
            // the page is hidden whatever visible says, and the normal report is skipped.
            if (fragmentActivity instanceof MainGroupActivity) {
                if (!((MainGroupActivity) fragmentActivity).isFragmentCurrent(this)) {
                    super.onFragmentVisibilityChanged(false, false);
                    return;
                }
            }
        }

        super.onFragmentVisibilityChanged(visible, fromSetUserVisibleHit);
    }

    private SmallDotsView dotsView;

    @Override
    protected void initViews() {
        viewPager = (QDViewPager) contentView.findViewById(R.id.mViewPager);

        topMoreButton = (ImageView) contentView.findViewById(R.id.btnTopMore);
        topSearchButton = (ImageView) contentView.findViewById(R.id.btnTopSearch);
        myChasedButton = (ImageView) contentView.findViewById(R.id.btnMyChased);

        tabIndicator = (QDViewPagerIndicator) contentView
                .findViewById(R.id.mTabView);

        // The dot marks new feed data; the receiver toggles it on MICROBLOG_FEED_UPDATE.
        dotsView = (SmallDotsView) contentView.findViewById(R.id.point);
        dotsView.setDotsColor(getResources().getColor(R.color.white));

        // Both stubs stay uninflated until needed; bindNewUserTraining inflates the new-user one
        // on demand.
        newUserStub = (ViewStub) contentView.findViewById(R.id.viewStubNewUser);
        groupGuideStub = (ViewStub) contentView.findViewById(R.id.viewStubMyGroupGuide);

        titleBar = contentView.findViewById(R.id.llTitlebarRoot);
        chooseButton = (TextView) contentView.findViewById(R.id.btnTopChoose);
        addTrendButton = (ImageView) contentView.findViewById(R.id.btnTopAddTrend);

        // The pro reading UI gets the light bar with dark icons and black text; otherwise the
        // shaded bar gets white icons and text.
        if(getActivity() != null){
            titleBar.setBackgroundResource(FirebaseUtil.isProReadingUi() ? R.drawable.bg_white_shade : R.drawable.bg_read_shade);
            chooseButton.setTextColor(FirebaseUtil.isProReadingUi() ? getActivity().getResources().getColor(R.color.black) : getActivity().getResources().getColor(R.color.white));
            chooseButton.setCompoundDrawablesWithIntrinsicBounds(FirebaseUtil.isProReadingUi() ? getActivity().getResources().getDrawable(R.drawable.book_shelf_select_category_dark) : getActivity().getResources().getDrawable(R.drawable.v7_ic_shaixuan_baise_small), null, null, null);
            topSearchButton.setImageResource(FirebaseUtil.isProReadingUi() ? R.drawable.book_shelf_search_dark : R.drawable.v7_ic_sousuo_baise);
            topMoreButton.setImageResource(FirebaseUtil.isProReadingUi() ? R.drawable.book_shelf_more_dark : R.drawable.v7_ic_gengduo_baise);
        }

        // From KitKat on, the bar grows by the status bar height and is padded down by the same
        // amount; if the base dimension is 132px and the status bar is 72px, the bar becomes 204px
        // with 72px top padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            int offsetY = StatusBarUtil.getStatusBarHeight((Context) activity);
            titleBar.getLayoutParams().height = activity.getResources().getDimensionPixelSize(R.dimen.length_44) + offsetY;
            titleBar.setPadding(0, offsetY, 0 , 0);
        }

        // Has to follow onCreate, since the adapter constructor adds bookShelfPage to its list.
        pagerAdapter = new BookShelfPagerAdapter(getChildFragmentManager(), activity);
        //预加载
        viewPager.setAdapter(pagerAdapter);
        // Gives the bookshelf page the visible hint up front; through BasePagerFragment it reports
        // a show only once it is resumed.
        if (bookShelfPage != null) {
            bookShelfPage.setUserVisibleHint(true);
        }

        // The tab strip is hidden in the pro reading UI but is still bound to the pager.
        tabIndicator.setVisibility(FirebaseUtil.isProReadingUi() ? View.GONE : View.VISIBLE);
        tabIndicator.bindViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updated before the per-page button changes, because clicks, the receiver and the
                // training view all read it.
                currentPosition = position;
                switch (position) {
                    case 0:
                        // Page 0 shows the filter button (through updateChooseButton, which checks
                        // the shelf's book count) and the more button, hides the publish and
                        // followed buttons, and rebinds the training view.
                        updateChooseButton();

                        if(addTrendButton != null) {
                            addTrendButton.setVisibility(View.GONE);
                        }
                        if(topMoreButton != null) {
                            topMoreButton.setVisibility(View.VISIBLE);
                        }
                        if (myChasedButton != null) {
                            myChasedButton.setVisibility(View.GONE);
                        }

						bookShelfPage.finishLoading(1);
                        bindNewUserTraining();
                        refreshState();
                        break;

                    case 1:
                        // Page 1 reverses the button set and hides both guide overlays.
                        if(chooseButton != null) {
                            chooseButton.setVisibility(View.GONE);
                        }
                        if(addTrendButton != null) {
                            addTrendButton.setVisibility(View.VISIBLE);
                        }
                        if(topMoreButton != null){
                            topMoreButton.setVisibility(View.GONE);
                        }
                        if (myChasedButton != null) {
                            myChasedButton.setVisibility(View.VISIBLE);
                        }

                        if (newUserTrainingView != null) {
                            newUserTrainingView.setVisibility(View.GONE);
                        }
                        if (groupGuideView != null) {
                            groupGuideView.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        //左右各暂时缓存2页
        viewPager.setOffscreenPageLimit(2);

        topMoreButton.setOnClickListener(BookShelfFragment.this);
        topSearchButton.setOnClickListener(BookShelfFragment.this);
        chooseButton.setOnClickListener(BookShelfFragment.this);
        addTrendButton.setOnClickListener(BookShelfFragment.this);
        myChasedButton.setOnClickListener(BookShelfFragment.this);

        viewPager.setCurrentItem(0);

        if (activity != null) {
            activity.withIds(new int[]{R.id.btnTopChoose, R.id.btnTopAddTrend, R.id.btnTopSearch, R.id.btnTopMore, R.id.btnMyChased}, new Object());
            bindNewUserTraining();

            refreshState();
        }
    }

    /**
     * Last selected pager position; starts at 0 to match the setCurrentItem(0) in initViews.
     */
    private int currentPosition = 0;

    private BookShelfNewUserTrainingView newUserTrainingView;
    private ViewStub newUserStub;

    private MyGroupGuideView groupGuideView;
    private ViewStub groupGuideStub;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookShelfPage = new QDBookShelfPagerFragment();
        feedListPage = new QDFeedListPagerFragment();

        // Registered here and unregistered in onDestroy; a failure at either end is logged rather
        // than thrown.
        registerReceiver();
    }

    /**
     * activity is set in onAttach, which runs before onCreate, so it is available here.
     */
    private void registerReceiver() {
        try {
            IntentFilter itFilter = new IntentFilter();
            itFilter.addAction(AudioActions.BROADCAST_ACTION);
            itFilter.addAction("android.intent.action.NEWUSERTRAINING_STATUS_CHANGED");
            itFilter.addAction("android.intent.action.NEWUSERTRAINING_MISMATCH");
            itFilter.addAction("android.intent.action.MICROBLOG_FEED_UPDATE");
            activity.registerReceiver(receiver, itFilter);
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            // A null action or the audio action returns without doing anything.
            if (actionName == null || actionName.equals(AudioActions.BROADCAST_ACTION)) {
                return;
            }

            if (actionName.equals("android.intent.action.NEWUSERTRAINING_STATUS_CHANGED")) {
                if (newUserTrainingView != null) {
                    newUserTrainingView.onStateChange(currentPosition);
                }
            } else if (actionName.equals("android.intent.action.NEWUSERTRAINING_MISMATCH")) {
                if (newUserTrainingView != null) {
                    newUserTrainingView.refreshLimitedState();
                }
            } else if (actionName.equals("android.intent.action.MICROBLOG_FEED_UPDATE")) {
                // The dot shows only when there is new data and position 1 is not selected; for
                // example hasNewData true at position 0 shows it, at position 1 hides it.
                boolean hasNewData = intent.getBooleanExtra("hasNewData", false);
                if (dotsView != null) {
                    dotsView.setVisibility(hasNewData && currentPosition != 1 ? View.VISIBLE : View.GONE);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (activity != null && receiver != null) {
                activity.unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void bindNewUserTraining() {
        Logger.e("yw.qd", "bindNewUserTraining, newUserTrained: " + CloudConfig.getInstance().isFreeReadingUser() +
                ", NewUserFreeReading:" + CloudConfig.getInstance().isFreshmanLimitFree());
        // When the user is neither a free-reading user nor freshman limit-free, a visible training
        // view is told to hide and nothing is inflated.
        if (!CloudConfig.getInstance().isFreeReadingUser() && !CloudConfig.getInstance().isFreshmanLimitFree()) {
            if (isNewUserTrainingVisible()) {
                newUserTrainingView.onHide();
            }
            return;
        }

        // The stub is inflated at most once; ViewStub.inflate removes the stub from its parent, so
        // later calls reuse newUserTrainingView.
        if (newUserTrainingView == null && newUserStub != null) {
            newUserTrainingView = (BookShelfNewUserTrainingView) newUserStub.inflate();
        }


        if (newUserTrainingView != null) {
            newUserTrainingView.clearAwaitingWelfare();
            newUserTrainingView.updateState(currentPosition);
        }
    }

    private boolean isNewUserTrainingVisible() {
        return newUserTrainingView != null
                && newUserTrainingView.getVisibility() == View.VISIBLE;
    }

    private void refreshState() {

    }

    public void onShown() {

    }

    @Override
    public void onClick(final View sourceView) {
        int nId = sourceView.getId();
        if (nId == R.id.btnTopMore) {
            // The more button opens the bookshelf menu on page 0; the feed page hides the button.
            if (currentPosition == 0) {
                if (bookShelfPage != null) {
                    bookShelfPage.showMoreMenu(topMoreButton);
                }
            } else {
                UedasUidLoader.track("qd_A71", false);
            }
        } else if (nId == R.id.btnTopSearch) {
            Intent intentToSearch = new Intent(activity, QDSearchActivity.class);
            // The activity starts the search, so request code 1039 comes back to the activity
            // rather than to this fragment.
            activity.startActivityForResult(intentToSearch, 1039);
            activity.trackEvent("qd_A05", false);
        } else if (nId == R.id.btnTopChoose) {
            Intent intent = new Intent(activity, BookStatisticsActivity.class);
            // Passes the shelf's current statistics selection; the fragment itself starts the
            // screen, so the 1035 result returns to this fragment's onActivityResult, which
            // forwards it to the child pages.
            intent.putExtra("selected_statistics", bookShelfPage.getStatistics());
            this.startActivityForResult(intent, 1035);
            activity.overridePendingTransition(R.anim.slide_in_up, R.anim.fake_anim);
            // Opening the filter marks the group guide as seen and hides it.
            if (groupGuideView != null) {
                groupGuideView.saveGuideShown();
                groupGuideView.setVisibility(View.GONE);
            }
        } else if (nId == R.id.btnMyChased) {
            // The activity's isRefreshing result decides between opening the user's own blog list
            // and showing the reward dialog.
            if (activity.isRefreshing()) {
                ActivityLauncher.openMicroBlogMine(activity, -1);
            } else {
                activity.showRewardDialog();
            }
        } else if (nId == R.id.btnTopAddTrend) {
            ActivityLauncher.openUserDynamicPublish(activity, 7004, null);
        }
    }

    /**
     * 页面选中时的回调
     * 通知QDBookShelfPage完成加载
     *
     * @param type
     */
    public void onPageChanged(int type) {
        if (bookShelfPage != null) {
            bookShelfPage.finishLoading(type);
        }

        // The training view is bound when it does not exist yet, otherwise only its state is
        // updated for currentPosition; refreshAll uses the same split.
        if (newUserTrainingView == null) {
            bindNewUserTraining();
        } else {
            newUserTrainingView.updateState(currentPosition);
        }
        refreshState();
    }

    /**
     * 刷新当前被选中的页面
     */
    public void refreshCurrentPage() {
        if (viewPager != null) {
            int _currpos = viewPager.getCurrentItem();
            // Keeps the current item, then re-sends the visible hint to that page so that, through
            // BasePagerFragment.setUserVisibleHint, a resumed page reports being shown again.
            viewPager.setCurrentItem(_currpos);
            switch (_currpos) {
                case 0:
                    if (bookShelfPage != null) {
                        bookShelfPage.setUserVisibleHint(true);
                    }

                    break;

                case 1:
                    if (feedListPage != null) {
                        feedListPage.setUserVisibleHint(true);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 当书架滑动时，通知切换页面对滑动距离进行设置
     *
     * @param pos
     */
    public void onBookShelfScrolled(int pos) {
        // Scroll positions are forwarded only while the bookshelf page is selected.
        if (currentPosition == 0 && bookShelfPage != null) {
            bookShelfPage.setShelfPosition(pos);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void refreshNewUserTraining() {
        bindNewUserTraining();
    }

    public void refreshAll() {
        if (newUserTrainingView == null) {
            bindNewUserTraining();
        } else {
            newUserTrainingView.updateState(currentPosition);
        }

        refreshState();

        // Both child pages are reloaded after the training view is updated, then the training view
        // gets a state change for the current position.
        if (bookShelfPage != null) {
            bookShelfPage.reloadShelf();
        }

        if (feedListPage != null) {
            feedListPage.resetAndReload();
        }

        if (newUserTrainingView != null) {
            newUserTrainingView.onStateChange(currentPosition);
        }
    }

    public void updateChooseButton() {
        // Only the bookshelf page uses the filter button, so other positions return early.
        if (currentPosition != 0) {
            return;
        }
        if (chooseButton != null && isAdded()) {
            // With no visible books on the shelf, the filter button and the group guide are
            // hidden.
            if (BookShelfManager.getInstance().getVisibleBooks().size() == 0) {
                chooseButton.setVisibility(View.GONE);
                if (groupGuideView != null) {
                    groupGuideView.setVisibility(View.GONE);
                }
            } else {
                refreshState();
                chooseButton.setVisibility(View.VISIBLE);
                BookStatistics statistics = bookShelfPage.getStatistics();
                // A statistics selection whose type is not 1 is shown as its label on the selected
                // background; null or type 1 falls back to the default filter text and background.
                if (statistics != null && statistics.type != 1) {
                    chooseButton.setText(statistics.label);
                    chooseButton.setBackgroundResource(R.drawable.navigation_top_statistics_icon_bg_selected);
                } else {
                    chooseButton.setText(getResources().getString(R.string.shaixuan));
                    chooseButton.setBackgroundResource(FirebaseUtil.isProReadingUi() ? R.drawable.navigation_top_statistics_icon_dark_bg_unselected : R.drawable.navigation_top_statistics_icon_bg_unselected);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to both child pages regardless of request code.
        if (bookShelfPage != null) {
            bookShelfPage.onActivityResult(requestCode, resultCode, data);
        }

        if (feedListPage != null) {
            feedListPage.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On resume with the bookshelf selected, its loading is finished with type 1, the same
        // call made when page 0 is selected.
        if (currentPosition == 0)
        {
            if (bookShelfPage != null)
            {
                bookShelfPage.finishLoading(1);
            }
        }
    }
}

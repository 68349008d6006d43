/*
 * Renders a user's home page as the HomePageView of a UserHomePresenter, which is built in
 * onCreate from user and author ids read from the Intent. The presenter calls back into the view
 * methods to fill the adapter, set the title, report errors and set up the bottom button. The
 * activity calls presenter.loadHome on create, on pull-to-refresh, for one bus event type, and for
 * some activity results. Toolbar background and title follow the list's scroll offset. The
 * activity registers on EventBus in onCreate and unregisters in onDestroy, so handleEvent receives
 * events only between those calls.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.HomePageItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.event.ItemHolder;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.HomePageAdapter;
import com.jaltelio.QDReader.ui.contract.HomePageContract.HomePagePresenter;
import com.jaltelio.QDReader.ui.contract.HomePageContract.HomePageView;
import com.jaltelio.QDReader.ui.presenter.UserHomePresenter;
import com.jaltelio.QDReader.ui.dialog.OptionListDialog;
import com.jaltelio.QDReader.ui.view.LoadingView;
import com.jaltelio.QDReader.ui.widget.ActionDialog;
import com.jaltelio.QDReader.util.CommentReportHelper;
import com.jaltelio.QDReader.util.DialogUtils;
import com.jaltelio.QDReader.util.StatusBarUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDHomePageInfoActivity extends BaseActivity implements HomePageView {
    private QDRefreshLayout refreshLayout;
    private HomePageAdapter adapter;
    private HomePagePresenter presenter;
    private LoadingView loadingView;
    private Toolbar toolbar;

    /**
     * Set by showTitle; the toolbar shows it only after the list has scrolled past 350 pixels.
     */
    private String pageTitle;

    /**
     * Set by showNetworkState; decides which single entry the more menu offers.
     */
    private boolean isSelfPage;
    /**
     * Updated only when setRefreshEnabled is called with isSelfPage true; decides whether tapping
     * the bottom button asks for confirmation first.
     */
    private boolean isFollowed;
    private View bottomButtonLayout;
    private TextView bottomButton;
    private CommentReportHelper reportHelper;

    @Override
    public void setPresenter(HomePagePresenter presenter) {
        // Swaps the presenter field, so later calls such as loadHome go to the new presenter.
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.v7_homepage_info_activity);
        setImmersive(true);
        StatusBarUtil.setStatusBarMode(this, true, true);
        // Pairs with the unregister in onDestroy; handleEvent depends on this registration.
        EventBus.getInstance().register(this);
        UedasUidLoader.track("qd_P_zhuanlanzhu", false);
        reportHelper = new CommentReportHelper(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (AppCompatTextView) findViewById(R.id.mTitleTextView);
        moreTextView = (AppCompatTextView) findViewById(R.id.mMoreTextView);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.mQDRefreshRecyclerView);
        // Hidden later by setLoadMoreEnabled (after a delay) or by showProgress (at once).
        loadingView = new LoadingView(this, getString(R.string.QDPersonalMainPage_activity_name), true);
        refreshLayout.setIsEmpty(false);
        adapter = new HomePageAdapter(this);
        refreshLayout.setAdapter(adapter);
        bottomButtonLayout = findViewById(R.id.layoutBottomBtn);
        bottomButton = (TextView) bottomButtonLayout.findViewById(R.id.tvBottomBtn);
        // 获取传参
        Intent data = getIntent();
        // 用户id
        long userId = getUserIdFromIntent(data);
        // 作者id
        long authorId = getAuthorIdFromIntent(data);
        // The activity is passed both as context and as the view the presenter reports to.
        presenter = new UserHomePresenter(this, this, userId, authorId);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                presenter.loadHome();
            }
        });

        refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Once the content has scrolled at least the toolbar's own height, the toolbar
                // gets its drawable background; for example, with a 56 px toolbar, an offset of 60
                // adds it and 40 clears it to transparent.
                int toolbarHeight = toolbar.getMeasuredHeight();
                int computeVerticalScrollOffset = recyclerView.computeVerticalScrollOffset();
                if (computeVerticalScrollOffset >= toolbarHeight) {
                    applyBackground(toolbar, ContextCompat.getDrawable(QDHomePageInfoActivity.this, R.drawable.toolbar_bg_shape));
                } else {
                    applyBackground(toolbar, null);
                }

                // The title is shown only past 350 pixels and only when pageTitle is non-blank;
                // otherwise it is cleared on every scroll event.
                if (computeVerticalScrollOffset > 350 && !FormatUtils.isBlank(pageTitle)) {
                    titleTextView.setText(pageTitle);
                } else {
                    titleTextView.setText("");
                }
            }
        });

        bottomButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when TouchZone.isDebounced() reports true, so that tap is ignored.
                if (TouchZone.isDebounced()) {
                    return;
                }
                // When already followed, presenter.refresh runs only after the user picks the
                // single item in the dialog; otherwise it runs right away.
                if (isFollowed) {
                    new ActionDialog.ActionDialogBuilder(QDHomePageInfoActivity.this).setTitle(getString(R.string.buzaiguanzhu_tishi))
                            .addItem(getString(R.string.buzaiguanzhu), false, true).setOnItemClickListener(new ActionDialog.ActionDialogBuilder.ActionDialogListener() {
                        @Override
                        public void onItemClick(ActionDialog actionDialog, View view, int position, String savedObject) {

                            presenter.refresh();
                            actionDialog.dismiss();
                        }
                    }).build().show();
                } else {
                    presenter.refresh();
                }

            }
        });


        moreTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        setMoreVisible(false);
        // Comes after all listeners are attached, so presenter callbacks find a fully set-up
        // screen.
        presenter.loadHome();

        withParams(this, new HashMap());

    }

    private void applyBackground(View view, Drawable drawable) {
        // Before Lollipop, the padding is saved and restored around setBackgroundDrawable, because
        // a background drawable can replace the view's padding.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            view.setBackgroundDrawable(drawable);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        } else {
            view.setBackground(drawable);
        }
    }

    private void showMoreMenu() {
        List<OptionListDialog.OptionItem> items = new ArrayList<OptionListDialog.OptionItem>();
        if (isSelfPage) {
            items.add(new OptionListDialog.OptionItem(getString(R.string.yinsizhezhi)));
        } else {
            items.add(new OptionListDialog.OptionItem(getString(R.string.report)));
        }
        final OptionListDialog dialog = new OptionListDialog(this);
        dialog.setItems(items);
        dialog.setOnItemClickListener(new OptionListDialog.OnOptionClickListener() {
            @Override
            public void onOptionClick(int which) {
                // When isRefreshing() is false, the reward dialog opens and this menu is not
                // dismissed; otherwise a self page opens the private settings screen with request
                // code 256, handled in onActivityResult, another user's page calls
                // presenter.loadMore, and the menu closes.
                if (!isRefreshing()) {
                    showRewardDialog();
                } else {
                    if (isSelfPage) {
                        QDPrivateStatSettingActivity.launchForResult(QDHomePageInfoActivity.this, 256);
                    } else {
                        presenter.loadMore();
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }

            }
        });
        dialog.show();
    }


    private long getUserIdFromIntent(Intent data) {
        // Stays 0 when there is no Intent or no UserId; the default in getLongExtra applies only
        // if UserId is present but not stored as a long.
        long userId = 0;
        if (data != null && data.hasExtra("UserId")) {
            userId = data.getLongExtra("UserId", 124525825);
        }

        return userId;
    }

    private long getAuthorIdFromIntent(Intent data) {

        // 0 when the Intent is null or has no AuthorId.
        return data != null ? data.getLongExtra("AuthorId", 0) : 0;
    }


    @Override
    public void showItems(List<HomePageItem> items, boolean isAppave) {
        // The list background turns transparent when items arrive and grey or white in the other
        // states below.
        refreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }


    @Override
    public void setRefreshEnabled(boolean isSelfPage, boolean isFollowed) {
        // The bottom button appears only when isSelfPage is true; the followed state then sets its
        // label, colour and left icon.
        if (isSelfPage) {
            this.isFollowed = isFollowed;
            bottomButtonLayout.setVisibility(View.VISIBLE);
            if (isFollowed) {
                bottomButton.setText(getString(R.string.yiguanzhu));
                bottomButton.setTextColor(getColorById(R.color.color_a3abb8));
                bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_gou_huise, 0, 0, 0);

            } else {
                bottomButton.setText(getString(R.string.guanzhu));
                bottomButton.setTextColor(getColorById(R.color.color_ed424b));
                bottomButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_tianjia_hongse, 0, 0, 0);
            }
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSection(String sectionTitle) {
        super.showSection(sectionTitle);

    }

    @Override
    public void showMessage(String errorMsg) {
        // Errors from the presenter are shown through the refresh layout's error view.
        refreshLayout.setLoadingError(errorMsg);
    }

    @Override
    public void onNoticeClick() {

        // Shows a confirm dialog with no button callbacks; showLoadingMore shows the same dialog
        // with a different message resource.
        DialogUtils.showConfirmDialog(this, getString(R.string.yichenggongguanzhu), getString(R.string.guanzhu_tishi_kol), getString(R.string.zhidaole), null, null, null);
    }

    @Override
    public void showLoadingMore() {
        DialogUtils.showConfirmDialog(this, getString(R.string.yichenggongguanzhu), getString(R.string.guanzhu_tishi_zuojia), getString(R.string.zhidaole), null, null, null);

    }


    @Override
    public void showHeader() {
        // Clears the items and switches to the empty state.
        adapter.setItems(null);
        refreshLayout.setIsEmpty(true);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setLoadMoreEnabled(boolean isEnable) {
        if (isEnable) {
            // Hides the loading view after 200 ms only when isEnable is true; the white background
            // is applied in both cases.
            loadingView.hideLoadingDelayed(200L);
        }
        refreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));

    }

    @Override
    public void showProgress(boolean b) {
        // Does the same whatever b is: hides the loading view at once, stops the spinner and sets
        // a grey background.
        loadingView.hideLoading();
        refreshLayout.setRefreshing(false);

        refreshLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.color_e2e3e5));
    }

    @Override
    public void showTitle(String title) {
        pageTitle = title;
    }

    @Override
    public void showNetworkState(boolean isSelfOrLogin) {
        // The stored value later decides the more-menu entry, while the more button itself is
        // hidden here.
        isSelfPage = isSelfOrLogin;
        moreTextView.setVisibility(View.GONE);
    }

    @Override
    public void showFooter() {

        showRewardDialog();

    }

    @Override
    public void postEvent(BaseEvent event) {
        EventBus.getInstance().post(event);
    }

    @Override
    public void showItemCount(int itemType, long itemId) {
        // Wraps the single id in an array for the report helper.
        reportHelper.report(itemType, new long[]{itemId});
    }

    public void bindPresenter(HomePagePresenter presenter) {
        this.presenter = presenter;
    }


    @Subscribe
    public void handleEvent(ItemHolder data) {
        try {
            // Only events of type 501 reload the page; any exception is logged so it does not
            // reach the bus.
            if (data.getType() == 501) {
                presenter.loadHome();
            }
        } catch (Exception e1) {
            Logger.exception(e1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // A RESULT_OK under request code 100 reloads the page.
            case 100: {
                if (resultCode == RESULT_OK) {
                    presenter.loadHome();
                }
                break;
            }
            // Returning OK from the private settings screen scrolls back to the top, when there
            // are items, before reloading.
            case 256:
                if (resultCode == RESULT_OK) {
                    if (adapter != null && adapter.getItemCount() > 0) {

                        refreshLayout.scrollToPosition(0);
                    }

                    presenter.loadHome();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The presenter is notified before the bus registration ends and the base class tears
        // down.
        presenter.retry();
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

}

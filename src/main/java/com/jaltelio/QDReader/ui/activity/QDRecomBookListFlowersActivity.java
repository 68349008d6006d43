/*
 * Shows the people who gave flowers to a book list, fetched 20 per page through
 * BookActionApi.fetchFeed, in one of two header layouts picked by the "isSelfCreate" extra.
 * onCreate reads the extras, binds views through showLoadingMore, sets up header scrolling, then
 * calls loadFlowers(true). Pull-to-refresh, and a return from request code 100 with RESULT_OK,
 * reset page to 1 and reload. Load-more increments page before it sends the request, and the
 * failure and non-OK paths roll it back. Pages pile up in flowerList, which is handed to the
 * adapter, while bindFlowerList and bindMyFlower fill in the header counts.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.entity.ServerResponse;
import com.jaltelio.QDReader.component.entity.recombooklist.FlowerBean;
import com.jaltelio.QDReader.component.entity.recombooklist.FlowerslistBean;
import com.jaltelio.QDReader.component.entity.recombooklist.MyFlower;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BookListFlowerAdapter;
import com.jaltelio.QDReader.util.StatusBarUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class QDRecomBookListFlowersActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, QDOverScrollRefreshLayout.LoadMoreListener {
    private AppBarLayout appBarLayout;
    private View topTitleLayout;
    private View alphaView;
    private TextView loginView;
    private TextView subTitleView;
    private TextView titleView;
    private TextView backButton;
    private TextView createBackButton;
    private View createTitleLayout;
    private TextView createTitleView;
    private TextView emptyPromptView;
    private TextView flowerAmountView;
    private TextView flowerUserCountView;
    private TextView myFlowerCountView;
    private ImageView userAvatarView;
    private TextView userNameView;
    /**
     * One-based page to request next; onLoadMore raises it before the call, and a failed or
     * rejected page lowers it again, but never below 1.
     */
    private int page = 1;
    /**
     * Id of the book list, read from the "bookListId" extra; -1 when the extra is absent. It is
     * sent with every fetch.
     */
    private long bookListId;
    /**
     * Picks the header layout, the scroll behaviour, whether the adapter shows check marks and
     * which header views get bound; it defaults to true when the extra is missing.
     */
    private boolean selfCreate;
    private QDRefreshLayout refreshLayout;
    /**
     * Every page loaded so far. It is created lazily in loadFlowers, cleared only on a successful
     * refresh, appended to on each success and then passed to adapter.setItems.
     */
    private List<FlowerBean> flowerList;
    private BookListFlowerAdapter adapter;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.v7_recom_booklist_flowers_activity);
        this.setImmersive(true);
        this.bookListId = this.getIntent().getLongExtra("bookListId", -1L);
        this.selfCreate = this.getIntent().getBooleanExtra("isSelfCreate", true);
        // Must come after the extras are read, because it branches on selfCreate, and before any
        // view field is used, because it is what assigns them.
        this.showLoadingMore();
        this.subTitleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
        if (this.selfCreate) {
            StatusBarUtil.setDarkStatusBarIcons(this, false);
            // The giver count reads 0 until the first response reaches bindFlowerList.
            this.flowerUserCountView.setText(String.format(this.getResources().getString(R.string.booklist_tips_topshow_count),
                    Integer.valueOf(0)));
            this.appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                // The last collapse ratio handled, so that repeated callbacks at the same offset
                // do nothing.
                float lastRatio = 0.0f;

                @Override
                public void onOffsetChanged(AppBarLayout layout, int offset) {
                    // 0 while the header is expanded, 1 once it is fully collapsed
                    float ratio = (float) Math.abs(offset)
                            / (layout.getHeight() - QDRecomBookListFlowersActivity.this.alphaView.getHeight());
                    if (this.lastRatio != ratio) {
                        this.lastRatio = ratio;
                        // Math.round switches the look at the halfway point. For example, with an
                        // app bar height of 600, an alphaView height of 100 and an offset of -250,
                        // the ratio is 250/500 = 0.5, which rounds to 1 and gives dark icons and
                        // no refresh. At an offset of -200 the ratio is 0.4, which rounds to 0 and
                        // gives the expanded look.
                        if (Math.round(ratio) == 0) {
                            StatusBarUtil.setDarkStatusBarIcons(QDRecomBookListFlowersActivity.this, false);
                            // Pull-to-refresh is allowed only while the header counts as expanded;
                            // the collapsed branch turns it off.
                            QDRecomBookListFlowersActivity.this.refreshLayout.setRefreshEnable(true);
                            QDRecomBookListFlowersActivity.this.createBackButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    QDRecomBookListFlowersActivity.this.createBackButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_baise, 0, 0, 0);
                                }
                            });
                            QDRecomBookListFlowersActivity.this.createTitleView.setTextColor(ContextCompat.getColor(QDRecomBookListFlowersActivity.this, R.color.white));
                        } else if (Math.round(ratio) == 1) {
                            StatusBarUtil.setDarkStatusBarIcons(QDRecomBookListFlowersActivity.this, true);
                            QDRecomBookListFlowersActivity.this.refreshLayout.setRefreshEnable(false);
                            QDRecomBookListFlowersActivity.this.createBackButton.post(new Runnable() {
                                @Override
                                public void run() {
                                    QDRecomBookListFlowersActivity.this.createBackButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_heise, 0, 0, 0);
                                }
                            });
                            QDRecomBookListFlowersActivity.this.createTitleView.setTextColor(ContextCompat.getColor(QDRecomBookListFlowersActivity.this, R.color.color_3b3f47));
                        }
                        QDRecomBookListFlowersActivity.this.createTitleView.setAlpha(1.0f);
                        // The backdrop fades in as the header collapses. Because the offset is
                        // zero or negative, translating by -offset moves the title bar and
                        // backdrop down by as far as the app bar moved up, so they stay pinned at
                        // the top.
                        QDRecomBookListFlowersActivity.this.alphaView.setAlpha(ratio);
                        QDRecomBookListFlowersActivity.this.createTitleLayout.setTranslationY(-offset);
                        QDRecomBookListFlowersActivity.this.alphaView.setTranslationY(-offset);
                        // Keeps the empty prompt centred as the header moves.
                        QDRecomBookListFlowersActivity.this.updateEmptyView(offset);
                    }
                }
            });
        } else {
            // Visitors get a fixed, fully opaque title bar with dark icons; no offset listener is
            // added in this branch.
            StatusBarUtil.setDarkStatusBarIcons(this, true);
            this.titleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
            this.subTitleView.setVisibility(View.VISIBLE);
            this.alphaView.setAlpha(1.0f);
            this.subTitleView.setAlpha(1.0f);
            this.titleView.setAlpha(1.0f);
            this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_heise, 0, 0, 0);
        }
        this.refreshLayout.setIsEmpty(false);
        this.refreshLayout.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.refreshLayout.getQDRecycleView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // State 0 is the idle state, so the header is expanded again only after scrolling
            // stops with the list at its top.
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // expand the header again once the list is scrolled back to the top
                if (newState == 0 && !recyclerView.canScrollVertically(-1)) {
                    QDRecomBookListFlowersActivity.this.appBarLayout.setExpanded(true, true);
                }
            }
        });
        if (this.gson == null) {
            this.gson = new Gson();
        }
        if (this.adapter == null) {
            this.adapter = new BookListFlowerAdapter(this);
            // Check marks are shown only on the list's own creator view.
            this.adapter.setShowCheck(this.selfCreate);
        }
        this.refreshLayout.setAdapter(this.adapter);
        this.refreshLayout.setOnRefreshListener(this);
        this.refreshLayout.setOnLoadMoreListener(this);
        // The first request uses page 1, the value the field starts with.
        this.loadFlowers(true);
        Map<String, Object> hashMap = new HashMap<>();
        // The id is passed to withParams as a string.
        hashMap.put("bookListId", String.valueOf(this.bookListId));
        this.withParams(this, hashMap);
    }

    /**
     * Requests page `page` with 20 items per page; callers set page first. With refresh true, a
     * success clears flowerList and rebinds the header before appending. With refresh false, the
     * success reports to the refresh layout whether more pages remain.
     */
    private void loadFlowers(final boolean refresh) {
        if (this.flowerList == null) {
            this.flowerList = new ArrayList<>();
        }
        if (refresh) {
            // Re-opens load-more, so a list that had run out can page again after a refresh.
            this.refreshLayout.setLoadMoreComplete(false);
        }
        BookActionApi.fetchFeed(this, this.selfCreate, 20, this.page, this.bookListId, new JsonCallback() {

            @Override
            public void onFailure(QDHttpResp resp, String message) {
                QDRecomBookListFlowersActivity.this.refreshLayout.setRefreshing(false);
                QDToast.show(QDRecomBookListFlowersActivity.this, message, 1);
                QDRecomBookListFlowersActivity.this.refreshLayout.setLoadingError(message);
                // Rolls back the page that failed. For example, if page 3 fails, page goes back to
                // 2, and the next onLoadMore asks for 3 again.
                if (QDRecomBookListFlowersActivity.this.page > 1) {
                    QDRecomBookListFlowersActivity.this.page--;
                    QDRecomBookListFlowersActivity.this.refreshLayout.setLoadMoreComplete(false);
                }
                // In the visitor header the user row is hidden on failure; whether the login
                // prompt appears depends on isRefreshing().
                if (!QDRecomBookListFlowersActivity.this.selfCreate) {
                    if (QDRecomBookListFlowersActivity.this.isRefreshing()) {
                        QDRecomBookListFlowersActivity.this.userAvatarView.setVisibility(View.GONE);
                        QDRecomBookListFlowersActivity.this.myFlowerCountView.setVisibility(View.GONE);
                        QDRecomBookListFlowersActivity.this.loginView.setVisibility(View.GONE);
                    } else {
                        QDRecomBookListFlowersActivity.this.userAvatarView.setVisibility(View.GONE);
                        QDRecomBookListFlowersActivity.this.myFlowerCountView.setVisibility(View.GONE);
                        QDRecomBookListFlowersActivity.this.loginView.setVisibility(View.VISIBLE);
                        QDRecomBookListFlowersActivity.this.loginView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the reward dialog; the override below stops the spinner
                                // first.
                                QDRecomBookListFlowersActivity.this.showRewardDialog();
                            }
                        });
                        QDRecomBookListFlowersActivity.this.userNameView.setText(R.string.show_your_flowers_af_login);
                    }
                }
            }

            @Override
            public void onSuccess(JSONObject object, String message, int status) {
                QDRecomBookListFlowersActivity.this.refreshLayout.setRefreshing(false);
                // A null body only stops the spinner; the list, the page and the header stay as
                // they were.
                if (object != null) {
                    // The TypeToken keeps the generic argument, so Gson fills data with a
                    // FlowerslistBean instead of a plain map.
                    Type type = new TypeToken<ServerResponse<FlowerslistBean>>() {}.getType();
                    ServerResponse response = (ServerResponse) QDRecomBookListFlowersActivity.this.gson.fromJson(object.toString(), type);
                    if (response != null) {
                        FlowerslistBean data = (FlowerslistBean) response.data;
                        if (data != null) {
                            if (response.code == ServerResponse.RESULT_OK) {
                                if (refresh) {
                                    QDRecomBookListFlowersActivity.this.flowerList.clear();
                                    QDRecomBookListFlowersActivity.this.bindFlowerList(data);
                                } else {
                                    // Load-more completion comes from ResultCodes.isOk applied to
                                    // the page's item count, with 0 used when the list is null.
                                    QDRecomBookListFlowersActivity.this.refreshLayout.setLoadMoreComplete(ResultCodes.isOk(data.getFlowerBeans() == null ? 0 : data.getFlowerBeans().size()));
                                }
                                // Whatever page arrived is appended. A refresh that brings no
                                // items shows the empty state instead and, for visitors, sets "my
                                // flowers" to 0.
                                if (response.data != null && ((FlowerslistBean) response.data).getFlowerBeans() != null) {
                                    QDRecomBookListFlowersActivity.this.flowerList.addAll(((FlowerslistBean) response.data).getFlowerBeans());
                                    QDRecomBookListFlowersActivity.this.adapter.setItems(QDRecomBookListFlowersActivity.this.flowerList);
                                } else if (refresh) {
                                    if (!QDRecomBookListFlowersActivity.this.selfCreate) {
                                        QDRecomBookListFlowersActivity.this.myFlowerCountView.setTextColor(ContextCompat.getColor(QDRecomBookListFlowersActivity.this, R.color.color_a3abb8));
                                        QDRecomBookListFlowersActivity.this.myFlowerCountView.setText(String.format(QDRecomBookListFlowersActivity.this.getResources().getString(R.string.booklist_flowers_send),
                                                Integer.valueOf(0)));
                                    }
                                    QDRecomBookListFlowersActivity.this.refreshLayout.setIsEmpty(true);
                                    QDRecomBookListFlowersActivity.this.adapter.notifyDataSetChanged();
                                }
                                // Recomputes the empty prompt with the header treated as fully
                                // expanded.
                                QDRecomBookListFlowersActivity.this.onNoticeClick();
                                return;
                            }
                        }
                        // Reached when data is null or the code is not RESULT_OK: the list is
                        // shown as empty and, in the visitor's view, "my flowers" reads 0.
                        if (!QDRecomBookListFlowersActivity.this.selfCreate) {
                            QDRecomBookListFlowersActivity.this.myFlowerCountView.setTextColor(ContextCompat.getColor(QDRecomBookListFlowersActivity.this, R.color.color_a3abb8));
                            QDRecomBookListFlowersActivity.this.myFlowerCountView.setText(String.format(QDRecomBookListFlowersActivity.this.getResources().getString(R.string.booklist_flowers_send),
                                    Integer.valueOf(0)));
                        }
                        if (QDRecomBookListFlowersActivity.this.page > 1) {
                            QDRecomBookListFlowersActivity.this.page--;
                        }
                        QDRecomBookListFlowersActivity.this.refreshLayout.setIsEmpty(true);
                        QDRecomBookListFlowersActivity.this.adapter.notifyDataSetChanged();
                    } else {
                        // The body did not parse into a response, so the layout shows the error
                        // message.
                        QDRecomBookListFlowersActivity.this.refreshLayout.setLoadingError(message);
                    }
                }
            }
        });
    }

    /**
     * Calls updateEmptyView with an offset of 0, the value for a fully expanded header.
     */
    private void onNoticeClick() {
        this.updateEmptyView(0);
    }

    /**
     * The prompt is hidden whenever flowerList holds items. For example, with a measured refresh
     * height of 1200, an app bar of 400, an offset of -200 and a prompt height of 100, the prompt
     * is moved down (1200+400-200-100)/2 = 650 px. The division is integer division and truncates.
     */
    private void updateEmptyView(int offset) {
        if (this.flowerList != null && !this.flowerList.isEmpty()) {
            this.emptyPromptView.setVisibility(View.GONE);
        } else {
            this.emptyPromptView.setVisibility(View.VISIBLE);
            // keep the prompt vertically centred while the header scrolls
            int translationY = (this.refreshLayout.getMeasuredHeight() + this.appBarLayout.getHeight() + offset
                    - this.emptyPromptView.getHeight()) / 2;
            this.emptyPromptView.setTranslationY(translationY);
        }
    }

    /**
     * A null bean is ignored. The creator view shows the total flower count and the giver count.
     * The visitor view shows the giver count in the subtitle, then the user's own row through
     * bindMyFlower, or 0 when no MyFlower is present.
     */
    private void bindFlowerList(FlowerslistBean flowerslistBean) {
        if (flowerslistBean != null) {
            if (this.selfCreate) {
                this.flowerAmountView.setText(String.valueOf(flowerslistBean.getFlowerCount()));
                TextViewUtil.applyRegularFont(this.flowerAmountView);
                this.flowerUserCountView.setText(String.format(this.getResources().getString(R.string.booklist_tips_topshow_count),
                        Integer.valueOf(flowerslistBean.getFlowerUserCount())));
                this.refreshLayout.setIsEmpty(true);
                this.adapter.notifyDataSetChanged();
            } else {
                if (this.isRefreshing()) {
                    this.userAvatarView.setVisibility(View.VISIBLE);
                    this.myFlowerCountView.setVisibility(View.VISIBLE);
                    this.loginView.setVisibility(View.GONE);
                } else {
                    this.userAvatarView.setVisibility(View.GONE);
                    this.myFlowerCountView.setVisibility(View.GONE);
                    this.loginView.setVisibility(View.VISIBLE);
                    this.loginView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            QDRecomBookListFlowersActivity.this.showRewardDialog();
                        }
                    });
                    this.userNameView.setText(R.string.show_your_flowers_af_login);
                }
                // The count is joined directly to the R.string.ren text; a count of 12 gives "12"
                // followed by that string.
                this.subTitleView.setText(flowerslistBean.getFlowerUserCount() + this.getResources().getString(R.string.ren));
                MyFlower myFlower = flowerslistBean.getMyFlower();
                // With no MyFlower, the visitor's own count shows as 0 in grey.
                if (myFlower == null) {
                    this.myFlowerCountView.setTextColor(ContextCompat.getColor(this, R.color.color_a3abb8));
                    this.myFlowerCountView.setText(String.format(this.getResources().getString(R.string.booklist_flowers_send),
                            Integer.valueOf(0)));
                    this.refreshLayout.setIsEmpty(true);
                    this.adapter.notifyDataSetChanged();
                } else {
                    this.bindMyFlower(myFlower);
                }
            }
        }
    }

    /**
     * When isRefreshing() is true, this shows the user's avatar, the label R.string.wo and the
     * number of flowers sent. Otherwise it hides them and shows a login prompt whose click opens
     * the reward dialog.
     */
    private void bindMyFlower(MyFlower myFlower) {
        if (this.isRefreshing()) {
            this.userAvatarView.setVisibility(View.VISIBLE);
            this.myFlowerCountView.setVisibility(View.VISIBLE);
            this.loginView.setVisibility(View.GONE);
            this.userNameView.setText(this.getResources().getString(R.string.wo));
            GlideLoaderUtil.loadCircle(this.userAvatarView, myFlower.getUserHeader(), R.drawable.user_default, R.drawable.user_default);
            int flowerCount;
            // Only a positive count is shown, in red. Zero or a negative count shows "0" in grey;
            // for example, -3 is displayed as 0.
            if (myFlower.getFlowerCount() > 0) {
                flowerCount = myFlower.getFlowerCount();
                this.myFlowerCountView.setTextColor(ContextCompat.getColor(this, R.color.color_ed424b));
            } else {
                this.myFlowerCountView.setTextColor(ContextCompat.getColor(this, R.color.color_a3abb8));
                flowerCount = 0;
            }
            this.myFlowerCountView.setText(String.format(this.getResources().getString(R.string.booklist_flowers_send),
                    Integer.valueOf(flowerCount)));
        } else {
            this.userAvatarView.setVisibility(View.GONE);
            this.myFlowerCountView.setVisibility(View.GONE);
            this.loginView.setVisibility(View.VISIBLE);
            this.loginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QDRecomBookListFlowersActivity.this.showRewardDialog();
                }
            });
            this.userNameView.setText(R.string.show_your_flowers_af_login);
        }
    }

    /**
     * Stops any refresh spinner before the base class opens the dialog.
     */
    @Override
    public void showRewardDialog() {
        this.refreshLayout.setRefreshing(false);
        super.showRewardDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A resultCode of -1 is Activity.RESULT_OK. On that return from request 100 the whole list
        // reloads from page 1.
        if (requestCode == 100 && resultCode == -1) {
            this.page = 1;
            this.loadFlowers(true);
        }
    }

    /**
     * Binds the views and sets up the header for the current selfCreate value. The user-row fields
     * (avatar, name, my count, login) are bound only in the visitor branch, and the rest of the
     * class touches them only when selfCreate is false.
     */
    private void showLoadingMore() {
        this.emptyPromptView = (TextView) this.findViewById(R.id.text_empty_prompt);
        this.flowerAmountView = (TextView) this.findViewById(R.id.fans_amount);
        this.flowerUserCountView = (TextView) this.findViewById(R.id.fans_name);
        this.backButton = (TextView) this.findViewById(R.id.btnBack);
        this.titleView = (TextView) this.findViewById(R.id.tvTitle);
        this.subTitleView = (TextView) this.findViewById(R.id.subTitleTv);
        this.appBarLayout = (AppBarLayout) this.findViewById(R.id.appbar);
        this.alphaView = this.findViewById(R.id.alphaView);
        this.topTitleLayout = this.findViewById(R.id.topTitleLayout);
        this.createTitleLayout = this.findViewById(R.id.createTitleLayout);
        this.refreshLayout = (QDRefreshLayout) this.findViewById(R.id.qdrefresh);
        View view = this.findViewById(R.id.userInfoLayout);
        View view2 = this.findViewById(R.id.masterHeaderLayout);
        this.appBarLayout.setVisibility(View.VISIBLE);
        this.refreshLayout.showLoadingView();
        this.createBackButton = (TextView) this.findViewById(R.id.createBtnBack);
        this.createTitleView = (TextView) this.findViewById(R.id.createTvTitle);
        if (this.selfCreate) {
            this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_baise, 0, 0, 0);
            this.createTitleView.setText(this.getResources().getString(R.string.booklist_tipstitle));
            this.createTitleView.setTextColor(ContextCompat.getColor(this, R.color.white));
            view2.setVisibility(View.VISIBLE);
            this.topTitleLayout.setVisibility(View.GONE);
            this.createTitleLayout.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            this.refreshLayout.setEmptyViewInfo("", 0, false);
            this.emptyPromptView.setText(this.getString(R.string.booklist_tips_empty));
            this.refreshLayout.setPadding(0, 0, 0, 0);
            // In the creator layout these two fields are rebound from fans_amount and fans_name to
            // the master header's own count views.
            this.flowerAmountView = (TextView) this.findViewById(R.id.mFlowerAmount);
            this.flowerUserCountView = (TextView) this.findViewById(R.id.mFlowerUserCount);
        } else {
            this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zuojiantou_heise, 0, 0, 0);
            this.titleView.setText(this.getResources().getString(R.string.booklist_flowers));
            this.titleView.setTextColor(ContextCompat.getColor(this, R.color.color_3b3f47));
            view2.setVisibility(View.GONE);
            this.topTitleLayout.setVisibility(View.VISIBLE);
            this.createTitleLayout.setVisibility(View.GONE);
            this.subTitleView.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            // The visitor layout adds bottom padding of the length_56 dimension to the list.
            this.refreshLayout.setPadding(0, 0, 0, this.getResources().getDimensionPixelSize(R.dimen.length_56));
            this.refreshLayout.setEmptyViewInfo("", 0, false);
            this.emptyPromptView.setText(this.getString(R.string.booklist_tips_empty_message));
            this.userAvatarView = (ImageView) this.findViewById(R.id.userAvator);
            this.userNameView = (TextView) this.findViewById(R.id.userName);
            this.myFlowerCountView = (TextView) this.findViewById(R.id.myFlowerCount);
            this.loginView = (TextView) this.findViewById(R.id.loginTv);
        }
        this.backButton.setOnClickListener(this);
        this.createBackButton.setOnClickListener(this);
    }

    /**
     * Both back buttons close the activity; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != R.id.btnBack && id != R.id.createBtnBack) {
            return;
        }
        this.finish();
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from the first page.
        this.page = 1;
        this.loadFlowers(true);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; loadFlowers lowers it again if the request fails
        // or is rejected.
        this.page++;
        this.loadFlowers(false);
    }

}

/*
 * Lists recommended users to follow in three groups (author, BRL master and SC master), merged
 * into one list that has pull-refresh and load-more turned off. onCreate reads the FirstGuide
 * extra and builds the list and adapter, then loads all three groups through loadAllRecommends.
 * That method zips one Observable per group and hands the joined result to the adapter on the main
 * thread. Each group has its own page counter and cached list, so a group's refresh button
 * advances and refetches only that group while the other two re-emit their cache. Follow toggles
 * call MicroBlogApi.followUser, and follow or unfollow events from the event bus update the cached
 * items' chased flags.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.BaseQDCommonAdapter;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;
import com.jaltelio.QDReader.ui.viewholder.microblog.MicroBlogRecomViewHolder;
import com.jaltelio.QDReader.ui.widget.DividerItemDecoration;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func3;

/**
 * 推荐关注人
 */
public class MicroBlogRecomActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Taken from the FirstGuide intent extra; when true, showLoadingMore adds a bottom bar whose
     * click closes the activity.
     */
    private boolean firstGuide;
    /**
     * One-based page numbers, one per group. A refresh click raises a group's page before
     * refetching, and a failed fetch steps it back, never below 1.
     */
    private int authorPage;
    private int brlPage;
    private int scPage;
    /**
     * Last non-empty list per group. A refetch that returns null or an empty list keeps the
     * previous one, and groups that are not refetched re-emit from here.
     */
    private ArrayList<MicroBlogBaseUser> authorList;
    private ArrayList<MicroBlogBaseUser> brlList;
    private ArrayList<MicroBlogBaseUser> scList;
    /**
     * Collects every loadAllRecommends subscription so onDestroy can unsubscribe from results
     * still pending.
     */
    private rx.subscriptions.CompositeSubscription subscriptions;

    QDRefreshLayout refreshLayout;
    BaseQDCommonAdapter<MicroBlogBaseUser> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets handleEvent receive bus events; onDestroy unregisters it.
        EventBus.getInstance().register(this);
        setToolbarEnabled(true);
        setContentView(R.layout.qd_common_layout);
        // Must come before showLoadingMore, which reads firstGuide to decide whether to add the
        // bottom bar.
        onNoticeClick();
        // Builds the title, list, adapter and optional bottom bar; refreshLayout stays null until
        // this runs, so it must come before showLoadingView.
        showLoadingMore();

        // Created before the first load, because loadAllRecommends adds its subscription to it.
        subscriptions = new rx.subscriptions.CompositeSubscription();
        authorPage = 1;
        brlPage = 1;
        scPage = 1;
        refreshLayout.showLoadingView();
        // The first load fetches all three groups at their page 1.
        loadAllRecommends(true, true, true);

        Map<String, Object> map = new HashMap<>();
        withParams(this, map);
    }

    private void onNoticeClick(){
        Intent data = getIntent();
        if (data != null) {
            firstGuide = data.getBooleanExtra("FirstGuide", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing here drops pending zip results, so onNext does not touch the adapter after
        // the activity is gone.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
        }
        EventBus.getInstance().unregister(this);
    }

    private void showLoadingMore() {
        findViewById(R.id.layoutTitleBar).setVisibility(View.GONE);
        setTitle(getString(R.string.tuijianguanzhu));
        setToolbarNavIcon(R.drawable.v7_ic_guanbi_heise);
        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.addDecoration(DividerItemDecoration
                .create(this, R.color.color_e6ebf2, 68, 16));
        // Both pull-refresh and load-more are off, so new data comes only from the per-group
        // refresh buttons.
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setEmptyViewInfo(getString(R.string.zhanwu_neirong), R.drawable.v7_ic_empty_msg_or_notice, false);

        adapter = new BaseQDCommonAdapter<MicroBlogBaseUser>(this) {
            @Override
            protected AbstractBindViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(context).inflate(R.layout.item_microblog_recom_layout, parent, false);
                // Each holder receives this activity; onClick below expects ids ivTitleBtn and
                // vRightBtn, with an Integer group type or a MicroBlogBaseUser as the tag.
                return new MicroBlogRecomViewHolder(view, MicroBlogRecomActivity.this);
            }
        };
        refreshLayout.setAdapter(adapter);
        if (firstGuide) {
            FrameLayout bottomView = (FrameLayout) findViewById(R.id.layoutBottom);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            LayoutInflater.from(this).inflate(R.layout.divider_line_common, layout, true);

            TextView tvClick = new TextView(this);
            tvClick.setText(getString(R.string.lijitiyan));
            tvClick.setTextColor(getColorById(R.color.color_ed424b));
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel value returned by
            // getDimensionPixelSize.
            tvClick.setTextSize(0, getResources().getDimensionPixelSize(R.dimen.qd_fontsize_16));
            tvClick.setGravity(Gravity.CENTER);
            tvClick.getPaint().setFakeBoldText(true);
            // The button text fills the width at a height of 49dp, converted to pixels, under the
            // divider inflated above it.
            layout.addView(tvClick, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(49F)));

            bottomView.addView(layout);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks are dropped before any tag is read.
        if (ClickUtil.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.ivTitleBtn: //换一批
                // Only an Integer tag is accepted as a group type; any other tag, or none, ignores
                // the click.
                if (v.getTag() == null || !(v.getTag() instanceof Integer)) {
                    return;
                }
                onTypeClicked((Integer) v.getTag());
                break;
            case R.id.vRightBtn: //关注
                // The follow button's tag must be the user item itself, which toggleFollow then
                // changes in place.
                if (v.getTag() == null || !(v.getTag() instanceof MicroBlogBaseUser)) {
                    return;
                }
                toggleFollow((MicroBlogBaseUser) v.getTag());
                break;
        }
    }

    @Subscribe
    public void handleEvent(BaseEvent event){
        if (event == null) {
            return;
        }
        Object[] args = event.getArgs();
        switch (event.getType()){
            // Event 801 sets the matching user to followed and 802 to not followed. The id comes
            // from the first event argument; without one it stays -1, which updateChasedState
            // ignores.
            case 801:
                long followId = -1;
                if (args != null && args.length >= 1) {
                    // The first argument is unboxed with a cast to long, so it has to be a Long.
                    followId = (long) args[0];
                }
                updateChasedState(followId, true, authorList); //更新推荐作者的关注状态
                updateChasedState(followId, true, brlList);
                updateChasedState(followId, true, scList);
                break;
            case 802:
                long cancelledFollowId = -1;
                if (args != null && args.length >= 1) {
                    cancelledFollowId = (long) args[0];
                }
                updateChasedState(cancelledFollowId, false, authorList); //更新推荐作者的关注状态
                updateChasedState(cancelledFollowId, false, brlList);
                updateChasedState(cancelledFollowId, false, scList);
                break;
        }
    }

    /**
     * 根据用户ID更新用户的关注状态
     * @param userId //所有用户列表中的指定用户ID
     * @param chaseState //true=关注状态；false=取消关注状态
     * @param list //所有用户列表
     */
    private void updateChasedState(long userId, boolean chaseState, ArrayList<MicroBlogBaseUser> list) {
        // Ids of 0 or below are skipped, including the -1 default from handleEvent.
        if (userId <= 0) {
            return;
        }
        int size = list == null ? 0 : list.size();
        for (int i = 0; i < size; i++) {
            MicroBlogBaseUser item = list.get(i);
            if (item == null) {
                continue;
            }
            // After the first match is updated and the adapter notified, the method returns, so
            // later duplicates in the list are left alone. When adapter is null the loop keeps
            // scanning and updates every match.
            if (item.getUserId() == (userId)) {
                item.setChased(chaseState);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    private void loadAllRecommends(boolean authorChange, boolean brlChange, boolean scChange) {
        // zip needs one emission from each of the three Observables before it merges. Each group
        // therefore emits exactly once, either freshly fetched or its cached list.
        Subscription subscription = Observable.zip(
                createAuthorObservable(authorChange),
                createBrlObservable(brlChange),
                createScObservable(scChange),
                new Func3<ArrayList<MicroBlogBaseUser>, ArrayList<MicroBlogBaseUser>, ArrayList<MicroBlogBaseUser>, ArrayList<MicroBlogBaseUser>>() {
                    @Override
                    public ArrayList<MicroBlogBaseUser> call(ArrayList<MicroBlogBaseUser> authors,
                                                          ArrayList<MicroBlogBaseUser> brl,
                                                          ArrayList<MicroBlogBaseUser> sc) {
                        ArrayList<MicroBlogBaseUser> allList = new ArrayList<>();
                        // Example: a failed author refetch emits the cached authorList (null on
                        // the very first load), so the old authors stay. If BRL returns 10 users,
                        // brlList becomes those 10. The joined list is always authors, then BRL,
                        // then SC.
                        authorList = authors == null || authors.size() < 1 ? authorList : authors;
                        if (authorList != null) {
                            allList.addAll(authorList);
                        }
                        brlList = brl == null || brl.size() < 1 ? brlList : brl;
                        if (brlList != null) {
                            allList.addAll(brlList);
                        }
                        scList = sc == null || sc.size() < 1 ? scList : sc;
                        if (scList != null) {
                            allList.addAll(scList);
                        }
                        return allList;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ArrayList<MicroBlogBaseUser>>() {
                    @Override
                    public void onCompleted() {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onNext(ArrayList<MicroBlogBaseUser> microBlogBaseUsers) {
                        // The adapter gets the list newly built by the zip function, replacing its
                        // previous items.
                        if (microBlogBaseUsers != null) {
                            adapter.setItems(microBlogBaseUsers);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    /**
     * Only the clicked group's page is raised and only that group is refetched; an unknown type
     * does nothing.
     */
    private void onTypeClicked(int type) {
        if (type == MicroBlogBaseUser.DATA_TYPE_AUTHOR) { //更新推荐作者
            authorPage ++;
            loadAllRecommends(true, false, false);
        } else if (type == MicroBlogBaseUser.DATA_TYPE_BRL_MASTER) {
            brlPage ++;
            loadAllRecommends(false, true, false);
        } else if (type == MicroBlogBaseUser.DATA_TYPE_SC_MASTER) {
            scPage ++;
            loadAllRecommends(false, false, true);
        }
    }

    /**
     * On success it emits the fetched page. On error it emits the cached authorList so zip can
     * still complete, steps authorPage back (not below 1) and passes the message to showSection.
     * Example: a failed fetch of page 3 sets authorPage to 2, so the next click asks for page 3
     * again.
     */
    private Observable<ArrayList<MicroBlogBaseUser>> createAuthorObservable(final boolean refresh) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<MicroBlogBaseUser>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<MicroBlogBaseUser>> subscriber) {
                if (refresh) {
                    MicroBlogApi.getFavorList(MicroBlogRecomActivity.this, MicroBlogBaseUser.DATA_TYPE_AUTHOR, authorPage, new MicroBlogApi.FavorUserCallback() {
                        @Override
                        public void onSuccess(ArrayList<MicroBlogBaseUser> arrayList) {
                            subscriber.onNext(arrayList);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            subscriber.onNext(authorList);
                            subscriber.onCompleted();
                            authorPage = Math.max(1, authorPage-1);
                            showSection(msg);
                        }
                    });
                } else {
                    subscriber.onNext(authorList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Same pattern as the author observable, using brlPage and brlList for the BRL master group.
     */
    private Observable<ArrayList<MicroBlogBaseUser>> createBrlObservable(final boolean refresh) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<MicroBlogBaseUser>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<MicroBlogBaseUser>> subscriber) {
                if (refresh) {
                    MicroBlogApi.getFavorList(MicroBlogRecomActivity.this, MicroBlogBaseUser.DATA_TYPE_BRL_MASTER,
                            brlPage, new MicroBlogApi.FavorUserCallback() {
                        @Override
                        public void onSuccess(ArrayList<MicroBlogBaseUser> arrayList) {
                            subscriber.onNext(arrayList);
                            subscriber.onCompleted();
                        }

                        @Override
                        public void onError(int code, String msg) {
                            subscriber.onNext(brlList);
                            subscriber.onCompleted();
                            brlPage = Math.max(1, brlPage-1);
                            showSection(msg);
                        }
                    });
                } else {
                    subscriber.onNext(brlList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Same pattern again for the SC master group, using scPage and scList.
     */
    private Observable<ArrayList<MicroBlogBaseUser>> createScObservable(final boolean refresh) {
        return Observable.create(new Observable.OnSubscribe<ArrayList<MicroBlogBaseUser>>() {
            @Override
            public void call(final Subscriber<? super ArrayList<MicroBlogBaseUser>> subscriber) {
                if (refresh) {
                    MicroBlogApi.getFavorList(MicroBlogRecomActivity.this,
                            MicroBlogBaseUser.DATA_TYPE_SC_MASTER, scPage,
                            new MicroBlogApi.FavorUserCallback() {
                                @Override
                                public void onSuccess(ArrayList<MicroBlogBaseUser> arrayList) {
                                    subscriber.onNext(arrayList);
                                    subscriber.onCompleted();
                                }

                                @Override
                                public void onError(int code, String msg) {
                                    subscriber.onNext(scList);
                                    subscriber.onCompleted();
                                    scPage = Math.max(1, scPage - 1);
                                    showSection(msg);
                                }
                            });
                } else {
                    subscriber.onNext(scList);
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Sends the item's current chased flag with followUser and flips the local flag only on
     * success. The same item object sits in the group list and the adapter, so one notify redraws
     * it.
     */
    private void toggleFollow(final MicroBlogBaseUser item) {
        if (item == null) {
            return;
        }
        // When isRefreshing() is false, showRewardDialog is called and no request is sent.
        if (!isRefreshing()) {
            showRewardDialog();
            return;
        }

        final boolean isChased = item.isBeChased();
        MicroBlogApi.followUser(this, item.getUserId(), isChased, new TypedJsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response, String msg, int code) {
                showSection(msg);
                item.setChased(!isChased);
                adapter.notifyDataSetChanged();
                // RESULT_OK is set after every successful toggle, so the calling activity can tell
                // that follow states changed.
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onServerError(int code, String msg) {
                // A server error only shows its message; the item's chased flag stays as it was.
                showSection(msg);
            }

            @Override
            public boolean shouldHandleLogin() {
                showRewardDialog();
                return false;
            }
        });
    }
}

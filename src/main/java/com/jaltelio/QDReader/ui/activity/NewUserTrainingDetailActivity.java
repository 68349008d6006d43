/*
 * Shows a new-user task list in a refresh layout, with a one-time gift dialog over it. onCreate
 * binds views, then fetches the list through NewUserTrainingApi, or, when the login check fails,
 * calls showRewardDialog and relies on onActivityResult with request 100 to retry. A loaded list
 * is cached in trainingItems, checked by showNewUserDialog and handed to the adapter. The dialog's
 * receive action drives receiveGift, whose branches log an outcome through trackWelfareClick and
 * post numbered PayEvents on EventBus.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.api.NewUserTrainingApi;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailBaseItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailFreshmanTaskItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingDetailGiftItem;
import com.jaltelio.QDReader.component.entity.NewUserTraining.NewUserTrainingInfoItem;
import com.jaltelio.QDReader.component.event.BaseEvent;
import com.jaltelio.QDReader.component.event.PayEvent;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.NetUtil;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.event.EventBus;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.NewUserTrainingDetailAdapter;
import com.jaltelio.QDReader.ui.view.bookshelfview.BookShelfNewUserDialog;
import com.jaltelio.QDReader.ui.view.bookshelfview.NewUserSuccessToast;
import com.jaltelio.QDReader.ui.widget.QDActionBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewUserTrainingDetailActivity extends BaseActivity implements View.OnClickListener {
    private QDActionBarView actionBar;
    private QDRefreshLayout refreshLayout;
    private NewUserTrainingDetailAdapter adapter;
    private BookShelfNewUserDialog newUserDialog;
    /**
     * Last successfully fetched list, null before that; onLoginResult reuses it to repeat the
     * dialog check without another request.
     */
    private ArrayList<NewUserTrainingDetailBaseItem> trainingItems;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qd_common_layout);
        // Binds the action bar and refresh layout; it must run before the refreshLayout calls
        // below, because that field is null until then.
        showLoadingMore();
        UedasUidLoader.track("", false);
        // A failed login check starts no fetch here; onActivityResult with request 100 repeats the
        // check and either loads or finishes.
        if (!checkLoginState(false)) {
            showRewardDialog();
        } else {
            refreshLayout.showLoadingView();
            loadTrainingDetail(true, false);
        }
        withParams(this, new HashMap());
    }

    /**
     * Only binds views: the back button goes to onClick, pull-to-refresh and load-more are turned
     * off, and a listener that reloads the list is still attached.
     */
    private void showLoadingMore() {

        actionBar = (QDActionBarView) findViewById(R.id.viewActionBar);
        actionBar.setTitle(getString(R.string.renwuzhongxin));
        actionBar.setBackButtonOnClickListener(this);

        refreshLayout = (QDRefreshLayout) findViewById(R.id.qdRefreshRecycleView);
        refreshLayout.setRefreshEnable(false);
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTrainingDetail(true, true);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 re-checks login and either fetches or closes the screen; request 118 only
        // refetches check-in data; other codes are ignored.
        if (requestCode == 100) {
            if (checkLoginState(false)) {
                refreshLayout.showLoadingView();
                loadTrainingDetail(true, false);
            } else {
                finish();
            }
        } else if (requestCode == 118) {
            CheckInApi.getInstance().fetchCheckInData(this, true, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackBtn:
                finish();
                break;
        }
    }


    /**
     * Without a network no request is made and the -10004 message goes to both showSection and the
     * layout's error view. Otherwise each callback stops the refresh spinner first.
     */
    private void loadTrainingDetail(final boolean isShowLoading, boolean forceRefresh) {
        if (!NetworkUtil.isNetworkAvailable()) {
            showSection(ErrorCode.getResultMessage(-10004));
            refreshLayout.setLoadingError(ErrorCode.getResultMessage(-10004));

        } else {
            NewUserTrainingApi.fetchTaskList(this, new NewUserTrainingApi.TaskListCallback() {
                @Override
                public void onTaskListLoaded(ArrayList<NewUserTrainingDetailBaseItem> list) {
                    refreshLayout.setRefreshing(false);
                    trainingItems = list;
                    showNewUserDialog(trainingItems);
                    setupAdapter(list);
                }

                @Override
                public void onComplete() {
                    refreshLayout.setRefreshing(false);
                    showRewardDialog();
                }

                @Override
                public void onError(int code, String message) {
                    refreshLayout.setRefreshing(false);
                    // Code 20000009 shows a toast and closes the screen; any other code keeps it
                    // open with the server message in the error view.
                    if (code == 20000009) {
                        QDToast.show(NewUserTrainingDetailActivity.this, getString(R.string.bumanzuxinshou), 1);
                        finish();
                    } else {
                        refreshLayout.setLoadingError(message);
                    }
                }
            });
        }
    }

    @Override
    protected void onLoginResult() {
        super.onLoginResult();
        // trainingItems is still null if no fetch has succeeded, and the null check in
        // showNewUserDialog turns that into a no-op.
        showNewUserDialog(trainingItems);
    }

    private void showNewUserDialog(ArrayList<NewUserTrainingDetailBaseItem> list) {
        // Needs at least two items with a freshman task item at index 1, an available gift and the
        // preference flag unset; a one-item list shows nothing.
        if (null != list && list.size() >= 2 && list.get(1) instanceof NewUserTrainingDetailFreshmanTaskItem) {
            NewUserTrainingDetailFreshmanTaskItem item = (NewUserTrainingDetailFreshmanTaskItem) list.get(1);
            if (NewUserTrainingInfoItem.getInstance().isGiftAvailable() && !PreferenceUtil.getBoolean(this, "key_show_new_user_training_dialog_for_task")) {
                newUserDialog = new BookShelfNewUserDialog(this, R.style.QDNewUserTransParentDialog);
                newUserDialog.setReceiveListener(view -> receiveGift(list));
                newUserDialog.show();
                // Written right after show(), so the dialog appears at most once while this flag
                // stays true, even if the gift is never received.
                PreferenceUtil.putBoolean(this, "key_show_new_user_training_dialog_for_task", true);

                AutoTrackerItem trackerItem = new AutoTrackerItem();
                trackerItem.setEvent("impression");
                trackerItem.setPn("newUserDetailDialog");
                AutoTracker.trackItem(trackerItem);

                newUserDialog.setOnDismissListener(dialog -> {
                    // Results 1 and 2 both log the close click, other results log nothing, and
                    // showHeader runs after every dismissal.
                    switch (newUserDialog.getResult()) {
                        case 1:
                            onNoticeClick();
                            break;
                        case 2:
                            onNoticeClick();
                            break;
                    }
                    showHeader();
                });
            }
        }
    }

    // Posts the follow-up event for the current A/B test group
    private void showHeader() {
        // Group 0 posts event 903 and group 2 posts 904; any other group posts nothing.
        switch (AbTestSetting.getAbTestGroup()) {
            case 0:
                BaseEvent.post(new PayEvent(903), new Object[]{});
                break;
            case 2:
                BaseEvent.post(new PayEvent(904), new Object[]{});
                break;
        }
    }

    /**
     * Static, so it needs no instance; ex2 joins a fixed prefix with the Firebase Remote Config
     * value for key "new_user".
     */
    public static void onNoticeClick() {

        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("click");
        item.setPn("newUserDetailDialog");
        item.setButton("closeButton");
        item.setEx2("abtest_new_user_" + com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("new_user"));

        AutoTracker.trackItem(item);
    }


    /**
     * Checks run in order: no network shows a toast and logs type 2; a failed login check calls
     * showFooter, dismisses the dialog, logs type 0 and posts event 900; only then is the receive
     * request sent.
     */
    private void receiveGift(final ArrayList<NewUserTrainingDetailBaseItem> list) {
        if (!NetUtil.isNetworkAvailable(NewUserTrainingDetailActivity.this)) {
            QDToast.show(NewUserTrainingDetailActivity.this, ErrorCode.getResultMessage(-10004), 1);
            trackWelfareClick(2);
        } else if (!checkLoginState(false)) {
            showFooter();
            if (null != newUserDialog) {
                newUserDialog.dismiss();
            }
            trackWelfareClick(0);
            EventBus.getInstance().post(new PayEvent(900));
        } else {
            NewUserTrainingApi.receiveGift(NewUserTrainingDetailActivity.this, new NewUserTrainingApi.RewardCallback() {

                @Override
                public void onSuccess() {
                    // The toast gets 2000 ms and event 901 is posted on a Handler after the same
                    // 2000 ms; the row update below happens only once an adapter exists.
                    trackWelfareClick(1);
                    newUserDialog.dismiss();
                    NewUserSuccessToast.show(NewUserTrainingDetailActivity.this, 2000);
                    new Handler().postDelayed(() -> {
                        EventBus.getInstance().post(new PayEvent(901));
                    }, 2000);

                    if (null != adapter) {
                        // Index 0 must hold a NewUserTrainingDetailGiftItem or the cast throws;
                        // its status becomes 1 before the adapter gets the list and redraws row 0.
                        if (list.size() > 0) {
                            ((NewUserTrainingDetailGiftItem) list.get(0)).setStatus(1);
                        }
                        adapter.setItems(list);
                        adapter.notifyItemChanged(0);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // Any error logs type 2 and posts event 902; the message is shown for every
                    // code except -2 and 401, so those two close the dialog silently.
                    trackWelfareClick(2);
                    EventBus.getInstance().post(new PayEvent(902));

                    if (code == 20000009) {
                        showSection(message);
                    } else if (code != -2 && code != 401) {
                        showSection(message);
                    }
                    if (null != newUserDialog) {
                        newUserDialog.dismiss();
                    }
                }

                @Override
                public void onNoNetwork() {
                    showFooter();
                }

                @Override
                public void onAward(String message) {

                }
            });
        }
    }

    /**
     * The type goes into spdid: callers pass 0 for a failed login check, 1 for a received gift, 2
     * for no network or a failed request.
     */
    public static void trackWelfareClick(int type) {
        AutoTrackerItem item = new AutoTrackerItem();
        item.setEvent("click");
        item.setPn("newUserDetailDialog");
        item.setSpdid(String.valueOf(type));
        item.setButton("receiveWelfareButton");
        item.setEx2("abtest_new_user_" + com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("new_user"));
        AutoTracker.trackItem(item);
    }

    private void showFooter() {
        showRewardDialog();
    }


    /**
     * The first call creates the adapter and attaches it to the layout; later calls reuse it, swap
     * in the list and redraw every row.
     */
    private void setupAdapter(ArrayList<NewUserTrainingDetailBaseItem> list) {
        if (null == adapter) {
            adapter = new NewUserTrainingDetailAdapter(this);
            adapter.setItems(list);
            refreshLayout.setAdapter(adapter);
        } else {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }

}

/*
 * Manages the admins of one book's discussion area. onCreate reads BookId, UserType, MaxAdminNum
 * and From from the intent, binds the views and adapter, and registers a broadcast receiver. It
 * then loads the admin list through SocialApi.requestNotice; author users also load fan levels.
 * Adapter callbacks drive two actions: choosing a fans level (onNoticeClick → showFansLevelDialog
 * → setFansLevel) and removing an admin after a confirm dialog (onAdminRemove → removeAdmin).
 * adminList, adminCount and ignoreFansLevelText are shared between the response handlers and the
 * adapter, and notifyLanguageChanged must follow any change to adminCount.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.entity.ReportKeyValuePair;
import com.jaltelio.QDReader.component.entity.msg.DiscussAreaAdminItem;
import com.jaltelio.QDReader.component.entity.msg.DiscussAreaUserItem;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DiscussAreaAdminAdapter;
import com.jaltelio.QDReader.ui.dialog.ChoiceDialogs;
import com.jaltelio.QDReader.util.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc 圈子管理页面
 */
public class DiscussAreaManageActivity extends BaseActivity implements View.OnClickListener, DiscussAreaAdminAdapter.AdminActionListener {
    private DiscussAreaAdminAdapter adapter;
    private QDRefreshLayout refreshLayout;
    private LinearLayout noAdminLayout;

    private long bookId;//当前书籍id
    private int userType;//用户USER TYPE
    /**
     * Set from the list length in parseAdminList and from the server's Data after a removal; it
     * decides whether the no-admin layout shows.
     */
    private int adminCount;//当前管理员数量
    /**
     * From the MaxAdminNum extra, default 0. Note that adapter.setAdminCount receives this
     * maximum, not adminCount.
     */
    private int maxAdminNum;//最大管理员数量
    private String fromSource;//来源

    /**
     * Cleared and refilled by parseAdminList; removeAdmin removes single entries from it directly.
     */
    private List<DiscussAreaAdminItem> adminList = new ArrayList<>(); //当前管理员列表
    /**
     * Filled by parseFansLevels; left unchanged when the server returns an empty or missing array.
     */
    private List<ReportKeyValuePair> fansLevels = new ArrayList<>();//设置粉丝等级

    /**
     * Created and registered in showFooter, unregistered in onDestroy.
     */
    private BroadcastReceiver messageReceiver;
    /**
     * Starts as the server text from requestNotice and is replaced by the chosen level's
     * description after setFansLevel succeeds.
     */
    private String ignoreFansLevelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discuss_area_manage);

        // Order matters. showLoadingMore sets userType, which showHeader needs when it builds the
        // adapter with isAuthorUser(). showHeader assigns refreshLayout, which the line after
        // showFooter uses.
        showLoadingMore();
        showHeader();
        showFooter();
        refreshLayout.showLoadingView();

        loadInitialData();
        withParams(this, new HashMap<>());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            // Unregisters the receiver that showFooter registered.
            unregisterReceiver(messageReceiver);
        }
    }

    private void handleErrorCode(int code) {
        // Only code 401 gets extra handling; every other code just shows its message in the
        // caller.
        if (code == 401) {
            showRewardDialog();
        }
    }

    /*****************************初始化赋值相关********************************/

    private void showLoadingMore() {
        // Each extra has a fallback for a null intent: -1 for UserType and BookId, 0 for
        // MaxAdminNum, "" for From.
        userType = getIntent() != null ? getIntent().getIntExtra("UserType", -1) : -1;
        bookId = getIntent() != null ? getIntent().getLongExtra("BookId", -1) : -1;
        maxAdminNum = getIntent() != null ? getIntent().getIntExtra("MaxAdminNum", 0) : 0;
        fromSource = getIntent() != null ? getIntent().getStringExtra("From") : "";
        // finish() only schedules the close, so onCreate still goes on to bind views and start
        // requests.
        if (!DiscussAreaUserItem.isAdministrator(userType) || bookId == -1) {
            finish();
        }
    }

    private void showHeader() {
        noAdminLayout = findViewById(R.id.no_admin_layout);

        refreshLayout = findViewById(R.id.qd_refresh_recycler_view);
        refreshLayout.setCheckEmpty(false);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh fetches only the admin list, not the fan levels.
                initRiskHandler();
            }
        });

        // The author flag is fixed when the adapter is created, from the userType read just
        // before.
        adapter = new DiscussAreaAdminAdapter(this, isAuthorUser());
        refreshLayout.setAdapter(adapter);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void showFooter() {
        // The receiver is built once and reused. The filter has two actions, but onReceive acts
        // only on message.NEW, so the other action arrives and is ignored.
        if (messageReceiver == null) {
            messageReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && "com.jaltelio.QDReader.message.NEW".equals(intent.getAction()))
                        handleAdminMessage(intent);
                }
            };
        }
        IntentFilter messFilter = new IntentFilter();
        messFilter.addAction("com.jaltelio.QDReader.message.NEW");
        messFilter.addAction("com.jaltelio.QDReader.components.push.MDSHandler.ACTION_SEND_COMOLATE");
        registerReceiver(messageReceiver, messFilter);
    }

    private void loadInitialData() {
        initRiskHandler();
        if (isAuthorUser()) loadFansLevels(false);
    }

    /**
     * Fetches the admin data. If Data is present, Adminlist is parsed, IgnoreFansLevelText stored
     * and showPrepare called; if Data is missing, the previous list stays. On failure the error is
     * shown and the list is hidden when the error view is up. A non-JSON reply stops the spinner
     * and shows its message.
     */
    private void initRiskHandler() {
        SocialApi.requestNotice(this, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String message, int eventType) {
                refreshLayout.setRefreshing(false);
                adapter.setListVisible(true);
                final JSONObject data = response.optJSONObject("Data");
                if (data != null) {
                    parseAdminList(data.optJSONArray("Adminlist"));
                    ignoreFansLevelText = data.optString("IgnoreFansLevelText");
                    showPrepare();
                }
            }

            @Override
            public void onFailure(QDHttpResp response, String message) {
                if (response != null) {
                    refreshLayout.setLoadingError(response.getErrorMessage());
                    handleErrorCode(response.getCode());
                }
                if (refreshLayout.isErrorViewShowing()) {
                    refreshLayout.setCheckEmpty(false);
                    adapter.setListVisible(false);
                }
            }

            @Override
            protected void onNoJson(QDHttpResp resp) {
                refreshLayout.setRefreshing(false);
                showSection(resp.getErrorMessage());
            }
        });
    }

    /**
     * Example: an Adminlist of 3 objects gives adminCount 3 and three items; a null or empty array
     * clears the list and sets adminCount to 0.
     */
    private void parseAdminList(JSONArray adminListJsonArray) {
        adminList.clear();
        if (adminListJsonArray == null || adminListJsonArray.length() == 0) adminCount = 0;
        else {
            adminCount = adminListJsonArray.length();
            for (int i = 0; i < adminCount; i++) {
                DiscussAreaAdminItem bean = new DiscussAreaAdminItem(adminListJsonArray.optJSONObject(i));
                adminList.add(bean);
            }
        }
    }

    /** 当前管理员数量变化时需要调用 */
    private void notifyLanguageChanged() {
        // The no-admin layout is visible only when adminCount is 0.
        noAdminLayout.setVisibility(adminCount == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Pushes the admins, the notice text and the maximum count to the adapter, refreshes it, then
     * updates the empty state.
     */
    private void showPrepare() {
        refreshLayout.setCheckEmpty(false);
        adapter.setAdmins(adminList);
        adapter.setNotice(ignoreFansLevelText);
        adapter.setAdminCount(maxAdminNum);
        adapter.refresh();
        notifyLanguageChanged();
    }

    private void loadFansLevels(final boolean showDialogAfterLoad) {
        SocialApi.requestByUrl(this, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String message, int eventType) {
                // A non-zero Result shows the callback message and keeps the levels already held.
                if (response.optInt("Result") != 0)
                    showSection(message);
                else {
                    parseFansLevels(response.optJSONArray("Data"));
                    // True only when called from showFansLevelDialog, so the dialog opens once the
                    // levels arrive; the first load passes false.
                    if (showDialogAfterLoad) showFansLevelDialog();
                }
            }

            @Override
            public void onFailure(QDHttpResp response, String message) {
                if (response != null) {
                    showSection(response.getErrorMessage());
                    handleErrorCode(response.getCode());
                }
            }

            @Override
            protected void onNoJson(QDHttpResp resp) {
                showSection(resp.getErrorMessage());
            }
        });
    }

    /*****************************初始化赋值相关********************************/

    private void parseFansLevels(JSONArray jsonArray) {
        // An empty or missing array returns before clear(), so the previous levels survive. Each
        // entry becomes a pair of FansId (default -1) and FansLevel (default "").
        if (jsonArray == null || jsonArray.length() == 0) return;
        fansLevels.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            fansLevels.add(new ReportKeyValuePair(object.optInt("FansId", -1), object.optString("FansLevel", "")));
        }
    }

    private boolean isAuthorUser() {
        return DiscussAreaUserItem.isAuthor(userType);
    }

    /*****************************逻辑处理相关********************************/
    /** 展示选择粉丝等级对话框 */
    private void showFansLevelDialog() {
        // With no levels loaded, warns if offline and starts a load that calls back into this
        // method on success.
        if (fansLevels == null || fansLevels.size() == 0) {
            checkNetwork();
            loadFansLevels(true);
            return;
        }

        List<String> levelStrings = new ArrayList<>();
        // Labels keep the order of fansLevels, so the selected index maps directly to a pair.
        for (ReportKeyValuePair pair : fansLevels) levelStrings.add(pair.getDesc());

        ChoiceDialogs.showSingleChoice(this, getString(R.string.discuss_area_manage_notice_author), levelStrings,
                getString(R.string.baocun), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection is read from ChoiceDialogs; a negative value means nothing
                        // was chosen and shows a prompt instead.
                        int selection = ChoiceDialogs.getFirstSelection();
                        if (selection >= 0 && selection <= fansLevels.size())
                            setFansLevel(fansLevels.get(selection));
                        else
                            showSection(getString(R.string.helphongbaosmsfans_choose));
                    }
                }, null);
    }

    private void setFansLevel(final ReportKeyValuePair pair) {
        // On success the server Message is shown and the notice is updated locally, without
        // reloading the admin list.
        SocialApi.setFansLevel(this, bookId, pair.getId(), new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String message, int eventType) {
                showSection(response.optString("Message"));
                ignoreFansLevelText = pair.getDesc();
                adapter.setNotice(ignoreFansLevelText);
                adapter.refresh();
            }

            @Override
            public void onFailure(QDHttpResp response, String message) {
                if (response != null) {
                    showSection(response.getErrorMessage());
                    handleErrorCode(response.getCode());
                }
            }
        });
    }
    /*****************************逻辑处理相关********************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void checkNetwork() {
        // When offline, shows the message ErrorCode gives for -10004.
        if (!NetworkUtil.isNetworkAvailable())
            showSection(ErrorCode.getResultMessage(-10004));
    }

    /****************************adapter事件相关*******************************/
    /** 不再接收留言点击事件 */
    @Override
    public void onNoticeClick() {
        showFansLevelDialog();
        // Tracked only when the screen was opened from QDReaderActivity; the ids are passed as
        // they stand.
        if (QDReaderActivity.TAG.equals(fromSource)) {
            UedasUidLoader.track("qd_F86", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20162012, String.valueOf(0)));
        }
    }

    @Override
    public void onAdminRemove(final DiscussAreaAdminItem admin) {
        if (!isRefreshing()) showRewardDialog();
        if (QDReaderActivity.TAG.equals(fromSource)) {
            UedasUidLoader.track("qd_F87", false,
                    new IdNamePair(20161017, String.valueOf(bookId)),
                    new IdNamePair(20162012, String.valueOf(0)));
        }

        // The admin's name is formatted into the confirm text. Removal happens only on the
        // positive button; the null listener makes cancel do nothing.
        DialogUtils.showConfirmDialog(this, " ", String.format(getString(R.string.helphongbaomsgmanage_remove_notice), admin.getName()),
                getString(R.string.remove), getString(R.string.quxiao), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeAdmin(admin);
                    }
                }, null);
    }
    /****************************adapter事件相关*******************************/

    /***************************网络请求相关*********************************/

    private void removeAdmin(final DiscussAreaAdminItem admin) {
        // Sends operation 0 for the admin's user id. On Result 0, Data becomes adminCount (the old
        // count is kept if Data is missing), the item is removed locally, the empty state is
        // updated, and the result intent carries currentAdminCount. For example, Data 0 shows the
        // no-admin layout. The server Message is shown either way, falling back to the callback
        // message when it is blank.
        SocialApi.setUserOperation(this, bookId, admin.getUserId(), 0, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response, String message, int eventType) {
                if (response.optInt("Result") == 0) {
                    adminCount = response.optInt("Data", adminCount);
                    adminList.remove(admin);
                    adapter.refresh();
                    notifyLanguageChanged();
                    setResult(RESULT_OK, new Intent().putExtra("currentAdminCount", adminCount));
                }
                String responseMessage = response.optString("Message");
                showSection(!FormatUtils.isBlank(responseMessage) ? responseMessage : message);
            }

            @Override
            public void onFailure(QDHttpResp response, String message) {
                if (response != null) {
                    showSection(response.getErrorMessage());
                    handleErrorCode(response.getCode());
                }
            }
        });
    }
    /***************************网络请求相关*********************************/


    /** 处理推送的“被撤销管理员”消息 */
    private void handleAdminMessage(Intent intent) {
        MessageDiscuss content = null;
        try {
            // The extra is checked with instanceof before the cast. Exceptions from reading it are
            // logged and leave content null.
            if (intent.hasExtra("data") && intent.getParcelableExtra("data") instanceof Message) {
                content = ((Message) intent.getParcelableExtra("data")).mMessDiscuss;
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        // Only messages for this bookId with Type 4 and SetAdmin 0 produce the notice; all others
        // are ignored.
        if (content != null && content.BookId == bookId) {
            if (content.Type == 4 && content.SetAdmin == 0)
                showSelfRemovedNotice();
        }
    }

    private void showSelfRemovedNotice() {
        showSection(getString(R.string.discuss_area_remove_admin_notice_self));
    }
}

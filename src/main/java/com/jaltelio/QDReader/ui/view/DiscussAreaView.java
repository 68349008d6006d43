/*
 * Shows one target's discussion messages in a pull-to-refresh list and loads them page by page
 * through SocialApi. loadData sends a request, and the callback's onData parses the JSON into a
 * fresh list. onComplete then clears the list on the first page, puts the new batch in front of
 * the shared messages list, moves pageIndex forward and scrolls. pageIndex and lastTimeSpan carry
 * the paging state between calls, and reset sets them back. Many UI hooks forward to the host
 * DiscussAreaActivity, so the Context passed in must be that activity, or the constructor's cast
 * throws ClassCastException.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

import com.jaltelio.QDReader.component.api.SocialApi;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DiscussAreaActivity;
import com.jaltelio.QDReader.ui.adapter.DiscussAreaAdapter;
import com.jaltelio.QDReader.util.HongBaoHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussAreaView extends QDRefreshLayout {
    /**
     * TYPE_SELF filters out messages that fail isVisibleMessage and asks for 150 per page instead
     * of 50.
     */
    public static int TYPE_NORMAL = 0;
    public static int TYPE_SELF = 1;
    private int type = TYPE_NORMAL;
    private ArrayList<MessageDiscuss> messages = new ArrayList<>();
    private DiscussAreaAdapter adapter;

    private DiscussAreaActivity activity;
    private long targetId = -1L;
    private String targetName = "";
    /**
     * hongBaoId marks the message to find and open on the first load. openHongbaoId is opened
     * after each loaded page and is set back to -1 on an HTTP error or an empty load.
     */
    private long hongBaoId = -1L;
    private long openHongbaoId = -1L;

    private int pageIndex = 1;
    /**
     * The largest message TimeSpan seen so far, sent with each request. It is -1 until a message
     * has been parsed.
     */
    private long lastTimeSpan = -1L;
    /**
     * Counts the refreshes still running, so the indicator is hidden only when the last one
     * finishes.
     */
    private int refreshCount = 0;

    public DiscussAreaView(Context context, int type, long targetId, String targetName, long hongBaoId, long openHongbaoId) {
        super(context);
        this.activity = ((DiscussAreaActivity) context);
        this.type = type;
        this.targetId = targetId;
        this.targetName = targetName;
        this.hongBaoId = hongBaoId;
        this.openHongbaoId = openHongbaoId;
        init();
    }

    public DiscussAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = ((DiscussAreaActivity) context);
        init();
    }

    private void init() {
        setLockInLast(true);
        setEmptyViewInfo(null, 0, false);
        setVerticalScrollBarEnabled(true);

        setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skips the pull-to-refresh load while the activity's showPrepare returns true.
                if (!isActivityBusy()) {
                    loadData(false);
                }
            }
        });

        adapter = new DiscussAreaAdapter(activity, messages);
        setAdapter(adapter);
    }


    public void initViews() {
        Logger.d("DiscussAreaView", "notifyDataSetChanged");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Each true call adds one and each false call takes one away, with a floor of 0. For example,
     * two overlapping loads bring the count to 2, and the first completion drops it to 1 and
     * leaves the indicator up. The clamp also absorbs the second false call made in onComplete,
     * which would otherwise push the count to -1.
     */
    public void setRefresh(boolean freshing) {
        if (freshing) {
            refreshCount++;
            setRefreshing(true);
            showLoadingIndicator();
        } else {
            refreshCount--;
            if (refreshCount <= 0) {
                refreshCount = 0;
                setRefreshing(false);
                hideLoadingIndicator();
            }
        }
    }

    public void reset() {
        if (messages != null) {
            messages.clear();
        }
        // Putting lastTimeSpan and pageIndex back to their starting values makes the next request
        // fetch the first page again.
        lastTimeSpan = -1L;
        pageIndex = 1;
        initViews();
    }

    /**
     * 初始化数据，包括加载更多和下拉刷新
     */
    public void loadData(boolean isReset) {
        if (isReset) {
            reset();
        }
        setRefresh(true);
        showLoading();
        int pageSize;
        // A SELF list asks for three times as many messages per page as a normal one.
        if (type == TYPE_NORMAL) {
            pageSize = 50;
        } else {
            pageSize = 150;
        }

        SocialApi.requestDiscussions(activity, targetId, type, pageIndex, pageSize, lastTimeSpan, new SocialApi.SocialApiCallback() {
            // A new callback is made for each request, so these fields are per request. onData
            // fills them and onComplete applies them, which relies on onData running before
            // onComplete.
            boolean hasData = false;
            boolean emptyResponse = false;

            ArrayList<MessageDiscuss> newMessages = new ArrayList<>();
            int insertIndex = -1;

            @Override
            public void onError(String Message) {
                QDToast.show(activity, Message, false, ToastUtil.getActivityTag(activity));
            }

            @Override
            public void onFailure(String Message) {
                QDToast.show(activity, Message, false, ToastUtil.getActivityTag(activity));
            }

            @Override
            public void onData(JSONArray dataJson) {
                hasData = true;
                MessageDiscuss messageFromIntent = getMessageFromIntent();

                if (dataJson != null && dataJson.length() != 0) {
                    // parseMessages also returns the index, within newMessages, of the red-packet
                    // message that is to be opened.
                    insertIndex = parseMessages(dataJson, newMessages, messageFromIntent);
                } else {//网络接口没有更多数据
                    emptyResponse = true;
                    if (messageFromIntent != null) {
                        newMessages.add(messageFromIntent);
                    }
                }
            }

            @Override
            public void onComplete(JSONObject json) {
                setRefresh(false);
                onLoadDone();
                if (emptyResponse) {
                    // Once the server returns no more data, pull-to-refresh is turned off, so
                    // older pages are no longer requested by pulling.
                    setRefreshEnable(false);
                }
                // If onData never ran, the list is left as it is, and only the pending open id and
                // the indicator are cleared.
                if (!hasData) {
                    onLoadEmpty();
                } else {
                    // The order of these steps matters. Clearing has to come before insertion, and
                    // the warning check runs after insertion so that it sees whether the list is
                    // still empty. pageIndex moves forward only on this path, so a failed load
                    // asks for the same page again.
                    clearIfFirstPage();
                    insertMessages(newMessages, insertIndex);
                    addWarningMessage();
                    pageIndex++;
                    openPendingHongbao();
                    hideLoadingIndicator();
                    setRefresh(false);
                }
            }

            @Override
            public void onHttpError(QDHttpResp error) {
                // An HTTP error drops any pending red packet, so it is not opened on a later load.
                openHongbaoId = -1;
                setLoadingError(error.getErrorMessage());
                setRefresh(false);
                onLoadError(error);
            }
        });
    }

    /**
     * Walks the JSON array from last to first, so newMessages holds the response in reverse order.
     * For example, with 3 messages all kept, JSON index 0 ends up at position 2. The returned
     * index is -1 unless the list was empty at parse time and a kept message's HongBaoId equals
     * hongBaoId.
     */
    private int parseMessages(JSONArray dataJson, ArrayList<MessageDiscuss> newMessages, MessageDiscuss messageFromIntent) {
        int insertIndex = -1;
        boolean insertLast = messageFromIntent != null;

        int len = dataJson.length();
        boolean isFirstPage = messages.isEmpty();
        for (int i = len - 1; i >= 0; i--) {
            MessageDiscuss messageDiscuss = new MessageDiscuss(dataJson.optJSONObject(i));
            // In SELF mode, hidden messages are skipped completely and do not move lastTimeSpan
            // forward.
            if (type != DiscussAreaView.TYPE_SELF || isVisibleMessage(messageDiscuss)) {
                newMessages.add(messageDiscuss);
                //如果网络接口刚好返回了我发出去的红包消息，那就不需要在后面再添加
                //否则需要把自己待发送的消息插到最后
                if (insertLast) {
                    if (messageFromIntent.Type == 1 && messageFromIntent.IsSelf && messageDiscuss.Type == 1 && messageDiscuss.IsSelf && messageFromIntent.HongBaoId == messageDiscuss.HongBaoId) {
                        insertLast = false;
                    }
                }
                if (isFirstPage && messageDiscuss.HongBaoId == hongBaoId) {//定位要打开的红包消息
                    // If several messages match, the last one walked, which is the earliest in the
                    // JSON, wins.
                    insertIndex = newMessages.size() - 1;
                }
                updateLastTimeSpan(messageDiscuss.TimeSpan);
            }
        }
        // The message from the intent goes after every server message, so it is the last entry in
        // the batch.
        if (insertLast) {
            newMessages.add(messageFromIntent);
        }
        return insertIndex;
    }

    private boolean isVisibleMessage(MessageDiscuss messageDiscuss) {
        // A message counts as visible only if its red-packet status is exactly the empty string
        // and its Type is not 2. A null status is never visible, because "".equals(null) is false.
        return "".equals(messageDiscuss.getHongbaoStatus()) && messageDiscuss.Type != 2;
    }

    private void updateLastTimeSpan(long timeSpan) {
        // Keeps the maximum, so messages can be parsed in any order without lowering the value.
        if (timeSpan > lastTimeSpan) {
            lastTimeSpan = timeSpan;
        }
    }

    private void onLoadEmpty() {
        openHongbaoId = -1;
        hideLoadingIndicator();
    }

    private void clearIfFirstPage() {
        // Page 1 replaces whatever the list already holds, for example after setPageIndex(1) on a
        // list that has data.
        if (pageIndex == 1) {
            messages.clear();
        }
    }

    private void insertMessages(ArrayList<MessageDiscuss> newMessages, int insertIndex) {
        // This is read after clearIfFirstPage, so it is true on page 1 and on any load into an
        // empty list.
        boolean isFirstPage = messages.isEmpty();
        if (newMessages != null && newMessages.size() > 0) {
            // The new batch is older history, so it goes at the top, ahead of the messages already
            // loaded.
            messages.addAll(0, newMessages);
            adapter.addFirstTimes();
            setAdapter(adapter);
            if (isFirstPage) {
                if (insertIndex != -1) {//对消息列表第一次加载数据的处理，点击红包消息，需要打开红包，并且滚动到开了的红包，否则滚动到最后一条消息
                    openHongbao(hongBaoId);
                    scrollToPosition(insertIndex);
                } else {
                    // With no red packet to show, it scrolls to the newest message. For example,
                    // with 30 new messages it scrolls to position 29.
                    scrollToPosition(newMessages.size() - 1);
                }
            } else {//滚动到新加载的数据顶部
                // Position newMessages.size() is the message that was at the top before the
                // insert. For example, with 20 old and 10 new messages it scrolls to position 10,
                // so the view stays where the user was.
                scrollToPosition(newMessages.size());
            }
        }
    }

    private void addWarningMessage() {
        // The warning is added only when the list is still empty after a successful load, the type
        // is NORMAL and the setting has never been stored. Storing "1" first makes it show once
        // for as long as that setting persists.
        if (messages.isEmpty() && type == TYPE_NORMAL && QDConfig.getInstance().GetSetting("SettingDisscussFirstShowWorning", null) == null) {
            QDConfig.getInstance().SetSetting("SettingDisscussFirstShowWorning", "1");
            MessageDiscuss messageDiscuss = new MessageDiscuss();
            messageDiscuss.Type = 3;
            messageDiscuss.TimeSpan = System.currentTimeMillis();
            messageDiscuss.IsSelf = false;
            messageDiscuss.Message = getStringById(R.string.zhuyi_seqing);
            messages.add(messageDiscuss);
        }
    }

    private void openPendingHongbao() {
        // -1 means there is no red packet waiting to be opened.
        if (openHongbaoId != -1) {
            openHongbao(openHongbaoId);
        }
    }

    public boolean isEmptyState() {
        // Any type other than NORMAL always counts as empty.
        return type != TYPE_NORMAL || isListEmpty();
    }

    private String getStringById(int id) {
        return activity.getString(id);
    }

    public void openHongbao(final long hongBaoId) {
        new HongBaoHelper().fetchHongBao(getContext(), hongBaoId, 1, getClass().getSimpleName(), null);
    }

    public void addMessages(ArrayList<MessageDiscuss> data) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.addAll(data);
        initViews();
    }

    public void addMessage(MessageDiscuss messageDiscuss) {
        if (messages == null) {
            messages = new ArrayList<>();
        }
        messages.add(messageDiscuss);
        initViews();
    }

    public boolean isLastItem() {
        // On an empty list this compares against -1.
        return getLastVisiblePosition() == messages.size() - 1;
    }

    public void scrollToBottom() {
        // On an empty list this asks for position -1.
        scrollToPosition(messages.size() - 1);
    }

    public boolean isListEmpty() {
        return messages == null || messages.isEmpty();
    }

    public boolean hasSelfHongbao(MessageDiscuss messageDiscuss) {
        // Only a self-sent red-packet message (Type 1 and IsSelf) is searched for; any other
        // message returns false at once. A match needs the same HongBaoId.
        if (messageDiscuss.Type == 1 && messageDiscuss.IsSelf) {
            for (MessageDiscuss discuss : messages) {
                if (discuss.Type == 1 && discuss.IsSelf && discuss.HongBaoId == messageDiscuss.HongBaoId) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsMessage(MessageDiscuss messageDiscuss) {
        // Messages are matched by Id alone, and the first equal Id returns true.
        for (MessageDiscuss temp : messages) {
            if (temp.Id == messageDiscuss.Id) {
                return true;
            }
        }
        return false;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPageIndex(int pageIndex) {
        // Setting this to 1 makes the next completed load clear the list before inserting.
        this.pageIndex = pageIndex;
    }

    public void setOpenHongbaoId(long openHongbaoId) {
        this.openHongbaoId = openHongbaoId;
    }

    /**
     * These private helpers each pass one call to the host activity; loadData and its callback
     * reach the activity only through them.
     */
    private boolean isActivityBusy() {
        return activity.showPrepare();
    }

    private void showLoading() {
        activity.notifyLanguageChanged();
    }

    private void onLoadDone() {
        // Called from onComplete, after onData has already moved lastTimeSpan forward for this
        // page.
        activity.setTimeStamp(lastTimeSpan);
    }

    private void onLoadError(QDHttpResp error) {
        activity.handleHttpError(error);
    }

    private MessageDiscuss getMessageFromIntent() {
        return activity.getOpenHongbaoMessage();
    }

    private void hideLoadingIndicator() {
        activity.onNoticeClick();
    }

    private void showLoadingIndicator() {
        activity.showLoadingMore();
    }

}

/*
 * Holds at most five unread messages keyed by MessageId and shows them one at a time through a
 * registered MsgViewListener on the main thread. putMsg stores and trims; putMsg, setMsgView and
 * pauseShowing then call showNextMsg. showNextMsg posts a ShowNextMsgTask only when a listener is
 * registered (isCanShowMsg), isShowMsgView is false and no task is already posted (isProcessing).
 * Each task handles a single map entry: if its State is 2, it is passed to onShow, marked State 3,
 * recorded through MessageStore on pool 2 and removed. A task does not post the next one, so each
 * further message needs another trigger.
 */
package com.jaltelio.QDReader.component.push;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PendingMsgManager {
    /**
     * Created lazily on first getInstance call and shared from then on.
     */
    private static PendingMsgManager instance;
    boolean isCanShowMsg = false;
    private boolean isDisabled = false;
    boolean isProcessing = false;
    boolean isShowMsgView = false;
    /**
     * Posted runnables run on the main thread. The callback returns false and handles no messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    private HashMap<Long, com.jaltelio.QDReader.component.entity.msg.Message> messages = new HashMap();
    private MsgViewListener msgView;
    String tag = "全端消息";

    public interface MsgViewListener {
        void onShow(com.jaltelio.QDReader.component.entity.msg.Message message);
    }

    class ShowNextMsgTask implements Runnable {
        ShowNextMsgTask() {
        }

        public void run() {
            // isProcessing is cleared before onShow, so a showNextMsg call made from inside onShow
            // can post another task.
            PendingMsgManager.this.isProcessing = false;
            if (PendingMsgManager.this.msgView != null) {
                Iterator<Map.Entry<Long, com.jaltelio.QDReader.component.entity.msg.Message>> iterator = PendingMsgManager.this.messages.entrySet().iterator();
                Object shownKey = null;
                try {
                    // Only the first stored message is handled per run.
                    if (iterator.hasNext()) {
                        Map.Entry<Long, com.jaltelio.QDReader.component.entity.msg.Message> ent = iterator.next();
                        final com.jaltelio.QDReader.component.entity.msg.Message msg = ent.getValue();
                        // Entries in any other state are left in the map here. trimMessages drops
                        // them on the next putMsg.
                        if (msg.State == 2) {
                            shownKey = ent.getKey();
                            PendingMsgManager.this.msgView.onShow(msg);
                            msg.State = 3;
                            ThreadPool.getInstance(2).submit(new Runnable() {
                                public void run() {
                                    MessageStore.getSenderMessagesMarkRead(msg.Userid, msg.MessageId, msg.State);
                                    Logger.e(PendingMsgManager.this.tag, "消息已显示=" + msg.MessageId);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                } finally {
                    // shownKey is set before onShow, so the entry is removed even if onShow or a
                    // later step throws.
                    if (shownKey != null) {
                        PendingMsgManager.this.messages.remove(shownKey);
                    }
                }
            }
        }
    }

    public static PendingMsgManager getInstance() {
        if (instance == null) {
            instance = new PendingMsgManager();
        }
        return instance;
    }

    public void putMsg(com.jaltelio.QDReader.component.entity.msg.Message message) {
        this.messages.put(Long.valueOf(message.MessageId), message);
        // Trimming runs before the show attempt, so at most five State-2 messages compete for
        // display.
        trimMessages();
        showNextMsg();
        Logger.e("全端消息 putMsg", "收到长链接大额打赏消息:" + message.MessageId + "    " + message.showBody);
    }

    public void setMsgView(MsgViewListener listener) {
        this.msgView = listener;
        this.isCanShowMsg = true;
        showNextMsg();
    }

    public void pauseShowing() {
        this.isShowMsgView = false;
        // Clearing isShowMsgView is one of the conditions showNextMsg needs, so this call lets
        // stored messages be shown again.
        showNextMsg();
    }

    public void resumeShowing() {
        // Setting this flag blocks showNextMsg from posting new tasks. A task already posted still
        // runs.
        this.isShowMsgView = true;
    }

    public void clearMsgView(MsgViewListener listener) {
        // The listener is cleared only if it is the one being removed, but both flags are reset
        // regardless, which stops display until setMsgView is called again.
        if (this.msgView == listener) {
            this.msgView = null;
        }
        this.isCanShowMsg = false;
        this.isShowMsgView = false;
    }

    private void showNextMsg() {
        Logger.e(this.tag, "isShowMsgView=" + this.isShowMsgView + "  isCanShowMsg=" + this.isCanShowMsg + "  isProcessing=" + this.isProcessing);
        if (!this.isShowMsgView && this.isCanShowMsg && !this.isProcessing) {
            this.isProcessing = true;
            this.handler.post(new ShowNextMsgTask());
        }
    }

    private void trimMessages() {
        HashMap<Long, com.jaltelio.QDReader.component.entity.msg.Message> tempMap = new HashMap();
        // The loop iterates over a copy so removals from messages cannot trigger a
        // ConcurrentModificationException.
        tempMap.putAll(this.messages);
        for (Map.Entry<Long, com.jaltelio.QDReader.component.entity.msg.Message> ent : tempMap.entrySet()) {
            com.jaltelio.QDReader.component.entity.msg.Message msg = ent.getValue();
            if (msg.State != 2) {
                this.messages.remove(ent.getKey());
                Logger.e(this.tag, "删除已读消息=" + msg.MessageId);
            }
        }
        // The Long keys sort ascending, so the smallest MessageIds go first. For example, with ids
        // 1 through 7, ids 1 and 2 are removed, leaving 3 through 7.
        if (this.messages.size() > 5) {
            Object[] keys = this.messages.keySet().toArray();
            Arrays.sort(keys);
            for (Object key : keys) {
                this.messages.remove(key);
                if (this.messages.size() <= 5) {
                    return;
                }
            }
        }
    }
}

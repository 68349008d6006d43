/*
 * Turns pull, push and sync server responses into stored messages, sender records, broadcasts and
 * notifications. Each handle*Response method sets isPushing, and push and sync first drop MsgList
 * entries whose type id is not in typeIds, using a Gson round trip. All three then call
 * saveMessages, which stores senders, attaches an ad with a per-user countdown, picks aggregated
 * or plain storage, broadcasts each message, and records the highest message id and the last load
 * time. Messages of type 17179869185 become PendingNotice entries that a background NoticeThread
 * drains, updating the shelf, starting a download and posting a delayed notification through
 * handler.
 */
package com.jaltelio.QDReader.component.push;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.cache.AggregateMessageStore;
import com.jaltelio.QDReader.component.cache.MessageSenderStore;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MessageTypeInfo;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.msg.MessageTypeManager;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.crypto.CryptoUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageManager {
    /**
     * Lazily created singleton; the components passed to getInstance are used only on the first
     * call, and later arguments are ignored.
     */
    private static PushMessageManager instance = null;
    private MsgServiceComponents components;

    private TextConverter messageCache;
    /**
     * Told after every store change so a view can reload; every call site checks it for null
     * first.
     */
    private MessageUpdateListener listener;

    /**
     * Queue shared by enqueueBookNotice, which appends, and NoticeThread, which takes from the
     * front; Vector synchronizes each individual call.
     */
    private Vector<PendingNotice> pendingNotices = new Vector<PendingNotice>();
    /**
     * Set before enqueueBookNotice starts a NoticeThread and cleared by that thread once the queue
     * is empty, so only one drainer is started at a time.
     */
    private boolean noticeThreadRunning;

    private Handler handler = new Handler();
    /**
     * Book notice waiting for noticeRunnable; each newer notice replaces it before the delayed
     * post.
     */
    private Message pendingMessage;
    /**
     * False after a pull and true after a push or sync; saveMessages reads it to decide whether to
     * dispatch or queue messages and whether to advance the stored load time.
     */
    private boolean isPushing = false;

    public interface MessageUpdateListener {
        void onDataChanged();
    }

    private class PendingNotice {
        long bookId;
        long chapterId;
        long clickTime;
        String channelName;
        Message message;
    }

    private class NoticeThread extends Thread {
        @Override
        public void run() {
            // Drains first-in first-out until the queue is empty, so notices added while the
            // thread runs are still handled.
            while (pendingNotices.size() > 0) {
                PendingNotice notice = pendingNotices.get(0);
                pendingNotices.remove(0);
                handleBookNotice(notice);
            }
            noticeThreadRunning = false;
        }
    }

    private PushMessageManager(MsgServiceComponents components) {
        this.components = components;
    }

    public static PushMessageManager getInstance(MsgServiceComponents components) {
        if (instance == null)
            instance = new PushMessageManager(components);
        return instance;
    }

    /**
     * Only Result 0 with a Data object is saved, and the Data object is saved rather than the
     * whole response; a missing Result defaults to -1 and returns false.
     */
    public boolean handlePullResponse(JSONObject obj) {
        boolean succeed = false;
        isPushing = false;
        Logger.d("MSG_Progress:", "is pulling messages");

        if (obj != null) {
            int result = obj.optInt("Result", -1);
            if (result == 0) {
                JSONObject data = obj.optJSONObject("Data");
                if (data != null) {
                    succeed = saveMessages(data);
                }
            }
        }

        return succeed;
    }

    /**
     * Unlike pull and sync, no Result check is made, and the whole object is treated as the data
     * holding UserList and MsgList.
     */
    public boolean handlePushResponse(JSONObject obj) {
        boolean succeed = false;
        isPushing = true;
        Logger.d("MSG_Progress:", "is pushing messages");

        if (obj != null) {
            Gson gson = new Gson();
            // Only fields that SocketMessageResult maps survive into afterJsonObject, because Gson
            // ignores JSON keys the class does not declare.
            SocketMessageResult message = gson.fromJson(obj.toString(), SocketMessageResult.class);
            if (message != null && message.getMsgList().size() > 0) {
                Iterator<SocketMessageResult.MsgItem> iterator = message.getMsgList().iterator();
                while (iterator.hasNext()) {
                    SocketMessageResult.MsgItem item = iterator.next();
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // the list is filtered in place.
                    if (!isKnownTypeId(item.getTypeId())) {
                        iterator.remove();
                    }
                }
            }
            JSONObject afterJsonObject = null;
            try {
                afterJsonObject = new JSONObject(gson.toJson(message));
            } catch (JSONException e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Falls back to the unfiltered response; for example, a null message serializes to
            // "null", which JSONObject rejects, so obj is saved as received.
            if (afterJsonObject == null) {
                afterJsonObject = obj;
            }
            succeed = saveMessages(afterJsonObject);
        }

        return succeed;
    }

    /**
     * Same filtering as handlePushResponse, but it requires Result 0 and also stores the server's
     * CurrTime plus a signed copy before saving.
     */
    public boolean handleSyncResponse(JSONObject obj) {
        boolean succeed = false;
        isPushing = true;
        Logger.d("MSG_Progress:", "is pushing messages");

        if (obj != null) {
            int result = obj.optInt("Result", -1);
            if (result == 0) {
                String serverTime = obj.optString("CurrTime");
                if (serverTime != null && serverTime.length() > 0) {
                    QDConfig.getInstance().SetSetting("SettingServerTime", serverTime);
                    // Signs "<serverTime>,0" built from AppConfig's server time; an empty string
                    // is stored if encryption fails.
                    String sign = encryptSign(AppConfig.getInstance().getServerTime(), 0);
                    QDConfig.getInstance().SetSetting("SettingClientTime", sign);
                }
                Gson gson = new Gson();
                SocketMessageResult message = gson.fromJson(obj.toString(), SocketMessageResult.class);
                if (message != null && message.getMsgList().size() > 0) {
                    Iterator<SocketMessageResult.MsgItem> iterator = message.getMsgList().iterator();
                    while (iterator.hasNext()) {
                        SocketMessageResult.MsgItem item = iterator.next();
                        if (!isKnownTypeId(item.getTypeId())) {
                            iterator.remove();
                        }
                    }
                }
                JSONObject afterJsonObject = null;
                try {
                    afterJsonObject = new JSONObject(gson.toJson(message));
                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
                if (afterJsonObject == null) {
                    afterJsonObject = obj;
                }
                succeed = saveMessages(afterJsonObject);
            }
        }

        return succeed;
    }

    /**
     * Message type ids kept from socket results; all others are dropped.
     */
    private long typeIds[] = {
            21474836498L,
            133143986177L,
            21474836482L,
            21474836485L,
            17179869186L,
            25769803783L,
            4294967300L,
            4294967299L,
            25769803786L,
            21474836497L,
            21474836495L,
            47244640258L,
            25769803779L,
            21474836481L,
            17179869185L,
            133143986179L,
            163208757248L,
            163208757253L
    };

    /**
     * Linear scan over the 18 entries of typeIds; returns true on the first match.
     */
    private boolean isKnownTypeId(long typeId) {
        boolean bExist = false;
        for (long id : typeIds) {
            if (typeId == id) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Returns false only on a JSONException; per-message ad errors and storage errors are logged
     * and do not fail the batch.
     */
    @SuppressLint("WrongConstant")
    private boolean saveMessages(JSONObject dataObj) {
        boolean success = true;
        long maxMessageId = -1;
        long lastTime = 0;

        try {
            if (messageCache != null) {
                messageCache = null;
            }

            // Each sender is stamped with the current user id; an entry whose SenderID equals that
            // id is skipped, so the user is not stored as their own sender.
            JSONArray usersArray = dataObj.optJSONArray("UserList");
            if (usersArray != null) {
                int count = usersArray.length();

                for (int i = 0; i < count; i++) {
                    JSONObject userObj = usersArray.getJSONObject(i);
                    MsgSender sender = new MsgSender(userObj);
                    sender.Userid = QDUserManager.getInstance().getUserId();

                    if (sender.Userid != sender.SenderID)
                        MessageSenderStore.saveSender(sender);
                }
            }

            // Last load time per user, keyed by the user id as a string and defaulting to 0;
            // pullMessages reads the same key.
            SharedPreferences sp = AppContext.getContext().getSharedPreferences("MessageLoadTimeTemp", 32768);
            Long messageLoadTime = sp.getLong(String.valueOf(QDUserManager.getInstance().getUserId()), 0);

            lastTime = messageLoadTime;
            JSONArray messagesArray = dataObj.optJSONArray("MsgList");
            if (messagesArray != null) {
                int count = messagesArray.length();

                for (int i = 0; i < count; i++) {
                    JSONObject messageObj = messagesArray.getJSONObject(i);
                    Message message = new Message(messageObj, QDUserManager.getInstance().getUserId());
                    int ADCount = 0;
                    String ADKey = "";
                    SharedPreferences spAD = AppContext.getContext().getSharedPreferences("ADForMessage", 0);
                    // Attaches the first ad whose window contains both now and the message time
                    // and whose remaining count is above 0. For example, Limit 3 with no stored
                    // key gives a count of 3, which becomes 2 once the message is saved.
                    ArrayList<MessageTypeInfo> infos = MessageTypeManager.getInstance().getAdInfosForType(message.TypeId);
                    long today = System.currentTimeMillis();
                    for (int j = 0; j < infos.size(); j++) {
                        try {
                            MessageTypeInfo info = infos.get(j);
                            if (info != null) {
                                boolean bInDateRange = today >= info.BeginTime && today <= info.EndTime;
                                boolean valid = (message.Time >= info.BeginTime) && bInDateRange;
                                if (valid) {
                                    ADKey = QDUserManager.getInstance().getUserId() + "_" + info.Id;
                                    // When the key is absent, the ad's full Limit is the starting
                                    // count.
                                    ADCount = spAD.getInt(ADKey, info.Limit);
                                    if (ADCount > 0) {
                                        message.ADId = info.Id;
                                        message.ADUrl = info.Url;
                                        message.ADName = info.Name;
                                        message.ADText = info.Text;
                                        message.ADBeginTime = info.BeginTime;
                                        message.ADEndTime = info.EndTime;
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                        }
                    }

                    long result = -1;
                    boolean needSave = true;
                    // Bit 0x01 is required for saving, and bit 0x04 also blocks saving while
                    // messages are blocked. For example, Position 5 is skipped when blocking is
                    // on, while Position 1 is saved.
                    if ((message.Position & 0x01) == 0x01) {
                        if (AppConfig.isMessageBlocked() && (message.Position & 0x04) == 0x04)
                            needSave = false;
                    } else
                        needSave = false;
                    if (needSave) {
                        // Notice mode 2 routes through persistMessage for aggregation; a -1 from
                        // either path means nothing was stored.
                        if (MessageTypeManager.getInstance().getNoticeMode(message.TypeId) == 2)
                            result = persistMessage(message);
                        else
                            result = MessageStore.insertMessage(message);
                    }
                    // The ad counter is decremented only when the message was stored, using the
                    // ADKey and ADCount last read in the loop above.
                    if (result != -1) {
                        message.Id = result;
                        if (!FormatUtils.isBlank(ADKey)) {
                            SharedPreferences.Editor editAD = spAD.edit();
                            ADCount--;
                            editAD.putInt(ADKey, ADCount);
                            editAD.apply();
                        }
                        sendMessageBroadcast(message);
                    } else if ((message.Position & 0x08) == 0x08)
                        sendMessageBroadcast(message);

                    // Bits 0x02 and 0x04 act only on push or sync data with State 2, so pulled
                    // history never triggers notifications or pending messages.
                    if ((message.Position & 0x02) == 0x02) {
                        if (isPushing && message.State == 2) {
                            dispatchMessage(message);
                        }
                    }

                    if ((message.Position & 0x04) == 0x04) {
                        if (isPushing && message.State == 2 && !AppConfig.isMessageBlocked())
                            PendingMsgManager.getInstance().putMsg(message);
                    }
                    // FormatType 9999 is left out of the highest id and instead reported to
                    // tracking when it has action text.
                    if (message.FormatType != 9999) {
                        if (message.MessageId > maxMessageId)//记录最大id
                            maxMessageId = message.MessageId;
                    }

                    if (message.FormatType == 9999) {
                        if (!TextUtils.isEmpty(message.ActionText)) {
                            UedasUidLoader.track("qd_O16", true,
                                    new IdNamePair(20161022, message.ActionUrl));
                        }
                    }

                    // Only pulls advance lastTime, so the next pullMessages request asks for
                    // messages newer than the newest pulled one.
                    if ((!isPushing) && message.Time > lastTime)
                        lastTime = message.Time;
                }
                // Stored as a string under MsgLogId_<userId>, and only when at least one counted
                // message arrived.
                if (maxMessageId != -1) {
                    QDConfig.getInstance().SetSetting("MsgLogId_" + QDUserManager.getInstance().getUserId(), "" + maxMessageId);
                }

                if (!isPushing) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong(String.valueOf(QDUserManager.getInstance().getUserId()), lastTime);
                    editor.apply();
                }
            }
            // Sent even when MsgList is absent; skipped only when a JSONException aborts the
            // batch.
            sendUpdateBroadcast();
        } catch (JSONException e) {
            Logger.exception(e);
            success = false;
        }

        return success;
    }

    /**
     * Returns -1 when checkDuplicate reports -1. On a match, the incoming id is appended to the
     * summary's PloyMericIds (for example "101" plus 205 gives "101,205") and the aggregate row id
     * is returned. Otherwise a new summary message is inserted and its row id is returned.
     */
    private long persistMessage(Message message) {
        long result = -1;

        try {
            if (AggregateMessageStore.checkDuplicate(message) != -1) {
                Message originMessage = findExistingMessage(message);
                if (originMessage != null) {// update
                    StringBuilder stringBuilder = new StringBuilder();
                    if (originMessage.PloyMericIds != null && !TextUtils.isEmpty(originMessage.PloyMericIds)) {
                        stringBuilder.append(originMessage.PloyMericIds);
                        stringBuilder.append(",");
                        stringBuilder.append(message.MessageId);
                    } else
                        stringBuilder.append(message.MessageId);
                    originMessage.PloyMericIds = stringBuilder.toString();
                    MessageStore.updateByMsgId(originMessage, originMessage.MessageId);
                    result = AggregateMessageStore.saveAggregate(message);
                } else {// insert
                    Message msg = new Message();
                    try {
                        // The summary gets a fresh MessageId from the clock and records the
                        // incoming id as its first aggregated id.
                        msg.MessageId = System.currentTimeMillis();
                        msg.Time = message.Time;
                        msg.FromUserId = message.FromUserId;
                        msg.ToUserId = message.ToUserId;
                        msg.SenderFrom = message.SenderFrom;
                        msg.Userid = message.Userid;
                        msg.ActionUrl = message.ActionUrl;
                        msg.State = 2;
                        msg.MessageTitle = message.MessageTitle;
                        msg.MessageBody = message.MessageBody;
                        msg.ActionText = message.ActionText;
                        msg.MessageImage = message.MessageImage;
                        msg.RichContent = message.RichContent;
                        msg.PloyMericIds = String.valueOf(message.MessageId);
                        msg.RefText = message.RefText;
                        msg.RefUrl = message.RefUrl;
                        msg.RefId = message.RefId;
                        msg.MessageType = message.MessageType;
                        msg.FormatType = message.FormatType;
                        msg.Position = message.Position;
                        msg.TypeId = message.TypeId;
                        msg.Report = message.Report;
                        msg.Extra = message.Extra;
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    AggregateMessageStore.saveAggregate(message);
                    result = MessageStore.insertMessage(msg);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return result;
    }

    /**
     * Scans messages after SettingMessageReadTime for the same user and returns the first one with
     * notice mode 2, a RefId equal ignoring case, and the same TypeId; returns null if none
     * matches or on error.
     */
    private Message findExistingMessage(Message message) {
        Message result = null;

        try {
            long read = Long.parseLong(QDConfig.getInstance().GetSetting("SettingMessageReadTime", String.valueOf(0)));
            ArrayList<Message> messages = MessageStore.getMessagesAfter(read, message.Userid, false);
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    Message item = messages.get(i);
                    boolean valid = MessageTypeManager.getInstance().getNoticeMode(item.TypeId) == 2;
                    if (valid && item.RefId.equalsIgnoreCase(message.RefId)) {
                        if (item.TypeId == message.TypeId) {
                            result = item;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }

        return result;
    }

    /**
     * Runs on NoticeThread: marks the message State 3 and saves it before any shelf check, then
     * updates and downloads the book only if it is in the shelf.
     */
    private void handleBookNotice(PendingNotice notice) {

        notice.message.State = 3;
        MessageStore.updateById(notice.message);
        if (listener != null)
            listener.onDataChanged();

        BookItem book = BookShelfManager.getInstance().findByQdBookId(notice.bookId);
        if (book == null) {
            Logger.d("bookNotice", "book is null");
        } else {
            if (!BookShelfManager.getInstance().isInShelf(notice.bookId)) {
                Logger.d("bookNotice", "Status:" + book.Status);
            } else {

                // update
                try {
                    BookShelfManager.getInstance().updateLastChapter(notice.bookId, notice.chapterId, notice.channelName, notice.clickTime);
                    QDBookDownloadManager.getInstance().downloadBook(notice.bookId);
                } catch (Exception e) {
                    Logger.exception(e);
                }

                // Books with Status -4 or -3 still get their update and download but no
                // notification.
                if (book.Status != -4 && book.Status != -3) {
                    // Debounces notifications: a notice arriving within 10 s replaces the pending
                    // one, so notices 3 s apart produce a single notification for the second, 10 s
                    // after it.
                    handler.removeCallbacks(noticeRunnable);

                    pendingMessage = notice.message;
                    pendingMessage.mBookItem = book;

                    handler.postDelayed(noticeRunnable, 10000);
                }
            }
        }
    }

    private Runnable noticeRunnable = new Runnable() {
        @Override
        public void run() {
            components.onMessageReceived(pendingMessage);
        }
    };

    /**
     * Bit 0x02 is checked again so direct callers get the same rule; book-update types go through
     * the queue, and all others notify at once.
     */
    private void dispatchMessage(Message message) {
        if ((message.Position & 0x02) == 0x02) {
            if (message.TypeId == 17179869185L) {
                enqueueBookNotice(message);
            } else {
                components.onMessageReceived(message);
                if (listener != null)
                    listener.onDataChanged();
            }
        }
    }

    /**
     * Accepts only action URLs that PushUriHandler classifies as 2, with path segments
     * <bookId>/<chapterId> and optional ct and cn queries. A missing ct makes parseLong(null)
     * throw NumberFormatException, so clickTime stays 0.
     */
    public void enqueueBookNotice(Message message) {
        long bookId, actionId;
        long clickTime = 0;
        Uri uri = Uri.parse(message.ActionUrl);
        if (PushUriHandler.handleUri(components, uri) != 2) {
            Logger.d("ywfirebase: book update actionurl wrong." + message.ActionUrl);
            return;
        }
        try {
            List<String> segments = uri.getPathSegments();
            bookId = Long.parseLong(segments.get(0));
            actionId = Long.parseLong(segments.get(1));
            try {
                String clickTimeParam = uri.getQueryParameter("ct");
                clickTime = Long.parseLong(clickTimeParam);
            } catch (NumberFormatException e) {
                ThrowableExtension.printStackTrace(e);
            }
            String channelName = uri.getQueryParameter("cn");
            PendingNotice notice = new PendingNotice();
            notice.bookId = bookId;
            notice.chapterId = actionId;
            notice.clickTime = clickTime;
            notice.channelName = channelName;
            notice.message = message;
            notice.message.mShowNoticeType = 0;
            pendingNotices.add(notice);
            // Starts a drainer only when none is running; a running thread picks up the new notice
            // from the shared queue.
            if (!noticeThreadRunning) {
                noticeThreadRunning = true;
                new NoticeThread().start();
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    private void sendMessageBroadcast(Message message) {
        Intent intent = new Intent("com.jaltelio.QDReader.message.NEW");
        intent.putExtra("data", message);
        components.sendBroadcast(intent);
    }

    private void sendUpdateBroadcast() {
        Intent intent = new Intent("com.jaltelio.QDReader.message.NEW_UPDATE");
        components.sendBroadcast(intent);
    }

    public void markMessageRead(long userId, long senderId) {
        MessageStore.markSenderMessagesRead(userId, senderId);
        if (listener != null)
            listener.onDataChanged();
    }

    public void updateMessageStatus(long userId, int typeId) {
        MessageStore.markTypeMessagesRead(userId, typeId);
        if (listener != null)
            listener.onDataChanged();
    }

    /**
     * Performs a blocking network call, sending the last load time as text; a null response leaves
     * the stored state unchanged.
     */
    @SuppressLint("WrongConstant")
    public void pullMessages() {
        SharedPreferences sp = AppContext.getContext().getSharedPreferences("MessageLoadTimeTemp", 32768);
        String s = String.valueOf(QDUserManager.getInstance().getUserId());
        Long messageLoadTime = sp.getLong(s, 0);
        QDHttpResp response = GeneralApi.fetchUrlResponse(messageLoadTime + "");
        if (response != null)
            handlePullResponse(response.toJson());
    }

    /**
     * Loads the sender's messages from fromId while marking them read, then notifies the listener
     * because unread counts changed.
     */
    public ArrayList<Message> loadMessages(Long fromId, long senderId, long userId) {
        ArrayList<Message> messages = MessageStore.getSenderMessagesMarkRead(fromId, senderId, userId);
        if (listener != null)
            listener.onDataChanged();
        return messages;
    }

    /**
     * Returns an empty string when encryption throws, and that empty value is what gets stored as
     * the client time.
     */
    private String encryptSign(String serverTimestamp, long reTime) {
        String sign = "";
        try {
            sign = CryptoUtil.encrypt(serverTimestamp + "," + reTime, "YOUR_SIGN_KEY_16");
        } catch (Exception e) {
            Logger.exception(e);
        }
        return sign;
    }

}

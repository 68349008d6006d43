/*
 * Keeps one WebSocket to the push host alive and recovers it when it fails. Public calls queue
 * integer task codes, which a worker thread drains while holding a wake lock with a 10-second
 * timeout. Alarms drive an hourly watchdog and delayed reopen retries with a growing backoff.
 * Incoming text is parsed to JSON, checked against the stamps of sent position messages, and
 * passed to the message listener when it has a Type. Stamps are checked on the main looper: one
 * still unanswered when a check finds it more than 30 seconds old forces a reconnect. start2 must
 * run before any retry alarm is booked, and stop undoes it.
 */
package com.jaltelio.QDReader.component.msg;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.sokect.MsgPosition;
import com.jaltelio.QDReader.component.entity.msg.sokect.MsgRequest;
import com.jaltelio.QDReader.component.entity.msg.sokect.QDMsg;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.network.CookieHelper;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MsgSocketController implements MsgListeners {

    private static final String TAG = "QDMSG";

    private final MsgServiceComponents components;
    private MsgWebSocket webSocket;
    private AlarmScheduler alarmScheduler;
    private final MessageListener messageListener;
    private final PositionListener positionListener;
    private String serverUrl;

    /**
     * Set from the tracked position whose stamp last came back in a reply; checkWatchDog reads its
     * class name to decide whether to send a probe.
     */
    public MsgPosition lastPosition;
    /**
     * Time in ms of the last socket open or received message; 1,260,000 ms (21 minutes) without
     * either makes the watchdog reopen.
     */
    public long lastReceiveTime;

    private Random random;
    /**
     * Backoff in ms before the next reopen alarm; 0 means the next retry picks a fresh random
     * delay of 10–20 s.
     */
    private long reconnectDelay = 0;
    /**
     * Task codes run by the worker: 1 opens, 2 schedules a reopen, 3 runs the watchdog, 4 runs
     * handleOther, and any other code closes.
     */
    private Vector<Integer> taskQueue;
    private boolean taskThreadRunning;
    private PowerManager.WakeLock wakeLock;
    private ConnectivityManager connectivityManager;
    private NetworkState networkState;
    /**
     * True while a reopen alarm is booked, which stops scheduleReopen from booking a second one;
     * cleared when the alarm fires or a connection succeeds.
     */
    private Boolean reopenScheduled = false;
    private boolean started = false;
    public boolean enabled = true;
    /**
     * Replies that were sent and still wait for a result, matched by Stamp string; filled by
     * sendReplay and drained by MsgDispatcher.
     */
    public Vector<MsgRequest> pendingRequests = new Vector<MsgRequest>();
    /**
     * The last position sent, kept even if its send failed, so that handleOpen can resend it after
     * each successful connect.
     */
    private String pendingPosition = null;
    private long pendingBookId;
    private long pendingChapterId;
    private ArrayList<Long> pingTimes = new ArrayList<>();
    /**
     * Position and probe messages awaiting a reply, keyed by their send time in ms; guarded by
     * lock together with checkPosted.
     */
    private LongSparseArray<MsgPosition> positionsByStamp = new LongSparseArray<MsgPosition>();
    private final Object lock = new Object();
    /**
     * True while checkTask is posted, so postCheck never queues it twice.
     */
    private boolean checkPosted = false;
    /**
     * checkTask runs on the main thread through this handler, not on the task worker.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The task queue is created before init, and init needs components to reach system services.
     * Either listener may be null and is then skipped.
     */
    public MsgSocketController(MsgServiceComponents comp, MessageListener l, PositionListener ll) {
        taskQueue = new Vector<Integer>();
        taskThreadRunning = false;
        components = comp;
        messageListener = l;
        positionListener = ll;
        init();
    }

    /**
     * Reconnects if any tracked stamp is older than 30,000 ms. For example, a stamp sent at t and
     * still pending when checked at t+30,001 triggers a reopen, and the whole map is cleared.
     * checkPosted is reset under the lock, and the task reposts itself while entries remain, so
     * checks repeat every 30 s until every stamp is answered or dropped.
     */
    private Runnable checkTask = new Runnable() {

        @Override
        public void run() {
            synchronized (lock) {
                Logger.d("QDMSG", "docheck");
                long cur = System.currentTimeMillis();
                try {
                    for (int i = 0; i < positionsByStamp.size(); i++) {
                        long sentTime = positionsByStamp.keyAt(i);
                        if (cur - sentTime > 30000) {
                            Logger.d(TAG, "docheck:true");
                            reopenConnection();
                            positionsByStamp.clear();
                            break;
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
                checkPosted = false;
            }

            if (positionsByStamp.size() > 0) {
                postCheck();
            }

        }
    };

    /**
     * Creates the wake lock used by the worker thread, the alarm scheduler aimed at
     * MsgServiceComponents, and a snapshot of the current network state that later changes are
     * compared against.
     */
    private void init() {
        wakeLock = ((PowerManager) components.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MsgSocket");
        alarmScheduler = new AlarmScheduler(components);
        alarmScheduler.setTargetClass(MsgServiceComponents.class);
        connectivityManager = (ConnectivityManager) components.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        networkState = new NetworkState(activeInfo);
        random = new Random();
    }

    /**
     * started is set before the open task is queued. scheduleReopen only books a retry alarm while
     * started is true.
     */
    public void start2() {
        started = true;
        openConnection();
    }

    /**
     * Only queues task 1; handleOpen runs later on the worker thread.
     */
    public void openConnection() {
        Logger.d(TAG, "MsgService:openConnection");
        enqueueTask(1);
    }

    /**
     * A fresh connection starts clean: the silence clock restarts, and stamps or a pending check
     * left from the old socket are dropped so they cannot force another reconnect.
     */
    public void onWebSocketOpen(org.java_websocket.handshake.ServerHandshake handshake) {
        lastReceiveTime = System.currentTimeMillis();
        handler.removeCallbacks(checkTask);
        synchronized (lock) {
            checkPosted = false;
            positionsByStamp.clear();
        }
    }

    /**
     * Drops queued tasks so that no stale work runs first, then queues task 2. That task books a
     * delayed alarm through scheduleReopen instead of reconnecting at once.
     */
    public void reopenConnection() {
        Logger.d(TAG, "MsgService:reopenConnection");
        taskQueue.clear();
        enqueueTask(2);
    }

    /**
     * Returns false without sending when there is no open socket or the send throws; callers use
     * the result to decide whether to track the message.
     */
    public boolean sendMsg(QDMsg msg) {
        try {
            if (webSocket != null && webSocket.isOpen()) {
                webSocket.send(msg.toString());
                Logger.d(TAG, "send msg  :" + msg.toString());
                return true;
            }
        } catch (Exception e) {
            Logger.d(TAG, "send error");
        }
        return false;
    }

    /**
     * Resets the backoff, then reopens if there is no socket or it has been silent for at least 21
     * minutes. Otherwise it pings. When the last matched position belongs to the class name
     * checked below, it also records a probe stamp at the current time, so checkTask reopens if no
     * message echoes that stamp within 30 s.
     */
    public void checkWatchDog() {
        reconnectDelay = 0;
        if (webSocket != null) {

            long currentTime = System.currentTimeMillis();
            long period = currentTime - lastReceiveTime;
            Logger.d(TAG, "ACTION_WATCHING_DOG:currentTime:" + currentTime + "  period:" + period);

            if (period >= 1260000L) {
                reopenConnection();
            } else {
                webSocket.sendPing();

                if (lastPosition != null && "DiscussAreaActivity".equals(lastPosition.mClassName)) {
                    long cur = System.currentTimeMillis();
                    Logger.d(TAG, "client  sendPing  check:" + cur);
                    synchronized (lock) {
                        positionsByStamp.put(cur, new MsgPosition(lastPosition.mClassName, "" + cur, lastPosition.mQDbookid));
                    }
                    pingTimes.add(cur);
                    postCheck();
                }
            }
        } else {
            reopenConnection();
        }
    }

    /**
     * Debug builds append every raw message to socket.txt under the root path; the config params
     * and server URL are written once, when the file is first created.
     */
    public void onReceive(String msg) {
        if (AppConfig.getInstance().isDebugMode()) {
            File file = new File(StoragePaths.getRootPath() + "/socket.txt");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    FileUtil.appendText(file, AppConfig.getInstance().getEncryptedParams() + "\n\n");
                    FileUtil.appendText(file, serverUrl + "\n\n");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (file.exists()) {
                FileUtil.appendText(file, msg + "\n\n");
            }
        }
        Logger.d(TAG, "controller on receive msg: " + msg);
        lastReceiveTime = System.currentTimeMillis();
        try {
            // Parsing starts at the first '{', so any prefix is skipped: x{"Type":7} parses as
            // {"Type":7}. With no brace, substring(-1) throws and the message is only logged.
            JSONObject msgJson = new JSONObject(msg.substring(msg.indexOf("{")));
            // Stamps are matched before the type check, so a reply without a Type can still
            // resolve a tracked position.
            handleStamp(msgJson);
            int type = msgJson.optInt("Type", -1);
            if (type != -1) {
                QDMsg qdMsg = new QDMsg(type, msgJson);
                Logger.d(TAG, "msg content: " + qdMsg.toString());
                if (messageListener != null) {
                    messageListener.onMessage(qdMsg);
                }
            } else {
                Logger.d(TAG, "onReceive error type msg");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Clears queued tasks so that a pending open cannot run after the close, then queues the close
     * task.
     */
    public void closeConnection() {
        Logger.d(TAG, "MsgService:closeConnection");
        taskQueue.clear();
        enqueueTask(0);
    }

    /**
     * Acts only when two non-null network snapshots differ; losing every network (null info) is
     * ignored here. On a change both alarms are cancelled. An available network reopens at once
     * with the backoff reset, and an unavailable one just drops the socket reference.
     */
    public void onNetworkChanged() {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) components.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
        if (activeInfo != null) {
            NetworkState newState = new NetworkState(activeInfo);
            if (!networkState.isSameAs(newState)) {
                networkState.update(newState);
                alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG");
                alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION");
                if (networkState.isAvailable()) {
                    Logger.d(TAG, "network change available");
                    reconnectDelay = 0;
                    realReopen();
                } else {
                    Logger.d(TAG, "network change not available");
                    webSocket = null;
                    reconnectDelay = 0;
                }
            }
        }
    }

    /**
     * Setting started to false stops scheduleReopen from booking further retry alarms; the close
     * itself runs later on the worker thread.
     */
    public void stop() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        closeConnection();
        started = false;
        alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG");
    }

    /**
     * Appends the task and starts a worker thread only when none is marked as running; the worker
     * drains the queue in order and then clears the flag.
     */
    private void enqueueTask(int taskType) {
        Logger.d(TAG, "doWork:" + taskType);
        taskQueue.add(taskType);
        if (!taskThreadRunning) {
            Logger.d(TAG, "doWork:begin thread:" + taskType);
            taskThreadRunning = true;

            new Thread(new Runnable() {
                @SuppressWarnings("ResultOfMethodCallIgnored")
                @Override
                public void run() {
                    try {
                        // The wake lock is acquired with a 10 s timeout, so the worker does not
                        // release it itself.
                        wakeLock.acquire(10 * 1000);
                    } catch (Exception e) {
                        Logger.exception(e);
                    }
                    while (taskQueue.size() > 0) {
                        int element = -1;
                        try {
                            element = taskQueue.get(0);
                            taskQueue.remove(0);
                            Logger.d(TAG, "socketControl.take():" + element);
                            if (element == 1) {
                                handleOpen();
                            } else if (element == 2) {
                                scheduleReopen();
                            } else if (element == 3) {
                                handleWatchLog();
                            } else if (element == 4) {
                                handleOther();
                            } else {
                                handleClose();
                            }
                            Logger.d("socketControl.take():" + element + "   end");
                        } catch (Exception e) {
                            // A failing task drops the socket and books a retry alarm, and the
                            // loop goes on with the rest of the queue.
                            Logger.exception(e);
                            webSocket = null;
                            scheduleReopen();
                        }

                    }
                    taskThreadRunning = false;
                }
            }).start();
        }
    }


    /**
     * Does nothing when the network is unavailable or the socket is already open. Otherwise it
     * connects to the host from GeneralApi, adding Cookie and QDInfo headers when they are
     * non-empty, announces the attempt by broadcast and blocks until connected. Success resets the
     * backoff, books the hourly watchdog and resends the last position; failure queues a delayed
     * retry. An empty host throws, and the worker turns that into scheduleReopen.
     */
    private void handleOpen() throws Exception {
        Logger.d(TAG, "socketControl.take():handleOpen");
        HashMap<String, String> headers = new HashMap<String, String>();
        String QDInfo = AppConfig.getInstance().getQDInfo();
        String cookie = CookieHelper.getInstance().getCookieString();

        if (networkState.isAvailable()) {
            if (webSocket != null && webSocket.isOpen()) {
                Logger.d(TAG, "socketControl.take():mWebSocket.isOpen()");
            } else {
                webSocket = null;

                serverUrl = GeneralApi.getPushHost();
                if (TextUtils.isEmpty(serverUrl)) {
                    throw new IllegalStateException("can't creat socket for null");
                }
                Logger.d(TAG, "socketControl.take(): uri:" + serverUrl);
                Logger.d(TAG, "connect result: url:" + serverUrl);

                if (serverUrl == null) {
                    reopenConnection();
                } else {
                    webSocket = new MsgWebSocket(URI.create(serverUrl), MsgSocketController.this);

                    if (cookie != null && cookie.length() > 0) {
                        headers.put("Cookie", cookie);
                    }

                    if (QDInfo != null && QDInfo.length() > 0) {
                        headers.put("QDInfo", QDInfo);
                    }
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        webSocket.addHeader(header.getKey(), header.getValue());
                    }

                    // header values are masked so credentials do not end up in the log
                    Logger.d(TAG, "connect result: cookie:\n" + (TextUtils.isEmpty(cookie) ? cookie : "***"));
                    Logger.d(TAG, "connect result: QDInfo:\n" + (TextUtils.isEmpty(QDInfo) ? QDInfo : "***"));

                    Intent intent = new Intent();
                    intent.setAction("MsgServiceComponents.CONNECT_ACTION");
                    components.sendBroadcast(intent);
                    Logger.d(TAG, "connect result: start.");
                    if (webSocket.connectBlocking()) {
                        Logger.d(TAG, "connect result: connect ok.");
                        reconnectDelay = 0;
                        scheduleHeartbeat();
                        if (pendingPosition != null) {
                            sendPosition(pendingPosition, pendingBookId, pendingChapterId);
                        }
                    } else {
                        Logger.d(TAG, "connect result: connect fail.");
                        reopenConnection();
                    }
                }
            }
        }
    }

    /**
     * Books a single reopen alarm with backoff. The first retry waits 10–20 s, and each further
     * one adds 30 minutes, up to 2 hours: 15,000 → 1,815,000 → 3,615,000 → 5,415,000 → 7,215,000,
     * capped to 7,200,000 ms. Without a network the backoff resets and nothing is booked; the
     * alarm is booked only while started is true.
     */
    public void scheduleReopen() {
        synchronized (reopenScheduled) {
            Logger.d(TAG, "reopenConnection:" + reopenScheduled);
            if (!reopenScheduled) {
                if (networkState == null) {
                    if (connectivityManager == null) {
                        connectivityManager = (ConnectivityManager) components.getSystemService(Context.CONNECTIVITY_SERVICE);
                    }
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    networkState = new NetworkState(info);
                }
                if (!networkState.isAvailable()) {
                    reconnectDelay = 0;
                    return;
                }
                if (reconnectDelay == 0) {
                    reconnectDelay = randomDelay();
                } else {
                    reconnectDelay += TimeUnit.MINUTES.toMillis(30);
                    if (reconnectDelay > TimeUnit.HOURS.toMillis(2)) {
                        reconnectDelay = TimeUnit.HOURS.toMillis(2);
                    }
                }
                if (reopenScheduled) {
                    reopenScheduled = false;
                }
                if (alarmScheduler == null) {
                    alarmScheduler = new AlarmScheduler(components);
                    alarmScheduler.setTargetClass(MsgServiceComponents.class);
                }
                // Cancelling the watchdog here means no heartbeat runs while the connection waits
                // for its retry.
                alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION");
                alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG");
                if (started && networkState.isAvailable() && !reopenScheduled) {
                    reopenScheduled = true;
                    alarmScheduler.startAlarm("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION", System.currentTimeMillis() + reconnectDelay, 0);
                }
            }
        }
    }

    private void handleWatchLog() {
        Logger.d(TAG, "handleWatchLog");
        checkWatchDog();
    }

    /**
     * Runs for any broadcast action other than the two alarms; it reopens only when there is no
     * socket or it has been silent for at least 21 minutes.
     */
    private void handleOther() {
        if (webSocket != null) {
            long currentTime = System.currentTimeMillis();
            long period = currentTime - lastReceiveTime;
            Logger.d(TAG, "Other:currentTime:" + currentTime + "  period:" + period);
            if (period >= 1260000L) {
                reopenConnection();
            }
        } else {
            reopenConnection();
        }

    }


    /**
     * Closes only a socket that is currently open; a missing, closed or not-yet-open socket is
     * just logged. Closing also cancels the watchdog and sets enabled to false.
     */
    private void handleClose() throws Exception {
        Logger.d(TAG, "socketControl.take():handleClose");
        if (webSocket == null) {
            Logger.d(TAG, "socketControl.take():mWebSocket == null");
        } else if (webSocket.isClosed()) {
            Logger.d(TAG, "socketControl.take():mWebSocket.isClosed()");
        } else if (!webSocket.isOpen()) {
            Logger.d(TAG, "socketControl.take():!mWebSocket.isOpen()");
        } else {
            alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG");
            enabled = false;
            webSocket.close();
            webSocket = null;
        }
    }

    /**
     * Called after a successful connect: it clears the reopen flag, cancels any pending retry, and
     * books a watchdog alarm that first fires one hour from now and then repeats hourly.
     */
    private void scheduleHeartbeat() {
        if (reopenScheduled) {
            reopenScheduled = false;
        }
        alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION");
        alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG");

        alarmScheduler.startAlarm("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG",
                System.currentTimeMillis() + TimeUnit.HOURS.toMillis(1),
                TimeUnit.HOURS.toMillis(1)
        );
    }

    /**
     * Posts checkTask 30,000 ms ahead unless one is already pending, so several sends within one
     * window share a single check.
     */
    private void postCheck() {
        synchronized (lock) {
            Logger.d(TAG, "postCheck");
            if (checkPosted) {
                Logger.d(TAG, "postCheck：return");
            } else {
                checkPosted = true;
                handler.removeCallbacks(checkTask);
                handler.postDelayed(checkTask, 30000);
            }
        }
    }

    /**
     * When the JSON carries a Stamp equal to a tracked send time, that entry is removed, stored as
     * lastPosition and passed to the position listener. A non-numeric Stamp throws in parseLong
     * and is only logged.
     */
    private void handleStamp(JSONObject msgJson) {
        try {
            if (!msgJson.isNull("Stamp")) {
                long stamp = Long.parseLong(msgJson.optString("Stamp"));
                MsgPosition msgPosition;
                synchronized (lock) {
                    msgPosition = positionsByStamp.get(stamp);
                    if (msgPosition != null) {
                        positionsByStamp.remove(stamp);
                    }
                }
                if (msgPosition != null) {
                    lastPosition = msgPosition;
                    Logger.d(TAG, "remove stamp:" + stamp + "   " + lastPosition.mClassName);
                    if (positionListener != null) {
                        positionListener.onPosition(lastPosition);
                    }
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Returns 10,000 ms plus up to 10,000 ms more, so the value lies in [10,000, 20,000); for
     * example, nextDouble 0.25 gives 12,500.
     */
    private long randomDelay() {
        if (random == null) {
            random = new Random();
        }
        return 10 * 1000 + (long) (random.nextDouble() * 10 * 1000);
    }

    /**
     * Routes broadcasts: the watchdog alarm queues task 3, the reopen alarm clears the booked flag
     * and reopens at once, and any other action queues task 4.
     */
    public void onBroadcast(String action, Intent intent) {
        if ("com.jaltelio.QDReader.message.ACTION_WATCHING_DOG".equals(action)) {
            enqueueTask(3);
        } else if ("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION".equals(action)) {
            reopenScheduled = false;
            realReopen();
        } else {
            enqueueTask(4);
        }
    }

    /**
     * Reconnects at once: drops queued tasks and the retry alarm, then queues close followed by
     * open. closeConnection clears the queue again, so the two tasks end up alone and in that
     * order.
     */
    public void realReopen() {
        Logger.d(TAG, "realReopen");
        taskQueue.clear();
        alarmScheduler.cancelAlarm("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION");
        closeConnection();
        openConnection();
    }

    /**
     * Remembers the position before sending, so a later connect can resend it. Only a message that
     * was actually sent has its long stamp tracked and a 30 s check posted, which reopens the
     * connection if no reply carries that stamp.
     */
    public void sendPosition(String position, long QDBookId, long chapterId) {
        Logger.d(TAG, "send position");
        QDMsg msg = MsgFactory.buildPositionMsg(position, QDBookId, chapterId);

        if (msg != null) {
            pendingPosition = position;
            pendingBookId = QDBookId;
            pendingChapterId = chapterId;
            long stamp = msg.msgBody.optLong("Stamp");
            boolean result = sendMsg(msg);
            if (result) {
                synchronized (lock) {
                    positionsByStamp.put(stamp, new MsgPosition(position, "" + stamp, QDBookId));
                }
                Logger.d("add stamp:" + stamp);
                postCheck();
            }
        }
    }

    /**
     * On success the reply is kept in pendingRequests under its Stamp string until MsgDispatcher
     * sees the result. On failure the handler passed in, which hides the field of the same name,
     * at once gets a message with the given what and the Message as obj. A null from MsgFactory
     * leads to neither.
     */
    public void sendReplay(Handler handler, int what, Message message) {
        Logger.d(TAG, "sendReplay");
        QDMsg msg = MsgFactory.buildReplayMsg(message);

        if (msg != null) {
            boolean result = sendMsg(msg);
            if (result) {
                pendingRequests.add(new MsgRequest(4, message, "" + msg.msgBody.optString("Stamp"), handler, what));
            } else {
                android.os.Message m = android.os.Message.obtain();
                m.what = what;
                m.obj = message;
                handler.sendMessage(m);
            }
        }
    }

}

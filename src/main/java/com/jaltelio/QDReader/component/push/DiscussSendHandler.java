/*
 * Sends a book's discussion messages to the chat endpoint on a worker pool and reports each
 * outcome as a broadcast with "success" and "msg" extras. A task sends only when the message
 * service reports the book's discussion area as joined. Otherwise it parks itself in pendingTasks,
 * asks the connection to reopen and sets isResponding, so later tasks park too. redoByBookId
 * clears isResponding and resubmits the parked tasks for that book. A 10-second timer broadcasts
 * failure for any task still parked.
 */
package com.jaltelio.QDReader.component.push;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.msg.MsgServiceComponents;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

public class DiscussSendHandler {
    private Handler handler = new Handler();
    private boolean isResponding = false;
    private MsgServiceComponents msgService;
    /**
     * Vector methods are synchronized, which matters because tasks are added from pool threads and
     * removed by the timer on the handler's thread and by redoByBookId.
     */
    private Vector<SendTask> pendingTasks = new Vector();

    private class SendTask implements Runnable {
        private MessageDiscuss discuss;
        /**
         * When true, run posts nothing and builds an unsuccessful response, so the task ends in
         * the same failure broadcast as a failed request.
         */
        public boolean skipSend = false;

        public SendTask(MessageDiscuss discuss) {
            this.discuss = discuss;
        }

        public boolean matchesBook(long bookId) {
            return bookId == this.discuss.BookId;
        }

        public void run() {
            // While a reopen is in progress, the task waits in the queue with its own timeout
            // instead of sending.
            if (DiscussSendHandler.this.isResponding) {
                Logger.d("QDMSG", "MDSHandler:Task  send begin mIsReponing" + this);
                DiscussSendHandler.this.pendingTasks.add(this);
                scheduleTimeout();
                return;
            }
            QDHttpResp resp;
            if (DiscussSendHandler.this.msgService.isInDiscussArea(this.discuss.BookId)) {
                Logger.d("QDMSG", "MDSHandler:Task go on " + this);
                if (this.skipSend) {
                    resp = new QDHttpResp(false);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("BookId", String.valueOf(this.discuss.BookId));
                    // The text fields are URL-encoded before being placed in the form values, and
                    // the book id is sent as plain digits.
                    values.put("Message", URLEncoder.encode(this.discuss.Message));
                    values.put("bookName", URLEncoder.encode(this.discuss.BookName));
                    values.put("type", "0");
                    values.put("FansLevel", URLEncoder.encode(this.discuss.FansLevel));
                    resp = new QDHttpClient.Builder().build().executePost(Urls.getHongBaoChatSendMessageUrl(), values);
                }
                // On success, the broadcast also carries the response data under "httpresp". Any
                // other result broadcasts success=false.
                if (resp.isSuccess()) {
                    Intent intent = new Intent("com.jaltelio.QDReader.components.push.MDSHandler.ACTION_SEND_COMOLATE");
                    intent.putExtra("success", true);
                    intent.putExtra("msg", this.discuss);
                    intent.putExtra("httpresp", resp.getData());
                    DiscussSendHandler.this.msgService.sendBroadcast(intent);
                    return;
                }
                sendFailure();
                return;
            }
            Logger.d("QDMSG", "MDSHandler:Task not in dis " + this);
            // The task is queued before the reopen request so that a redoByBookId triggered by the
            // reopen can already find it.
            DiscussSendHandler.this.pendingTasks.add(this);
            DiscussSendHandler.this.msgService.connection.realReopen();
            scheduleTimeout();
            DiscussSendHandler.this.isResponding = true;
        }

        private void sendFailure() {
            Intent intent = new Intent("com.jaltelio.QDReader.components.push.MDSHandler.ACTION_SEND_COMOLATE");
            intent.putExtra("success", false);
            intent.putExtra("msg", this.discuss);
            DiscussSendHandler.this.msgService.sendBroadcast(intent);
        }

        // Reports failure if the task is still waiting after 10 seconds.
        private void scheduleTimeout() {
            // The no-argument Handler is bound to the Looper of the thread that constructed this
            // object, so the check runs there rather than on the pool.
            DiscussSendHandler.this.handler.postDelayed(new Runnable() {
                public void run() {
                    // The contains check makes the timer do nothing when redoByBookId has already
                    // taken the task. Removing the task first stops a later redo from resending
                    // something already reported as failed.
                    if (DiscussSendHandler.this.pendingTasks.contains(SendTask.this)) {
                        Logger.d("QDMSG", "MDSHandler:postCheckTimeOut " + SendTask.this);
                        DiscussSendHandler.this.pendingTasks.remove(SendTask.this);
                        SendTask.this.sendFailure();
                    }
                }
            }, 10000);
        }
    }

    public DiscussSendHandler(MsgServiceComponents msgService) {
        this.msgService = msgService;
    }

    public void enqueue(MessageDiscuss discuss) {
        // Each message becomes its own task on pool 0, so sends may run concurrently.
        ThreadPool.getInstance(0).submit(new SendTask(discuss));
    }

    public void redoByBookId(long QDId) {
        Logger.d("QDMSG", "MDSHandler:redo" + QDId);
        this.isResponding = false;
        // The tasks are copied first, so removing entries from pendingTasks does not disturb the
        // loop.
        ArrayList<SendTask> candidates = new ArrayList();
        candidates.addAll(this.pendingTasks);
        for (SendTask task : candidates) {
            // Tasks for other books stay parked, and their timeouts still apply.
            if (task.matchesBook(QDId)) {
                this.pendingTasks.remove(task);
                ThreadPool.getInstance(0).submit(task);
            }
        }
    }
}

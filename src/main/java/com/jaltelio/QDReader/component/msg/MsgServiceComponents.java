/*
 * Base Android service for messaging, left to subclasses for onMessageReceived and
 * createPendingIntent. It owns a MsgSocketController whose incoming messages pass through a
 * listener to a MsgDispatcher, and whose position reports reach the DiscussSendHandler through
 * setCurrentBook. Start commands and three broadcasts (connectivity change, login complete, send
 * position) are routed to the controller, while push payloads in start intents go to
 * PushMessageManager. Bound clients get the service itself through MsgServiceBinder and use its
 * store and push-manager methods for messages and senders.
 */
package com.jaltelio.QDReader.component.msg;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.cache.MessageSenderStore;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.entity.msg.sokect.MsgPosition;
import com.jaltelio.QDReader.component.entity.msg.sokect.QDMsg;
import com.jaltelio.QDReader.component.push.DiscussSendHandler;
import com.jaltelio.QDReader.component.push.PushMessageManager;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class MsgServiceComponents extends Service
{
	private MsgListeners.MessageListener messageListener;

	private MsgListeners.PositionListener positionListener;

	private PushMessageManager pushManager;

	/**
	 * Set to null in onDestroy, which the null checks in the receiver, dispatchMessage and
	 * isInDiscussArea rely on.
	 */
	public MsgSocketController connection;

	private MsgDispatcher dispatcher;

	private DiscussSendHandler pushHelper;

	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			Logger.d("QDMSG", "onReceive:" + intent.getAction());
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				connection.onNetworkChanged();
			} else if ("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE".equals(intent.getAction())) {
				connection.onBroadcast("com.jaltelio.QDReader.message.ACTION_REOPEN_CONNECTION", intent);
			}else if ("com.jaltelio.QDReader.service.ACTION_SEND_POSITION".equals(intent.getAction())) {
				String positionAction = intent.getStringExtra("position");
				// A missing bookid or chapterid extra becomes -1.
				long bookid = intent.getLongExtra("bookid", -1);
				long chapterid = intent.getLongExtra("chapterid", -1);
				if (connection != null) {
					connection.sendPosition(positionAction,bookid,chapterid);
				}
			}
		}
	};

	public void onCreate()
	{
		super.onCreate();
        pushHelper=new DiscussSendHandler(MsgServiceComponents.this);

		messageListener = new MsgListeners.MessageListener()
		{
			public void onMessage(QDMsg message) {
				// The controller is started before the dispatcher is created, so a message
				// arriving in between is dropped by this check.
				if (dispatcher != null) {
					Logger.d("QDMSG", "service receive msg");
					dispatcher.dispatch(message);
				}
			}
		};
		positionListener = new MsgListeners.PositionListener() {
			public void onPosition(MsgPosition position) {
				MsgServiceComponents.this.setCurrentBook(position.mQDbookid);
			}
		};
		connection = new MsgSocketController(this,messageListener, positionListener);
        connection.start2();
		AppContext.setApplication(this.getApplication());
		Logger.d("QDMSG","msg service onCreate");
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
			// Before API 18 the service is kept in the foreground with an empty notification under
			// id 63538.
			startForeground(63538, new Notification());
		}
		this.pushManager = PushMessageManager.getInstance(this);
		// Built only after pushManager and connection exist, since it takes both.
		this.dispatcher = new MsgDispatcher(this.pushManager, this.connection);
		// The messages that came while the service was not running are pulled once it starts.
		ThreadPool.getInstance(0).submit(new Runnable() {
			public void run() {
				pushManager.pullMessages();
			}
		});

		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.jaltelio.QDReader.ACTION_LOGIN_COMPLETE");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
			filter.addAction("com.jaltelio.QDReader.service.ACTION_SEND_POSITION");
			// A failed registration is only logged, and the unregister in onDestroy is guarded for
			// the same case.
			registerReceiver(this.receiver, filter);
		} catch (Exception ex) {
			Logger.exception(ex);
		}
	}

	public void onDestroy()
	{
		try
		{
			unregisterReceiver(this.receiver);
		}
		catch (Exception ex)
		{
			ThrowableExtension.printStackTrace(ex);
		}
		if (this.connection != null) {
			// The controller is stopped before the service goes down.
			this.connection.stop();
			this.connection = null;
		}
		super.onDestroy();
		Logger.d("QDMSG","msg service onDestroy");
	}

	public int onStartCommand(Intent intent,int flags, int startId){
		this.onStart(intent,startId);
		// START_REDELIVER_INTENT makes the system restart a killed service and deliver its last
		// intent again.
		return START_REDELIVER_INTENT;
	}

	public void onStart(Intent intent, int startId)
	{
		// A null intent is ignored. The two push actions carry a JSON string in the "action"
		// extra, and any other action is handed to the controller.
		if (intent != null) {
			String action = intent.getAction();
			Logger.d("QDMSG","onStart:"+action);
			if ("com.jaltelio.QDReader.message.ACTION_XG_ACTION".equals(action)) {
				handleXgAction(intent.getStringExtra("action"));
			} else if ("com.jaltelio.QDReader.message.ACTION_FIREBASE_ACTION".equals(action)) {
				handleFirebaseAction(intent.getStringExtra("action"));
			}else {
				connection.onBroadcast(action, intent);
			}
		}
	}

	private void handleXgAction(String action)
	{
		try
		{
			// An unparsable payload is printed and dropped.
			JSONObject data = new JSONObject(action);
			PushMessageManager.getInstance(this).handlePushResponse(data);
		}
		catch (Exception ex)
		{
			ThrowableExtension.printStackTrace(ex);
		}
	}

    private void handleFirebaseAction(String action)
    {
        try
        {
            JSONObject data = new JSONObject(action);
            PushMessageManager.getInstance(this).handleSyncResponse(data);
        }
        catch (Exception ex)
        {
            ThrowableExtension.printStackTrace(ex);
        }
    }

	/**
	 * Gives clients bound in the same process direct access to the running service; onBind makes a
	 * new one for each bind.
	 */
	public class MsgServiceBinder extends Binder {
		public MsgServiceBinder(){
		}
		public MsgServiceComponents getService() {
			return MsgServiceComponents.this;
		}
	}

    public IBinder onBind(Intent intent) {
        return new MsgServiceBinder();
    }

    /**
     * 设置当前行进的书籍
     */
    public void setCurrentBook(long bookId)
    {
        if(pushHelper != null)
            pushHelper.redoByBookId(bookId);
    }

	public long saveMessage(Message message) {
		return MessageStore.insertMessage(message);
	}

	public void removeMessage(Message message) {
		MessageStore.revertTempMessage(message);
	}

	public ArrayList<Message> loadMessages(long userId, long senderId, long startTime, int count) {
		return MessageStore.getSenderMessages(senderId, userId, startTime, count);
	}

	public ArrayList<Message> loadMessagesByType(int type, long userId, long startTime, int count, boolean forward) {
		return MessageStore.getMessagesByType(type, userId, startTime, count, forward);
	}

	/**
	 * Unlike the other loaders, this goes through the push manager rather than a store.
	 */
	public ArrayList<Message> loadMessagesInRange(long userId, long startTime, long endTime) {
		return this.pushManager.loadMessages(Long.valueOf(userId), startTime, endTime);
	}

	public ArrayList<MsgSender> loadSenders(long userId) {
		return MessageSenderStore.getSendersByUser(userId);
	}

	public void saveSender(MsgSender sender) {
		MessageSenderStore.updateSender(sender);
	}

	public MsgSender loadSender(long userId, long senderId) {
		return MessageSenderStore.findSender(userId, senderId);
	}

	public void updateSenderStatus(long userId, long senderId) {
		MessageSenderStore.deleteSenderAndMessages(userId, senderId);
	}

	public void deleteSenders(long userId) {
		MessageSenderStore.deleteAllForUser(userId);
	}

	public void markMessageRead(long userId, long messageId) {
		this.pushManager.markMessageRead(userId, messageId);
	}

	public void setMessageStatus(long messageId, int status) {
		this.pushManager.updateMessageStatus(messageId, status);
	}

    public void sendDiscussReply(MessageDiscuss discuss)
    {
        Logger.d("QDMSG","service sendDiscussReplay:"+discuss.Message);
        pushHelper.enqueue(discuss);
    }

	/**
	 * 发送消息通知服务
	 */
	public void dispatchMessage(Handler handler, int what, Message message)
	{
		// With no controller, the message is posted straight back to the handler under the given
		// what, so the caller still gets its reply.
		if (connection != null) connection.sendReplay(handler, what, message);
		else
		{
			android.os.Message osMessage = android.os.Message.obtain();
			osMessage.what = what;
			osMessage.obj = message;
			handler.sendMessage(osMessage);
		}
	}

	public boolean isInDiscussArea(long bookId)
	{
		boolean inArea = false;

		// True only when the last position reported by the controller is for this bookId and its
		// class name is DiscussAreaActivity; false also when no position has been reported.
		if ((this.connection == null) || (this.connection.lastPosition == null) || (this.connection.lastPosition.mQDbookid != bookId) || (!"DiscussAreaActivity".equals(this.connection.lastPosition.mClassName))) {
			return inArea;
		}
		Logger.d("QDMSG", "isInDiscussArea:true");
		inArea = true;
		return inArea;
	}

	public abstract void onMessageReceived(Message message);

	protected abstract PendingIntent createPendingIntent(String action);

}

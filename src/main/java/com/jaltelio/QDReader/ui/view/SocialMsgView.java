/*
 * Shows the user's social messages, type 99, in a refreshable list with load-more paging. A load
 * reads a page from MsgService on a pool thread, fills in each message's senders, and posts the
 * result to the UiHandler. handleMessage then merges the page into messages on the UI thread and
 * redraws the list. A pull-to-refresh first marks every shown message read in an AsyncTask, then
 * reloads from the newest message. MsgService arrives through MsgListActivity's data listener;
 * until it does, loads end with code -1.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.v4.util.LongSparseArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.jaltelio.QDReader.bll.listener.OnConfirmListener;
import com.jaltelio.QDReader.component.api.GeneralApi;
import com.jaltelio.QDReader.component.api.ResultCodes;
import com.jaltelio.QDReader.component.cache.AggregateMessageStore;
import com.jaltelio.QDReader.component.cache.MessageSenderStore;
import com.jaltelio.QDReader.component.cache.MessageStore;
import com.jaltelio.QDReader.component.entity.msg.Message;
import com.jaltelio.QDReader.component.entity.msg.MsgSender;
import com.jaltelio.QDReader.component.msg.MessageTypeManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.service.MsgService;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.MessageListAdapter2;
import com.jaltelio.QDReader.ui.activity.MsgListActivity;

import java.util.ArrayList;

public class SocialMsgView extends QDRefreshLayout implements Handler.Callback,
		SwipeRefreshLayout.OnRefreshListener, MsgListActivity.DataListener
{
	private Context context;
	private ArrayList<Message> messages = new ArrayList<Message>();
	private MessageListAdapter2 adapter;
	private boolean hasMore = false;
	/**
	 * Guards against overlapping loads: loadMessages sets it, and handleMessage clears it when a
	 * result or a -1 arrives.
	 */
	private boolean loading = false;
	private UiHandler handler;
	private MsgService msgService;
	private OnConfirmListener bindListener;
	/**
	 * Set by markPendingLoad. When it is set, a load that fails because no service is connected
	 * still redraws the list, for example to show the empty state.
	 */
	private boolean pendingLoad = false;

	public SocialMsgView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		handler = new UiHandler(this);
		init();
	}

	public SocialMsgView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		handler = new UiHandler(this);
		init();
	}

	public SocialMsgView(Context context)
	{
		super(context);
		this.context = context;
		handler = new UiHandler(this);
		init();
	}

	private void init()
	{
		if (context instanceof MsgListActivity)
		{
			((MsgListActivity) context).addDataListener(this);
		}
		setOnRefreshListener(this);
		showEmptyView();
		setIsEmpty(false);
		setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// The oldest shown message's Time is the paging cursor. With 20 messages this
				// passes position 19; with none it passes -1, which loads from the start.
				loadMessages(messages.size() - 1, false);
			}
		});
		showLoadingView();
	}

	/**
	 * Resets loading so a stuck earlier load cannot block the reload, then posts code 1. That
	 * marks the shown messages read, and the reload happens after that finishes.
	 */
	@Override
	public void onRefresh()
	{
		setIsEmpty(false);
		loading = false;
		hasMore = false;
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onDataConnected(MsgService service)
	{
		this.msgService = service;
	}

	@Override
	public void onDataDisconnected()
	{
		this.msgService = null;
	}

	/**
	 * Unregisters from the activity and drops every queued handler message, so no result reaches
	 * this view afterwards. It then records the current time as the message read time.
	 */
	public void release()
	{
		if (context instanceof MsgListActivity)
		{
			((MsgListActivity) context).removeDataListener(this);
		}
		if (adapter != null)
		{
			adapter.release();
		}
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		QDConfig.getInstance().SetSetting("SettingMessageReadTime", String.valueOf(System.currentTimeMillis()));
	}

	private void showEmptyView()
	{
		setEmptyViewInfo(getResources().getString(R.string.message_center_sociality_msg_empty), R.drawable.v7_ic_empty_msg_or_notice, false);
		this.setEmptyLayoutPadingTop(0);
	}

	/**
	 * The adapter is created once and afterwards only receives the list again. bindListener is
	 * notified after every redraw.
	 */
	private void refreshUi()
	{
		setRefreshing(false);
		if (messages.size() == 0)
		{
			setIsEmpty(true);
		} else
		{
			setIsEmpty(false);
		}

		if (hasMore)
		{
			setLoadMoreComplete(true);
		} else
		{
			setLoadMoreComplete(false);
		}
		if (adapter != null)
		{
			adapter.setMessages(messages);
		} else
		{
			adapter = new MessageListAdapter2(context, messages);
			this.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		if (bindListener != null)
		{
			bindListener.onConfirm();
		}
	}

	/**
	 * A call made while another load is running is dropped without any callback. With position >=
	 * 0, the Time of the message at that position becomes the lower bound of the request.
	 */
	public void loadMessages(final int position, final boolean isRefresh)
	{
		if (!loading)
		{
			loading = true;
			hasMore = false;
			long latestTime = 0;
			if (position >= 0)
			{
				Message latest = messages.get(position);
				latestTime = latest.Time;
			}
			requestMessages(isRefresh, latestTime);
		}
	}

	private void requestMessages(final boolean isRefresh, final long latestTime)
	{
		Logger.d("MsgList Social", "start thread to load message list");
		ThreadPool.getInstance(0).submit(new Runnable()
		{
			@Override
			public void run()
			{
				int unreadCount = 0;
				ArrayList<Message> messages = null;
				// With no service bound nothing is requested, and code -1 lets handleMessage clear
				// the loading flag.
				if (msgService == null)
				{
					handler.sendEmptyMessage(-1);
				} else
				{
					try
					{
						// The negated isRefresh is passed through, so a refresh and a load-more
						// ask the service for different pages from the same cursor.
						messages = msgService.loadMessagesByType(99, QDUserManager.getInstance().getUserId(), latestTime, 20, !isRefresh);
						if (messages.size() > 0)
						{
							fillSenders(messages);
						}
						unreadCount = MessageStore.countByType(QDUserManager.getInstance().getUserId(), 99);
					} catch (Exception e)
					{
						Logger.exception(e);
					}
					// The result is posted even after an exception. obj is then null if loading
					// itself failed, and handleMessage treats that as zero new messages.
					android.os.Message msg = new android.os.Message();
					msg.what = 0;
					msg.arg1 = isRefresh ? 1 : 0;
					msg.arg2 = unreadCount;
					msg.obj = messages;
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Sets ReferSenders on every message. A message whose type has notice mode 2 lists several
	 * senders; any other message maps its MessageId to the single sender found for FromUserId.
	 */
	private void fillSenders(ArrayList<Message> messages)
	{
		for (int i = 0; i < messages.size(); i++)
		{
			Message msg = messages.get(i);
			LongSparseArray<MsgSender> senders = null;
			// Aggregated messages carry the ids of several senders
			boolean isPoly = MessageTypeManager.getInstance().getNoticeMode(msg.TypeId) == 2 ? true
					: false;
			if (isPoly)
			{
				// For example, "12,,34" splits into "12", "" and "34"; buildSenders skips the
				// empty entry.
				senders = buildSenders(msg.PloyMericIds.split(","));
				msg.ReferSenders = senders;
			} else
			{
				MsgSender sender = MessageSenderStore.findSender(msg.FromUserId, QDUserManager.getInstance().getUserId());
				senders = new LongSparseArray<MsgSender>();
				senders.put(msg.MessageId, sender);
			}
			msg.ReferSenders = senders;
		}
	}

	/**
	 * Keys each sender by the Time of the aggregated message it was found through, and skips
	 * entries whose Time is not positive. An exception outside the per-id lookup discards
	 * everything and returns null.
	 */
	private LongSparseArray<MsgSender> buildSenders(String[] ids)
	{
		LongSparseArray<MsgSender> senders = null;
		try
		{
			senders = new LongSparseArray<MsgSender>();
			for (int i = 0; i < ids.length; i++)
			{
				if (ids[i] == null || TextUtils.isEmpty(ids[i]))
				{
					continue;
				}
				Message aggre = null;
				try
				{
					aggre = AggregateMessageStore.findMessage(Long.parseLong(ids[i]),
							QDUserManager.getInstance().getUserId());
				} catch (Exception e)
				{
					Logger.exception(e);
				}
				if (aggre != null)
				{
					long meicId = aggre.FromUserId;
					long merisMessageId = aggre.Time;
					MsgSender user = null;
					// A sender is looked up only for a positive FromUserId; otherwise null is
					// stored under that key.
					if (meicId > 0)
					{
						user = MessageSenderStore.findSender(meicId, QDUserManager.getInstance().getUserId());
					}
					if (merisMessageId > 0)
					{
						senders.put(merisMessageId, user);
					}
				}
			}
		} catch (Exception e)
		{
			Logger.exception(e);
			senders = null;
		}
		return senders;
	}

	/**
	 * Runs on the handler's thread for the codes posted in this class: 0 for a loaded page, -1
	 * when no service is bound, and 1 for mark-as-read.
	 */
	@Override
	public boolean handleMessage(android.os.Message msg)
	{
		switch (msg.what)
		{
		case 0:
			ArrayList<Message> newMessages = (ArrayList<Message>) msg.obj;
			// hasMore comes from ResultCodes.isOk applied to the page size, with a null page
			// counted as 0.
			hasMore = ResultCodes.isOk(newMessages == null ? 0 : newMessages.size());
			loading = false;
			// arg1 is 1 only for refresh loads, which replace the list instead of extending it.
			if (msg.arg1 == 1)
			{
				messages.clear();
			}
			appendMessages(newMessages);
			refreshUi();
			break;
		case -1:
			Logger.d("MsgList Social", "service is null");
			hasMore = true;
			loading = false;
			if (pendingLoad)
			{
				refreshUi();
			}
			break;
		case 1:
			markMessagesRead();
			break;

		}
		return false;
	}

	/**
	 * Messages already in the list, as judged by List.contains, are not added twice. The
	 * MessageIds of new messages with State 2 and Report 1 are gathered into a comma-separated
	 * list and submitted.
	 */
	private void appendMessages(ArrayList<Message> newMessages)
	{
		if (newMessages != null)
		{
			StringBuilder authors = new StringBuilder();
			for (int i = 0; i < newMessages.size(); i++)
			{
				Message msg = newMessages.get(i);
				if (!messages.contains(msg))
				{
					messages.add(msg);
					if (msg != null && msg.State == 2 && msg.Report == 1)
					{
						authors.append(msg.MessageId).append(",");
					}
				}
			}
			String authorStr = authors.toString();
			// For example, ids 5 and 7 build "5,7,", which is trimmed to "5,7" before submitAuthor
			// is called.
			if (authorStr.length() > 0 && authorStr.endsWith(","))
			{
				authorStr = authorStr.substring(0, authorStr.length() - 1);
				if (authorStr.length() > 0)
				{
					GeneralApi.submitAuthor(context, authorStr);
				}
			}
		}
	}

	public void setOnBindListener(OnConfirmListener listener)
	{
		this.bindListener = listener;
	}

	public void markPendingLoad()
	{
		pendingLoad = true;
	}

	public void markMessagesRead()
	{
		try
		{
			// The task works on a snapshot copy, so the background loop does not iterate the list
			// that handleMessage changes on the UI thread.
			ArrayList<Message> unread = new ArrayList<Message>();
			unread.clear();
			unread.addAll(messages);
			new MarkReadTask().execute(unread);
		} catch (Exception e)
		{
			Logger.exception(e);
		}
	}

	/**
	 * Marks messages read off the UI thread, then continues on the UI thread in onPostExecute.
	 */
	private class MarkReadTask extends AsyncTask<ArrayList<Message>, Integer, Integer>
	{
		@Override
		protected Integer doInBackground(ArrayList<Message>... msgs)
		{
			return markAllRead(msgs);
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			finishRead(result);
		}

		protected Integer markAllRead(ArrayList<Message>... msgs)
		{
			ArrayList<Message> messages = msgs[0];
			if (messages != null && messages.size() > 0)
			{
				for (Message msg : messages)
				{
					// State 3 is written to each message object and to MessageStore by MessageId,
					// so both the shown list and storage change.
					msg.State = 3;
					MessageStore.updateByMsgId(msg, msg.MessageId);
				}
			}
			return 0;
		}

		protected void finishRead(Integer result)
		{
			super.onPostExecute(result);
			if (context != null && context instanceof MsgListActivity)
			{
				((MsgListActivity) context).onNoticeClick();
			}
			// Reloads from the newest message as a refresh, which clears the list before the new
			// page is appended.
			loadMessages(-1, true);
		}
	}
}

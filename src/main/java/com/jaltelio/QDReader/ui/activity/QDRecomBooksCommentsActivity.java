/*
 * Shows the paged comments of one book list, with a whole-list or author-only filter, posting and
 * replying through a separate compose activity, and a flower tipping panel. onCreate reads the
 * intent extras, then showLoadingMore wires the refresh layout, adapter and input and starts the
 * first load. loadComments fetches page pageIndex (size 20) for filterMode, parseComments fills
 * commentItems, and showHeader hands them to the adapter or shows the empty view. commentCount and
 * ownerCommentCount feed the subtitle through updateTitle, and replyCommentId is set by startReply
 * and consumed by sendComment. Compose results return through onActivityResult with request code
 * 4097, and charge results through a receiver registered in onStart.
 */
package com.jaltelio.QDReader.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.BookActionApi;
import com.jaltelio.QDReader.component.api.CommentApi;
import com.jaltelio.QDReader.component.entity.QDRecomBookCommentsItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDOverScrollRefreshLayout;
import com.jaltelio.QDReader.framework.widget.materialrefreshlayout.QDRefreshLayout;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.readerengine.display.TouchZone;
import com.jaltelio.QDReader.receiver.ChargeReceiver;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.actionsheet.ChoicePopup;
import com.jaltelio.QDReader.ui.adapter.CommentListAdapter;
import com.jaltelio.QDReader.ui.dialog.BookListTipDialog;
import com.jaltelio.QDReader.ui.dialog.RewardResultDialog;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书单评论列表
 */
public class QDRecomBooksCommentsActivity extends BaseActivity implements CommentListAdapter.CommentItemListener
{
	/**
	 * Read from the "BookListId" extra, defaulting to 0, and passed to every API call and tracking
	 * event.
	 */
	private long bookListId;
	private CommentListAdapter commentAdapter;
	/**
	 * Null until the first non-append parse allocates it; later fresh loads clear and reuse it,
	 * and appends add to it.
	 */
	private List<QDRecomBookCommentsItem> commentItems;																			// 书单评论条目
	private TextView commentInput;
	private QDRefreshLayout commentList;
	/**
	 * Total count, separate from the author-only count below; both are decremented on delete, and
	 * updateTitle and finish clamp negatives to 0.
	 */
	private int commentCount = 0;
	private int ownerCommentCount = 0;
	/**
	 * One-based page number; fresh loads and pull-to-refresh reset it to 1, and load-more advances
	 * it.
	 */
	private int pageIndex = 1;
	/**
	 * Recomputed on every parse by comparing the response's "id" with the current user id;
	 * controls reply display and is passed to the compose activity.
	 */
	private boolean isOwner = false;
	/**
	 * Set once any response has been parsed; a cancelled request-100 result finishes the activity
	 * only while this is still false.
	 */
	private boolean hasLoaded = false;
	/**
	 * 0 shows all comments and 1 shows the author's only; it is sent to the fetch and selects
	 * which counter the subtitle shows.
	 */
	private int filterMode = 0;
	/**
	 * A value above 0 makes the next sendComment post as a reply and prefix the target's nickname.
	 */
	private long replyCommentId = -1;																								// 评论对象ID
	private String replyNickName = "";																								// 评论对象昵称
	/**
	 * Ensures the full loading view appears only for the first fresh load, not for later
	 * refreshes.
	 */
	private boolean firstLoad = true;
	private BroadcastReceiver chargeReceiver;
	private BookListTipDialog flowerPanel;
	private ChoicePopup filterPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		UedasUidLoader.track("qd_P_Blist Comment", false, new IdNamePair(20161023, String.valueOf(bookListId)));
		
		setToolbarEnabled(true);
		setContentView(R.layout.recom_book_list_comments);
		
		commentCount = getIntent().getIntExtra("CommentCount", 0);
		ownerCommentCount = getIntent().getIntExtra("OnwerCommentCount", 0);
		bookListId = getIntent().getLongExtra("BookListId", 0);
		
		showLoadingMore();
		
		Map<String, Object> params = new HashMap<>();
		params.put("bookListId", String.valueOf(bookListId));
		withParams(this, params);
	}
	
	/**
	 * The popup and its listener are built once; each selection empties the list, re-enables
	 * load-more, reloads page 1 under the new filter and relabels the button.
	 */
	private void onNoticeClick()
	{
		if (filterPopup == null)
		{
			filterPopup = new ChoicePopup(this);
			ArrayList<String> items = new ArrayList<>();
			items.add(getString(R.string.look_whole));
			items.add(getString(R.string.just_look_author));
			filterPopup.setItems(items, filterMode,
				new ChoicePopup.ChoiceItemListener()
				{
					@Override
					public void onItemSelected(int position)
					{
						if (position == 0)
						{
							UedasUidLoader.track("qd_Q93", false);
							
							filterMode = 0;
							commentList.setVerticalScrollbarPosition(0);
							if (commentItems != null && commentItems.size() > 0)
							{
								commentItems.clear();
							}
							// Clears a previous end-of-data state so load-more works again under
							// the new filter.
							commentList.setLoadMoreComplete(false);
							loadComments(false);
							moreTextView.setText(getString(R.string.look_whole));
						}
						else if (position == 1)
						{
							UedasUidLoader.track("qd_Q92", false);
							
							filterMode = 1;
							if (commentItems != null && commentItems.size() > 0)
							{
								commentItems.clear();
							}
							commentList.setLoadMoreComplete(false);
							loadComments(false);
							moreTextView.setText(getString(R.string.just_look_author));
						}
					}
				});
		}
		
		// Prevents stacking a second drop-down when the button is tapped while the popup is open.
		if (!filterPopup.isShowing())
		{
			filterPopup.showAsDropDown(moreTextView);
		}
	}

	private void showLoadingMore()
	{
		// commentList is first assigned here, and every other method dereferences it, so this must
		// run before any load.
		commentList = (QDRefreshLayout) findViewById(R.id.viewBookCommentsList);
		commentList.setVisibility(View.VISIBLE);
		commentList.setIsEmpty(false);
		moreTextView.setVisibility(View.VISIBLE);
		moreTextView.setTextColor(ContextCompat.getColor(this, R.color.color_5d78c9));
		String filterModeTitle = filterMode == 0 ?
				getString(R.string.look_whole) : getString(R.string.just_look_author);
		setMoreButton(filterModeTitle, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 全部评论/仅看作者的选择
				onNoticeClick();
			}
		});
		updateTitle();
		commentAdapter = new CommentListAdapter(this, this);
		commentList.setAdapter(commentAdapter);
		commentList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Without a network the refresh does not fetch and only shows the error text
				// ErrorCode maps for that code.
				if (NetworkUtil.isNetworkAvailable())
				{
					pageIndex = 1;
					commentList.setLoadMoreComplete(false);
					loadComments(false);
				}
				else
				{
					if (commentList != null)
					{
						commentList.setLoadingError(ErrorCode.getResultMessage(-10004));
					}
				}
			}
		});
		commentList.setOnLoadMoreListener(new QDOverScrollRefreshLayout.LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Load-more goes through showFooter, which advances the page before requesting it.
				showFooter();
			}
		});

		commentInput = (TextView) findViewById(R.id.edtMsg);
		commentInput.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Taps are acted on only when TouchZone.isDebounced() returns false;
				// isRefreshing() then chooses between showRewardDialog and the compose activity,
				// whose result comes back as request code 4097.
				if (!TouchZone.isDebounced())
				{
					if (!isRefreshing())
					{
						showRewardDialog();
					}
					else
					{
						QDRecomBooksCommentsDialogActivity.start(QDRecomBooksCommentsActivity.this,
								4097, bookListId, isOwner, false, "", "");
					}
				}
			}
		});
		// Pre-fills the input with the "SettingLastComment" setting.
		commentInput.setText(QDConfig.getInstance().GetSetting("SettingLastComment", ""));
		// The same isRefreshing() check decides whether the first comment load starts here or the
		// reward dialog is shown instead.
		if (!isRefreshing())
		{
			showRewardDialog();
		}
		else
		{
			loadComments(false);
		}
	}

	/**
	 * A fresh load resets pageIndex to 1 and replaces the list; an append uses the page showFooter
	 * already advanced and adds to the list.
	 */
	private void loadComments(final boolean isLoadMore)
	{
		if (!isLoadMore)
		{
			pageIndex = 1;
			if (firstLoad)
			{
				commentList.showLoadingView();
				firstLoad = false;
			}
		}
		CommentApi.fetchSubItems(this, bookListId, pageIndex, 20, filterMode, new CommentApi.DataCallback()
		{
			@Override
			public void onFail(String errorMessage)
			{
				commentList.setRefreshing(false);
				commentList.setLoadingError(errorMessage);
				// Example: a failed request for page 3 leaves pageIndex at 2, so the next
				// showFooter asks for page 3 again.
				if (pageIndex > 1)
				{
					pageIndex--;
					commentList.setLoadMoreComplete(false);
				}
			}

			@Override
			public void onSuccess(String errorMessage, JSONObject data)
			{
				commentList.setRefreshing(false);
				parseComments(data, isLoadMore);
				// The server count replaces only the counter of the active filter; optInt keeps
				// the current value if the field is not numeric.
				if (data != null && data.has("commentCount"))
				{
					if (filterMode == 1)
					{
						ownerCommentCount = data.optInt("commentCount",
								ownerCommentCount);
					}
					else
					{
						commentCount = data.optInt("commentCount", commentCount);
					}
				}
				// The title is refreshed after the counters change, and the list after parsing.
				updateTitle();
				showHeader();
			}
		});
	}

	/**
	 * A null list, meaning nothing has been parsed yet, is treated as empty, and the empty message
	 * depends on the filter.
	 */
	private void showHeader()
	{
		// 如果条目大于0
		if (commentItems != null && commentItems.size() > 0)
		{
			commentAdapter.setShowReply(isOwner);
			commentAdapter.setItems(commentItems);
		}
		else
		{
			if (filterMode == 1)
			{
				commentList.setEmptyViewInfo(getString(R.string.no_danzhu_cm),
					R.drawable.v7_nocomments, false);
			}
			else
			{
				commentList.setEmptyViewInfo(getString(R.string.nocommnets),
					R.drawable.v7_nocomments, false);
			}

			commentList.setIsEmpty(true);
		}
		// Runs in both branches so the adapter redraws either the new items or nothing.
		commentAdapter.notifyDataSetChanged();
	}

	/**
	 * 解析评论
	 */
	private void parseComments(JSONObject result, boolean append)
	{
		// 是否已经加载完成
		hasLoaded = true;
		// A fresh load empties the existing list or allocates one when it is null or empty; an
		// append keeps whatever list exists.
		if (!append && commentItems != null && commentItems.size() > 0)
		{
			commentItems.clear();
		}
		else if (!append)
		{
			commentItems = new ArrayList<>();
		}

		// 是否是当前用户的书单
		isOwner = QDUserManager.getInstance().getUserId() == result.optLong(
				"id", -1);

		// Each element of the "Data" array becomes one item; optJSONObject yields null for an
		// element that is not an object, and that null is passed to the item constructor.
		JSONArray data = result.optJSONArray("Data");
		if (data != null && data.length() != 0)
		{
			// 解析评论条目
			if (data.length() > 0)
			{
				for (int i = 0; i < data.length(); i++)
				{
					JSONObject item = data.optJSONObject(i);
					QDRecomBookCommentsItem bookItem = new QDRecomBookCommentsItem(item);
					commentItems.add(bookItem);
				}
			}
		}
		else
		{
			// An empty page during load-more marks loading complete so the footer stops
			// requesting; an empty fresh load leaves that to showHeader's empty view.
			if (append)
			{
				commentList.setLoadMoreComplete(true);
			}
		}
	}

	/**
	 * 发表一条评论
	 */
	private void sendComment(String content)
	{
		// Example: with replyNickName "abc" and content "ok", the posted text is the huifu string
		// followed by "@abc ok".
		String comment = content;
		// 如果是回复评论，添加回复内容
		if (replyCommentId > 0)
		{
			String reply = getResources().getString(R.string.huifu) + "@" + replyNickName + " ";
			comment = reply + comment;
		}

		UedasUidLoader.track("qd_Q28", false, new IdNamePair(20161023, String.valueOf(bookListId)));
		
		// replyCommentId is always sent; it is above 0 only while a reply is pending.
		CommentApi.postComment(this, replyCommentId, bookListId, comment, new CommentApi.ErrorAwareCallback()
		{
			@Override
			public void onFail(String reason)
			{
				// 失败
				if (FormatUtils.isBlank(reason))
				{
					QDToast.show(getApplicationContext(),
							getString(R.string.fabiao_pinglun_shibai), 1);
				}
				else
				{
					QDToast.show(getApplicationContext(), reason, 1);
				}
				
				// The reply target is cleared after failure, so the next comment is posted at top
				// level.
				if (replyCommentId > 0)
				{
					replyCommentId = 0;
				}
			}

			@Override
			public void onSuccess(String message, JSONObject data)
			{
				// 成功
				
				UedasUidLoader.track("qd_Q27", false, new IdNamePair(20161023, String.valueOf(bookListId)));
				
				commentInput.setText("");
				// The counters are bumped locally so the subtitle changes at once; the author
				// count rises only if the author-only filter was active.
				commentCount++;
				if (filterMode == 1)
				{
					ownerCommentCount++;
				}

				if (commentCount == 0)
				{
					moreTextView.setVisibility(View.GONE);
				}
				else
				{
					moreTextView.setVisibility(View.VISIBLE);
					moreTextView.setText(getString(R.string.look_whole));
				}
				updateTitle();
				// After posting, the filter returns to the whole list and the popup selection is
				// synced before reloading page 1, so the new comment shows.
				filterMode = 0;
				if (filterPopup != null)
				{
					filterPopup.setSelectedPosition(filterMode);
				}
				
				// 刷新评论列表
				loadComments(false);
				
				if (replyCommentId > 0)
				{
					replyCommentId = 0;
				}

				QDToast.show(getApplicationContext(),
						getString(R.string.fabiao_pinglun_chenggong), 1);
			}

			@Override
			public void onUnauthorized()
			{
				// 未登录
				showRewardDialog();
			}
		});
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Request 100 reloads on success, and on cancel leaves the activity if nothing was ever
		// loaded; request 4097 either opens the flower panel or posts non-blank text.
		if (requestCode == 100)
		{
			if (resultCode == RESULT_OK)
			{
				loadComments(false);
			}
			else
			{
				if (!hasLoaded)
				{
					finish();
				}
			}
		}
		else if (requestCode == 4097 && data != null)
		{
			String comment = data.getStringExtra("commentContent");
			boolean showFlower = data.getBooleanExtra("showFlowerDialog", false);
			if (showFlower)
			{
				requestFlower(bookListId);
			}
			else
			{
				if (!FormatUtils.isBlank(comment))
				{
					sendComment(comment);
				}
			}
		}
	}

	@Override
	public void finish()
	{
		Intent comintent = new Intent();
		// The caller always receives RESULT_OK with a non-negative comment count.
		comintent.putExtra("CommentCount", commentCount > 0 ? commentCount : 0);
		setResult(RESULT_OK, comintent);
		super.finish();
	}

	/**
	 * The page counter is advanced before the request, and a failed load-more steps it back.
	 */
	private void showFooter()
	{
		pageIndex++;
		loadComments(true);
	}
	
	/**
	 * Example: with filterMode 1 and ownerCommentCount -1, the subtitle formats xx_tiao with "0".
	 */
	private void updateTitle()
	{
		setTitle(getString(R.string.pinglun));
		if (filterMode == 1)
		{
			setSubTitle(
				String.format(getString(R.string.xx_tiao), String.valueOf(
						ownerCommentCount < 0 ? 0 : ownerCommentCount)));
		}
		else
		{
			setSubTitle(
				String.format(getString(R.string.xx_tiao), String.valueOf(
						commentCount < 0 ? 0 : commentCount)));
		}
	}

	@Override
	public void onCommentDeleted(boolean isAuthorMode)
	{
		UedasUidLoader.track("qd_Q30", false, new IdNamePair(20161023, String.valueOf(bookListId)));
		
		// The author count drops when the author-only filter is active or the adapter reports the
		// deleted comment was the author's; the total always drops, then page 1 reloads.
		if (filterMode == 1 || isAuthorMode)
		{
			ownerCommentCount--;
		}
		commentCount--;
		
		if (commentCount == 0)
		{
			moreTextView.setVisibility(View.GONE);
		}
		else
		{
			moreTextView.setVisibility(View.VISIBLE);
		}
		
		loadComments(false);
	}

	@Override
	public void onReplyClick(long replyCommentId, QDRecomBookCommentsItem replyCommentItem)
	{
		UedasUidLoader.track("qd_Q29", false, new IdNamePair(20161023, String.valueOf(bookListId)));
		
		startReply(replyCommentId, replyCommentItem);
	}
	
	@Override
	public void onReplyCancelled(String replyInfo)
	{
	}

	private void startReply(long replyCommentId, QDRecomBookCommentsItem replyCommentItem)
	{
		this.replyCommentId = replyCommentId;
		replyNickName = replyCommentItem.mNickName;
		String replyContent = replyCommentItem.mNickName + "："
				+ replyCommentItem.mContents; // 回复内容
		String hintAppend = "@" + replyNickName;
		QDRecomBooksCommentsDialogActivity
				.start(this, 4097,
						bookListId, isOwner, true, replyContent, hintAppend);
	}

	/**
	 * 显示鲜花打赏对话框
	 */
	public void handleFlowerResponse(JSONObject serverData)
	{
		// The panel opens only when the response has a "Data" object and Result 0; the first
		// success builds it, later ones reuse it only while it is hidden, so a response arriving
		// while it is visible is ignored.
		if (serverData != null && serverData.optJSONObject("Data") != null
				&& serverData.optInt("Result") == 0)
		{
			try
			{
				if (flowerPanel == null)
				{
					JSONObject data = serverData.optJSONObject("Data");
					// "FlowerUserCount" is forced to -1 in the data before the panel reads it.
					data.put("FlowerUserCount", -1);
					flowerPanel = new BookListTipDialog(this, bookListId, data);
					flowerPanel.setSourceType(1);
					flowerPanel.setChargeResultListener(flowerListener);
					flowerPanel.show();
				}
				else if (!flowerPanel.isShowing())
				{
					flowerPanel.reset();
					JSONObject data = serverData.optJSONObject("Data");
					data.put("FlowerUserCount", -1);
					flowerPanel.onSuccess(data);
					flowerPanel.show();
				}
			}
			catch (Exception e)
			{
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
				QDToast.show(this, getString(R.string.jiexishujushibai), 1);
				// flowerPanel is null here if the constructor itself threw.
				if (flowerPanel != null)
				{
					flowerPanel.dismiss();
				}
			}
		}
		else
		{
			// Falls back to a fixed message only when there is no response at all; otherwise the
			// server's "Message" is shown, even if empty.
			String message = "";
			if (serverData != null)
			{
				message = serverData.optString("Message");
			}
			else
			{
				message = getString(R.string.booklist_tips_empty_message);
			}
			QDToast.show(getApplicationContext(), message, 1);
		}
	}

	/**
	 * Both callbacks first clear the panel's submitting state; with Result 0 a reward dialog
	 * replaces the panel, otherwise the panel closes and the server message is toasted.
	 */
	BookListTipDialog.ChargeResultListener flowerListener = new BookListTipDialog.ChargeResultListener()
	{
		@Override
		public void onSuccess(JSONObject json)
		{
			if (flowerPanel != null)
			{
				flowerPanel.setSubmitting(false);
				if (json.optInt("Result") == 0)
				{
					// 成功
					int flowerNum = flowerPanel.getGearText();
					// Example: a 1080 px wide screen at density 3 gives 1080 minus 240, an offset
					// of 840 px.
					int offsetY = ScreenUtil.getScreenWidth() - DensityUtil.dpToPx(80.0F);
					RewardResultDialog dialog = new RewardResultDialog(
							QDRecomBooksCommentsActivity.this,
							R.drawable.v7_ic_flower_dialog, json, 4);
					dialog.setFlowerCount(flowerNum);
					dialog.showWithGravity(offsetY);
					flowerPanel.dismiss();
				}
				else
				{
					// 失败
					String message = json.optString("Message");
					flowerPanel.dismiss();
					QDToast.show(getApplicationContext(), message, 1);
				}
			}
		}

		@Override
		public void onFailure(QDHttpResp httpResponse, String errorMessage)
		{
			if (flowerPanel != null)
			{
				flowerPanel.setSubmitting(false);
				QDToast.show(getApplicationContext(), errorMessage, 1);
			}
		}
	};

	/**
	 * 获得打赏面板信息
	 */
	public void requestFlower(long bookListId)
	{
		// Only successes reach handleFlowerResponse; the empty onFailure means a failed fetch
		// shows nothing.
		BookActionApi.fetchBookListData(this,
				bookListId, new JsonCallback()
				{
					@Override
					public void onSuccess(JSONObject result, String msg, int code)
					{
						handleFlowerResponse(result);
					}

					@Override
					public void onFailure(QDHttpResp response, String errorMessage)
					{
					}
				});
	}
	
	private ChargeReceiver.PayResultCallback chargeListener = new ChargeReceiver.PayResultCallback()
	{
		@Override
		public void onPayResult(int result)
		{
			handleChargeState(result);
		}
	};

	private void handleChargeState(int result)
	{
		// Result 0 re-fetches the panel data and resumes the panel only if it is visible and
		// mid-charge; any other result just clears the charging flag on a visible panel.
		if (result == 0)
		{
			if (flowerPanel != null && flowerPanel.isShowing()
					&& flowerPanel.isCharging())
			{
				requestFlower(bookListId);
				flowerPanel.resumeAfterCharge();
			}
		}
		else
		{
			if (flowerPanel != null && flowerPanel.isShowing())
			{
				flowerPanel.setCharging(false);
			}
		}
	}
	
    @Override
	protected void onStart()
	{
		super.onStart();
		
		// Registered in onStart on the first start, unregistered only in onDestroy.
		if (chargeReceiver == null)
		{
			chargeReceiver = ChargeHelper.registerChargeReceiver(this, chargeListener);
		}
	}
    
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		try
		{
			// Any exception from unregistering is logged rather than rethrown, so teardown
			// continues.
			unregisterReceiver(chargeReceiver);
		}
		catch (Exception e)
		{
			Logger.exception(e);
		}
	}
}

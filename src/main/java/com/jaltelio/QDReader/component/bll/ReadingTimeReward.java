/*
 * Counts reading time in seconds and asks the server for a reward each time the counted time
 * passes another 30-minute step. The reader screen calls onPageTurn on each page, recordPauseTime
 * and resetIfExpired around pauses, and onStop on close, which saves the session on a background
 * executor. The constructor loads today's saved record on that executor and hands it to the UI
 * handler, which restores it only if it ended within the 5-minute activity window. Idle and
 * auto-read time is dropped by moving startTime and lastRewardTime forward together, and
 * rewardStatus keeps requests from overlapping.
 */
package com.jaltelio.QDReader.component.bll;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.jaltelio.QDReader.component.api.MiscApi;
import com.jaltelio.QDReader.component.cache.ReadingTimeDao;
import com.jaltelio.QDReader.component.entity.ReadingTimeItem;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.ixlefen.pay.core.network.ExecutorPool;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 阅读时长奖励统计
 */

public class ReadingTimeReward {
	int activeTimeoutSeconds; // 超过5分钟用户无阅读行为，认为用户不活跃，重新开始计算阅读时长
	int pageIdleLimitSeconds; // 翻页限制时间,180秒
	int rewardIntervalSeconds; // 奖励请求接口间隔时长
	/**
	 * Receives the record from loadTodayRecord; loadMessageWhat (10000) tags that message.
	 */
	UiHandler handler;
	int loadMessageWhat;

	long startTime; // 阅读当前统计开始时间（精确到秒）
	long endTime; // 阅读当前统计结束时间（精确到秒）
	long pauseTime; // 阅读暂停时间点
	long lastPageTime; // 翻页时间（精确到秒）
	long lastRewardTime; // 上一次请求领取阅读奖励的时间点（精确到秒）
	long userId; // 阅读统计用户ID

	Context context;
	int sendSuccessCount = 0; // 阅读奖励当天接口请求成功次数
	private final String logTag = "阅读时长奖励统计";

	public static interface TipsCallback {
		public void onTips(String tips);
	}
	public void setTipsCallback(TipsCallback tipsCallback) {
		this.tipsCallback = tipsCallback;
	}

	TipsCallback tipsCallback;

	// 状态:0表示初始化，1表示请求进行中,2表示本次请求完成
	int rewardStatus = 0;

	/**
	 * dayFormat keys saved records by calendar day; timeFormat only formats log text.
	 */
	SimpleDateFormat dayFormat;
	SimpleDateFormat timeFormat;

	/**
	 * loadTodayRecord is started last because its worker reads dayFormat and posts to handler,
	 * both of which must already be set.
	 */
	public ReadingTimeReward(Context context, long userId) {
		rewardIntervalSeconds = 30 * 60; // 30分钟
		activeTimeoutSeconds = 5 * 60; // 5分钟认为不活跃，重新计时
		pageIdleLimitSeconds = 3 * 60; // 翻页时间限制在3分钟（180秒）
		lastRewardTime = 0;
		loadMessageWhat = 10000;
		handler = new UiHandler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == loadMessageWhat && msg.obj != null && msg.obj instanceof ReadingTimeItem) {
					ReadingTimeItem item = (ReadingTimeItem) msg.obj;
					if (item == null) return false;

					long currentTime = System.currentTimeMillis() / 1000;
					// A record that ended more than activeTimeoutSeconds ago is ignored, and the
					// session starts fresh on the first page turn.
					if (currentTime - item.endTime > activeTimeoutSeconds) return false;

					// Setting lastPageTime to the saved end makes the next page turn continue the
					// old session instead of taking the first-turn branch.
					startTime = item.startTime;
					lastPageTime = item.endTime;
					// A record with no reward time gets one aligned down to the interval: endTime
					// 4000 with 1800 seconds gives 4000 - 400 = 3600.
					if (item.lastSendTime == 0) {
						int intv = (int) (item.endTime % rewardIntervalSeconds);
						item.lastSendTime = item.endTime - intv;
					}

					lastRewardTime = item.lastSendTime;
					sendSuccessCount = item.sendCount;
				}
				return false;
			}
		});

		dayFormat = new SimpleDateFormat("yyyyMMdd");
		timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		this.context = context;
		this.userId = userId;

		loadTodayRecord();
	}

	/**
	 * If the pause lasted longer than activeTimeoutSeconds, counting restarts from now and the
	 * success count is cleared; with pauseTime still 0 nothing changes.
	 */
	public void resetIfExpired() {
		long currentTime = System.currentTimeMillis() / 1000;
		if (pauseTime > 0 && currentTime - pauseTime > activeTimeoutSeconds) {
			startTime = currentTime;
			lastPageTime = currentTime;
			sendSuccessCount = 0;
		}
	}

	public void recordPauseTime() {
		pauseTime = System.currentTimeMillis() / 1000;
	}

	/**
	 * 阅读页面关闭时调用
	 */
	public void onStop() {
		// endTime is set before the save is queued because saveRecord reads it on the worker
		// thread.
		endTime = System.currentTimeMillis() / 1000;
		ExecutorPool.getExecutor(0).submit(new Runnable() {
			@Override
			public void run() {
				saveRecord();
			}
		});

		if (handler != null) {
			handler.removeCallbacksAndMessages(loadMessageWhat);
		}
	}

	/**
	 * 阅读页面翻页时调用
	 * 
	 * @param userHasLogin 用户是否登录
	 * @param userId 用户ID
	 * @param isAutoRead 是否为自动翻页
	 */
	public void onPageTurn(boolean userHasLogin, long userId, boolean isAutoRead) {
		this.userId = userId;

		long currentTime = System.currentTimeMillis() / 1000;
		// lastPageTime为0表示第一次进入阅读
		if (lastPageTime > 0) {
			// 翻页间隔时间(差值)
			long pageTimeSpan = currentTime - lastPageTime;
			Logger.e(logTag, "阅读翻页：是否是自动翻页：isAutoRead=" + isAutoRead + " ，上一次翻页的时间 mLastPageTime= " + formatTime(lastPageTime) + " ,当前时间：" + formatTime(currentTime) + "统计开始时间：mStartTime=" + formatTime(startTime));
			// Moving startTime and lastRewardTime forward by the whole span leaves counted time
			// and the reward offset as they were, so auto-read time never counts.
			if (isAutoRead) {
				startTime += pageTimeSpan;
				lastRewardTime += pageTimeSpan;
			} else {
				// 超过限制时间的部分不计入阅读时长
				if (pageTimeSpan > pageIdleLimitSeconds) {
					// Only the excess over the limit is dropped: a 250-second gap moves both times
					// forward by 70 seconds.
					startTime += pageTimeSpan - pageIdleLimitSeconds;
					lastRewardTime += pageTimeSpan - pageIdleLimitSeconds;
				}
				if (userHasLogin) {
					long curalltime = currentTime - startTime; // 目前统计总时间
					// halfhourpoint is when counted time last passed a multiple of the interval:
					// 1900 counted seconds at time T gives T - 100. A reward fires when counted
					// time exceeds 1800 and lies 1 to 180 seconds past a multiple of it; since
					// idle shifts move halfhourpoint and lastRewardTime equally, matching
					// lastRewardTime blocks a second request for the same step.
					long halfhourpoint = currentTime - (curalltime % rewardIntervalSeconds); // 半小时整点时间
					// 半小时整点时间大于0且不等于上次奖励时间，统计总时间超过奖励间隔，且超出整点的部分不超过翻页限制时间
					if (halfhourpoint > 0 && halfhourpoint != lastRewardTime
							&& curalltime > rewardIntervalSeconds
							&& curalltime % rewardIntervalSeconds > 0
							&& curalltime % rewardIntervalSeconds <= pageIdleLimitSeconds) {
						// Stored before the request, so later turns in the same window do not
						// request again whatever the outcome.
						lastRewardTime = halfhourpoint;
						Logger.e(logTag, "阅读翻页：用户已登录，符合申请奖励条件，当前申请奖励的时间：mLastSuccessFullTime=" + formatTime(lastRewardTime));
						requestReward();
					} else {
						long outtime = (currentTime - lastRewardTime) / 60;
						Logger.e(logTag, "阅读翻页：用户已登录，当阅读时长不符合申请奖励条件，距离上一次可领取奖励的时长，只过了" + outtime + "分钟");
					}
				} else {
					// 用户未登录，不进行是否请求接口判断
					Logger.e(logTag, "阅读翻页：用户未登录不进行是否接口请求判断");
				}
			}
		} else {
			// First turn of a session: all three times start at now.
			startTime = currentTime;
			lastRewardTime = startTime;
			lastPageTime = startTime;

			Logger.e(logTag, "阅读翻页：阅读开始正式统计：mStartTime= " + formatTime(startTime) + " mLastPageTime=" + formatTime(lastPageTime));
		}
		// Updated on every path so the next span is measured from this turn.
		this.lastPageTime = currentTime;
	}

	/**
	 * 奖励请求成功
	 * 
	 * @param tips 奖励文案
	 */
	public void onRewardTips(String tips) {
		if (tips != null && tips.length() > 0) {
			if (tipsCallback != null) tipsCallback.onTips(tips);
			Logger.e(logTag, "阅读奖励请求成功，文案如下：" + tips);
		}
	}

	/**
	 * 请求阅读奖励
	 */
	public void requestReward() {
		// rewardStatus 1 blocks a second request while one is in flight; both listener methods set
		// it to 2.
		if (rewardStatus != 1 && startTime > 0 && lastRewardTime > 0) {
			rewardStatus = 1;

			// Minutes are counted up to the last reward point, not to now: a 3600-second
			// difference gives 60.
			int used = (int) (lastRewardTime - startTime) / 60; // 目前时长,精确到分钟
			// Sessions counted above 720 minutes send no request.
			if (used <= 12 * 60) {
				MiscApi.requestCategory(this.context, used, new ResponseListener() {

					@Override
					public void onSuccess(QDHttpResp qdResponse) {
						JSONObject json = qdResponse.toJson();
						if (json != null) {
							// Only Result 0 with a Data object counts as a success; an absent
							// Result reads as -1.
							int state = json.optInt("Result", -1);
							if (state == 0) {
								JSONObject dataJson = json.optJSONObject("Data");
								if (dataJson != null) {
									sendSuccessCount += 1;
									Logger.e(logTag, "阅读奖励请求接口成功次数：sendSuccessCount=" + sendSuccessCount);
									onRewardTips(dataJson.optString("tips"));
								}
							}
						}
						rewardStatus = 2; // 请求完成
					}

					@Override
					public void onFailure(QDHttpResp qdResponse) {
						rewardStatus = 2; // 请求完成
					}
				});
			}

		}
	}

	/**
	 * The database read runs on a worker, and the restore happens in handleMessage on the
	 * handler's thread.
	 */
	public void loadTodayRecord() {
		ExecutorPool.getExecutor(0).submit(new Runnable() {
			@Override
			public void run() {
				if (dayFormat == null) {
					dayFormat = new SimpleDateFormat("yyyyMMdd");
				}
				String today = dayFormat.format(new Date());
				ReadingTimeItem item = ReadingTimeDao.getReadingTimeByDate(today);

				if (item != null) {
					Message msg = new Message();
					msg.what = loadMessageWhat;
					msg.obj = item;

					if (handler != null) handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * The record's date comes from endTime, so a session closed after midnight is stored under the
	 * new day.
	 */
	public void saveRecord() {
		ReadingTimeItem item = new ReadingTimeItem();
		item.endTime = this.endTime;
		item.startTime = this.startTime;
		item.lastSendTime = this.lastRewardTime;
		item.sendCount = this.sendSuccessCount;
		item.date = dayFormat.format(new Date(endTime * 1000));

		ReadingTimeDao.saveReadingTime(item);

		Logger.e(logTag, "阅读时长奖励统计保存数据库成功" + item.toString());
	}

	/**
	 * 0 prints as "0" rather than the epoch; other values are seconds, multiplied by 1000 for
	 * Date.
	 */
	public String formatTime(long time) {
		if (time == 0) return "0";
		return timeFormat.format(new Date(time * 1000));
	}
}

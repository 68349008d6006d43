/*
 * Shows a bookshelf panel that switches between a check-in entry with the consecutive check-in day
 * count and today's local reading time. An int status field records which face is showing (-1
 * logged out, 1 check-in entry, 2 reading time). loadCheckIn fetches data from CheckInApi, and its
 * callback picks the face. refreshStatus compares status with the current login state and
 * CheckInApi.isTodayCheckedIn to decide whether to redraw at once or fetch again. Tapping the
 * button sends the check-in request behind a spinning loader; tapping the rest of the entry opens
 * the check-in page and sets a flag so a later refreshStatus fetches again.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.bll.helper.RemoteNotifyHelp;
import com.jaltelio.QDReader.component.api.CheckInApi;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.cache.ReadDurationDao;
import com.jaltelio.QDReader.component.entity.CheckInItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.component.util.DateUtils;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;

import java.util.List;

import org.json.JSONObject;

public class CheckInAndReadingTimeView extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "CheckInAndReadingTimeView";

    private BaseActivity activity;

    private View readingTimeView;

    private View checkInView;
    private View checkInButton;
    private TextView readingTimeText;
    private TextView checkInCountText;
    private RemoteNotifyHelp remoteNotifyHelper;
    /**
     * Time taken when the check-in entry was last shown; refreshStatus compares it with now to
     * decide whether a reading-time face still belongs to the same day.
     */
    private long lastCheckInTime;
    /**
     * Becomes -1 after showLoggedOut, 1 after showCheckInPending and 2 after showReadingTime; it
     * stays at the int default 0 until one of those runs, for example while the first fetch is
     * still pending.
     */
    private int status;
    /**
     * Set by openCheckInPage and cleared at the start of each logged-in loadCheckIn, so coming
     * back from the check-in page lets refreshStatus fetch once more.
     */
    private boolean jumpedToCheckIn = false;

    public CheckInAndReadingTimeView(Context context) {
        super(context);
        // The context is cast, so it must be a BaseActivity or the constructor throws
        // ClassCastException.
        activity = (BaseActivity) context;
        initViews();
        initialState();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        setPadding(0, 0, 0, 0);

        // Inflated with a null parent; addView at the end attaches it with -1, -1, which is
        // MATCH_PARENT for both width and height.
        View rootView = LayoutInflater.from(activity).inflate(R.layout.reading_time_layout, null);
        readingTimeView = rootView.findViewById(R.id.layoutReadingTime);
        readingTimeText = (TextView) readingTimeView.findViewById(R.id.tvMain);
        checkInView = rootView.findViewById(R.id.layoutCheckIn);
        checkInView.setOnClickListener(this);
        checkInCountText = (TextView) checkInView.findViewById(R.id.layoutCheckInCount);
        // The button sits inside checkInView but has its own listener, so onClick tells them apart
        // by id: the button checks in, and the rest of the entry opens the page.
        checkInButton = checkInView.findViewById(R.id.layoutCheckInBtn);
        checkInButton.setOnClickListener(this);

        // set identifiers
        activity.withIds(new int[] {R.id.layoutCheckInBtn}, new Object());

        // Placeholders shown before any data arrives: 0 with R.string.fen for reading time, and
        // "--" in the day-count format.
        readingTimeText.setText(String.format("%1$d%2$s", 0, getStringRes(R.string.fen)));
        checkInCountText.setText(String.format(getStringRes(R.string.lianqian_tian), "--"));
        addView(rootView, -1, -1);
    }

    /**
     * 初始状态
     */
    private void initialState() {
        // Runs once from the constructor; loadCheckIn answers asynchronously, so status can stay 0
        // until its callback fires.
        if (isLoggedIn()) {
            loadCheckIn();
        } else {
            showLoggedOut();
        }
    }

    /**
     * 是否已经登录
     */
    private boolean isLoggedIn() {
        // Login is judged by activity.isRefreshing(); a null activity counts as logged out.
        return activity != null && activity.isRefreshing();
    }

    /**
     * 展现未登录
     */
    private void showLoggedOut() {
        status = -1;
        // Visibility is only changed when it differs from the target, here and in the other show
        // methods.
        if (readingTimeView.getVisibility() != View.GONE) {
            readingTimeView.setVisibility(View.GONE);
        }

        // 未登录显示 --
        checkInCountText.setText(String.format(getStringRes(R.string.lianqian_tian), "--"));
        if (checkInView.getVisibility() != View.VISIBLE) {
            checkInView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 更改当前状态
     */
    public void refreshStatus() {
        boolean isLoggedIn = isLoggedIn();
        boolean checkedIn = CheckInApi.getInstance().isTodayCheckedIn();
        // The outer branch covers a logged-out face or a logged-in user; any other status while
        // logged out goes to the else branch and shows the logged-out face.
        if (status == -1 || isLoggedIn) {
            // 从未登陆到登陆后，获取签到状态
            if (status == -1 && isLoggedIn) {
                Logger.d(TAG, "login status changed(false --> true).");
                loadCheckIn();
                return;
            }

            // 今天未签到，显示签到入口
            if (status != 1 && !checkedIn && isLoggedIn) {
                Logger.d(TAG, "Checkin status changed(true --> false).");
                showCheckInPending();
                return;
            }

            // 今天已签到，显示阅读时长
            if (status == 1 && checkedIn) {
                Logger.d(TAG, "Checkin status changed(false --> true).");
                showReadingTime();
                return;
            }

            if (status == 1 && !checkedIn && isLoggedIn) {
                Logger.d(TAG, "checkin status changed(false --> true).");
                loadCheckIn();
                return;
            }

            // 第二天以后刷新，从本地APP当天的时间和上次记录的签到时间进行比较
            if (status == 2) {
                if (DateFormatUtil.isSameDay(lastCheckInTime, System.currentTimeMillis())) {
                    showReadingTime();
                } else {
                    loadCheckIn();
                }
                return;
            }
            // Left for status 0 while logged in and checked in, or status -1 while logged out; in
            // both cases only a return from the check-in page fetches again.
            if (jumpedToCheckIn) {
                loadCheckIn();
            }
        } else {
            // 从登陆到未登陆时
            Logger.d(TAG, "login status changed(true --> false).");
            showLoggedOut();
        }
    }

    /**
     * 重新拉取签到状态，获取连签天数
     */
    public void reloadCheckIn() {
        loadCheckIn();
    }

    /**
     * 获取签到状态数据
     */
    private void loadCheckIn() {
        if (!isLoggedIn()) {
            showLoggedOut();
        } else {
            // Without a network the entry is shown at once from cached CheckInApi values, and the
            // fetch is still sent.
            if (!NetworkUtil.isNetworkAvailable()) {
                showCheckInPending();
            }
            jumpedToCheckIn = false;
            // onEmpty shows the entry; onLoaded reads today's state back from CheckInApi rather
            // than from dataList.
            CheckInApi.getInstance().fetchCheckInData(AppContext.getContext(), true, new CheckInApi.CheckInListCallback() {
                @Override
                public void onEmpty() {
                    showCheckInPending();
                }

                @Override
                public void onLoaded(List<CheckInItem> dataList, String addAwardNextYear, String addAwardNextMonth) {
                    // Reminder alarms are scheduled only when CheckInApi reports the feature
                    // enabled; the helper is created on the first such load and reused after that.
                    if (CheckInApi.getInstance().isAddCheckInEnabled()) {
                        if (remoteNotifyHelper == null) {
                            remoteNotifyHelper = new RemoteNotifyHelp(AppContext.getContext());
                        }
                        //开启补签卡提醒推送
                        remoteNotifyHelper.initAlarms(RemoteNotifyHelp.RemoteNotify.TYPE_ADDCHECKAWARD.getNotifyType());
                        //开启新手7天不签到提醒推送
                        remoteNotifyHelper.initAlarms(RemoteNotifyHelp.RemoteNotify.TYPE_NEWUSER_NO_CHECK_IN_SEVENTH.getNotifyType());
                    }

                    if (!CheckInApi.getInstance().isTodayCheckedIn()) {
                        showCheckInPending();
                    } else {
                        showReadingTime();
                    }
                }
            });
        }
    }

    /**
     * 签到状态页面
     */
    private void showCheckInPending() {
        status = 1;
        // This time is recorded here only, not in showReadingTime; refreshStatus uses it for its
        // same-day test.
        lastCheckInTime = System.currentTimeMillis();
        if (readingTimeView.getVisibility() != View.GONE) {
            readingTimeView.setVisibility(View.GONE);
        }

        final int minDays = 0;
        final int maxDays = 999;
        int days = CheckInApi.getInstance().getCheckInWithoutBreak();
        // The day count is clamped to 0..999: 1500 shows 999, and -3 shows 0 through Math.max
        // below.
        days =  days <= maxDays ? days : maxDays;

        checkInCountText.setText(String.format(getStringRes(R.string.lianqian_tian), String.valueOf(Math.max(days, minDays))));
        if (checkInView.getVisibility() != View.VISIBLE) {
            checkInView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 阅读时长页面
     */
    private void showReadingTime() {
        status = 2;
        if (checkInView.getVisibility() != View.GONE) {
            checkInView.setVisibility(View.GONE);
        }

        // 本地APP阅读时长
        long qdUserId = QDUserManager.getInstance().getUserId();
        // Today's date code from DateUtils.formatDate is parsed as an int and used as both start
        // and end, so only today's total is read.
        int todayCode = Integer.valueOf(DateUtils.formatDate(System.currentTimeMillis()));
        long duration = ReadDurationDao.getReadTimeTotal(qdUserId, todayCode, todayCode, false);
        long hours = 0;
        long minutes = 0;
        // Duration is in milliseconds. Example: 5,400,000 gives 1 hour and 30 minutes, and
        // 1,500,000 gives 0 hours and 25 minutes. A zero or negative total shows 0.
        if (duration > 0) {
            hours = duration / 3600000L;
            minutes = (duration % 3600000L) / 60000L;
        }

        // With at least one whole hour the text uses R.string.shi and R.string.fen; under an hour
        // it shows minutes only with R.string.fenzhong.
        if (hours > 0) {
            readingTimeText.setText(String.format("%1$d%2$s%3$d%4$s", hours, getStringRes(R.string.shi), minutes, getStringRes(R.string.fen)));
        } else {
            readingTimeText.setText(String.format("%1$d%2$s", minutes, getStringRes(R.string.fenzhong)));
        }
        if (readingTimeView.getVisibility() != View.VISIBLE) {
            readingTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 签到操作
     */
    private void doCheckIn() {
        // Checks run in order, network first and then login; the request is sent only when both
        // pass.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(activity, ErrorCode.getResultMessage(-10004), Toast.LENGTH_LONG);
        } else if (!isLoggedIn()){
            showLoginPage();
        } else {
            UedasUidLoader.track("qd_A106", false);
            final ImageView loadingImageView = (ImageView) checkInView.findViewById(R.id.ivLoading);
            loadingImageView.setImageResource(R.drawable.v6_progressbar_loading);
            loadingImageView.setVisibility(View.VISIBLE);
            // The loader rotates 0 to 360 degrees every 800 ms with no repeat limit; each callback
            // path ends it and hides the image.
            final ValueAnimator objectAnimator = ObjectAnimator.ofFloat(loadingImageView,
                "rotation", 0f, 360f);
            objectAnimator.setDuration(800L);
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
            objectAnimator.start();
            CheckInApi.getInstance().doCheckIn(AppContext.getContext(), new CheckInApi.CheckInCountCallback() {
                @Override
                public void onError(String resultMsg) {
                    // A blank server message falls back to R.string.qiandao_shibai.
                    QDToast.show(getContext(), FormatUtils.isBlank(resultMsg) ?
                        getStringRes(R.string.qiandao_shibai) : resultMsg, Toast.LENGTH_LONG);
                    objectAnimator.end();
                    loadingImageView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(JSONObject data) {
                    objectAnimator.end();
                    loadingImageView.setVisibility(View.GONE);
                    // A null data object only stops the spinner and leaves the face as it was.
                    if (data != null) {
                        // A missing Result reads as -1 and lands in the default branch. On 0 it
                        // opens ActionUrl, or the default check-in URL when that is blank, then
                        // shows reading time. On 1001 it toasts the server Message, or
                        // R.string.gaiyonghu_yiqiandao, then shows reading time.
                        int result = data.optInt("Result", -1);
                        switch (result) {
                            case 0 : {
                                String actionUrl = data.optString("ActionUrl", "");
                                String url = FormatUtils.isBlank(actionUrl) ? Urls.getUserCheckInUrl() : actionUrl;
                                activity.openBrowserCheckIn(true, url, false, false, false);
                                showReadingTime();
                            }break;
                            case 1001: {
                                String errorMsg = data.optString("Message", "");
                                String msg = FormatUtils.isBlank(errorMsg) ?
                                    getStringRes(R.string.gaiyonghu_yiqiandao) : errorMsg;
                                QDToast.show(getContext(), msg, Toast.LENGTH_LONG);
                                showReadingTime();
                            }break;
                            default: {
                                String errorMsg = data.optString("Message", getStringRes(R.string.failure));
                                // Reuses this callback's onError for the toast, with Message
                                // falling back to R.string.failure.
                                onError(errorMsg);
                            }break;
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutCheckIn :
                openCheckInPage();
                break;
            case R.id.layoutCheckInBtn :
                doCheckIn();
                break;
            default: break;
        }
    }

    /**
     * 打开签到页面
     */
    private void openCheckInPage(){
        // The flag lets the next refreshStatus fetch again when none of its other checks apply.
        jumpedToCheckIn = true;
        activity.openBrowser(Urls.getUserCheckInFooterUrl());
    }

    /**
     * 跳转到登陆页面
     */
    private void showLoginPage(){
        if (activity != null) {
            activity.openLoginDialog();
        }
    }

    private String getStringRes(int id) {
        // Returns an empty string when no context is available.
        return getContext() != null ? getContext().getString(id) : "";
    }
}

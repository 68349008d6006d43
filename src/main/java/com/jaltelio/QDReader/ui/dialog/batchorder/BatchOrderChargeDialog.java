/*
 * Base batch-order dialog builder with shared helpers: placeholder balance and loading states,
 * starting the recharge and login screens, and a toast queue that spaces messages 2 seconds apart.
 * It supplies no content view, since createContentView returns null. errorView, balanceContainer,
 * rechargeBar and handler are never assigned in this class, so a subclass must set them before
 * calling showLoadingState, setBalanceVisible or showNextToast. initLoadingView must run before
 * the first two, because it looks up the quick-charge, waiting and spinner views they use.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.bookorder.BatchOrderItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.QDLoginActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.ui.widget.OperatingWaitingView;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.ArrayList;

/**
 * 批量订购对话框的基础类，提供充值、登录和提示排队显示等通用逻辑
 */
public class BatchOrderChargeDialog extends BaseDialogBuilder {

    /**
     * Used for every resource lookup and screen launch. When it is null, charge and login starts
     * do nothing and getString returns an empty string.
     */
    protected Context context3;
    protected int tabIndex;
    protected String sourceTag;

    protected LinearLayout rootLayout;

    protected LinearLayout priceLayout;
    protected RelativeLayout balanceLayout;
    protected RelativeLayout ticketLayout;
    protected RelativeLayout couponLayout;
    protected TextView titleView;
    protected TextView descView;
    protected TextView hintView;
    protected TextView priceView;
    protected TextView discountView;
    protected TextView originalPriceView;
    protected TextView balanceView;
    protected TextView payView;
    protected TextView tipView;
    protected TextView totalView;
    protected TextView unitView;
    protected TextView countView;

    protected RechargeBarView rechargeBar; // 充值条

    protected LinearLayout balanceContainer; // 余额显示层
    protected TextView errorView; // 错误
    protected QuickChargeView quickChargeView;
    protected OperatingWaitingView waitingView;
    protected SpinKitView loadingView; // 加载

    protected int selectedIndex = 0;
    protected int lastIndex = -1;
    protected int pendingIndex = -1;
    protected int pendingType;
    protected int chargeMode = -1;
    protected int pageIndex = 0;
    protected int retryIndex = -1;
    protected int tabType;

    protected boolean isInitialized = false;
    protected boolean isLoading;
    protected boolean isProcessing = false;
    protected boolean enabled = true;
    protected boolean hasLoaded = false;
    public boolean isPaying = false;
    public boolean isChecked = false;
    protected boolean isCharging = false;
    /**
     * Set true while a showNextToast pass is running and false once the queue is found empty.
     */
    protected boolean isToastShowing = false; // 是否正在显示toast
    protected boolean isReady = false;
    protected boolean isFinished = false;
    protected boolean downloadSucceeded = true;
    protected int retryCount = 0;
    protected int doneCount = 0;
    protected int pendingCount = 0;

    protected int amountIndex = 0;
    protected int offsetIndex = 0;
    protected int columnCount = 0;
    protected int lastSelectedIndex = -1;

    protected int retryTimes = 0;
    /**
     * Time of the last shown toast. A queued toast is shown at once only when more than 2000 ms
     * have passed since then.
     */
    protected long lastToastTime = 0; // 上次显示toast的时间
    /**
     * Messages waiting to be shown, in order. The head is removed only after it has been
     * displayed.
     */
    protected ArrayList<String> toastQueue = new ArrayList<>();
    protected long startTime;
    protected long endTime;
    protected long elapsedTime;
    protected ChargeWayItem selectedChargeWay;
    /**
     * Posts delayed toasts. It must be non-null whenever a toast falls due within 2000 ms of the
     * previous one.
     */
    protected UiHandler handler;

    protected BatchOrderItem firstOrderItem;
    protected BatchOrderItem secondOrderItem;
    protected BatchOrderItem thirdOrderItem;
    protected BatchOrderItem fourthOrderItem;

    public BatchOrderChargeDialog(Context context) {
        super(context);
        context3 = context;
    }

    @Override
    protected View createContentView() {
        return null;
    }

    /**
     * Shows only the spinner and hides the error, quick-charge and waiting views. The recharge
     * bar's balance texts are reset to a " -- " placeholder.
     */
    protected void showLoadingState() {

        String str = getString2(R.string.batch_order_loading_fail) + "," + getString2(R.string.batch_order_loading_refresh);
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new TextAppearanceSpan(context3, R.style.style_text_color_6194d1),
                7, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorView.setText(str);
        errorView.setVisibility(View.GONE);
        quickChargeView.setVisibility(View.GONE);
        waitingView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (rechargeBar != null) {
            rechargeBar.setDeepText(String.format(context3.getString(R.string.batch_yue), " -- "));
            rechargeBar.setLightText(String.format(context3.getString(R.string.batch_yue), " -- "));
        }
        if (rechargeBar != null) {
            rechargeBar.setVisibility(View.VISIBLE);
        }
    }

    protected void initLoadingView() {
        // Does nothing without a content view. Otherwise it finds the shared views and starts the
        // three-bounce spinner animation right away.
        if (contentView != null) {
            quickChargeView = (QuickChargeView) contentView.findViewById(R.id.quick_charge_view);
            waitingView = (OperatingWaitingView) contentView.findViewById(R.id.charge_loading);
            loadingView = (SpinKitView) contentView.findViewById(R.id.spinKitView);
            loadingView.setColor(ContextCompat.getColor(context3, R.color.color_d5d9e0));
            loadingView.setIndeterminateDrawable(new ThreeBounceDrawable());
            loadingView.start();
        }
    }

    /**
     * 设置余额是否可见，并初始化余额
     */
    protected void setBalanceVisible(boolean visible) {
        // balanceContainer must already be assigned. Hiding touches only the container; showing
        // also resets the bar to the placeholder balance, disables its action and hides quick
        // charge.
        balanceContainer.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (visible) {
            if (rechargeBar != null) {
                rechargeBar.setDeepText(String.format(context3.getString(R.string.batch_yue), " -- "));
                rechargeBar.setLightText(String.format(context3.getString(R.string.batch_yue), " -- "));
            }
            if (rechargeBar != null) {
                rechargeBar.setActionEnable(false);
            }
            if (rechargeBar != null) {
                rechargeBar.setVisibility(View.VISIBLE);
            }
            quickChargeView.setVisibility(View.GONE);
        }
    }

    protected boolean canRecharge() {
        // Recharge is refused while any processing, charging or paying flag is set.
        return !isProcessing && !isCharging && !isPaying;
    }

    protected String getString2(int resId) {
        return context3.getString(resId);
    }


    /**
     * 以批量订购对话框为来源开始充值
     */
    protected void startBatchOrderCharge() {
        // Request code 119 uses startActivityForResult, so the result reaches the host activity's
        // onActivityResult.
        startChargeActivity("BatchOrderDialog", 119);
    }

    /**
     * 开始充值通用方法
     */
    public void startCharge(String source) {
        // -999 marks a plain launch that returns no result.
        startChargeActivity(source, -999);
    }

    private void startChargeActivity(String source, int requestCode) {
        if (context3 != null) {
            if (ChargeHelper.isChargeBlocked()) {
                return;
            }

            // The last used charge way supplies the url, key and name extras; this assumes
            // getLastChargeWay returns an item.
            ChargeWayItem item = ChargeInfoSetManager.getIntence().getLastChargeWay();
            Intent intent = ChargeHelper.getChargeIntent(context3);
            Bundle bundle = new Bundle();
            bundle.putString("url", item.Uri);
            bundle.putString("key", item.Key);
            bundle.putString("name", item.Name);
            if (!TextUtils.isEmpty(source)) {
                bundle.putString("source", source);
            }
            intent.putExtras(bundle);
            if (requestCode == -999) {
                context3.startActivity(intent);
            } else {
                // A real request code with a context that is not an Activity launches nothing.
                if (context3 instanceof Activity) {
                    ((Activity) context3).startActivityForResult(intent, requestCode);
                }
            }
        }
    }

    /**
     * 是否已经登录
     */
    public boolean isLoggedIn() {
        return QDUserManager.getInstance().isLogin();
    }

    /**
     * 登录
     */
    public void startLogin() {
        if (context3 != null) {
            Intent intent = new Intent();
            intent.setClass(context3, QDLoginActivity.class);
            // A BaseActivity host gets the login result under request code 100; any other context
            // starts login without a result.
            if (context3 instanceof BaseActivity) {
                ((Activity) context3).startActivityForResult(intent, 100);
            } else {
                context3.startActivity(intent);
            }
        }
    }

    public boolean isActivityFinishing() {
        // A null or non-Activity context counts as finishing.
        if (context3 != null && context3 instanceof Activity) {
            return ((Activity) context3).isFinishing();
        } else {
            return true;
        }
    }


    /**
     * Shows the head of the queue and then calls itself until the queue is empty. For example,
     * with ["a","b"] and the last toast 500 ms ago, "a" is posted for 2000 ms later. Once shown,
     * "b" finds a gap of about 0 ms and is delayed another 2000 ms.
     */
    public void showNextToast() {
        try {
            isToastShowing = true;

            final long time = System.currentTimeMillis();
            if (toastQueue.size() <= 0) {
                isToastShowing = false;
                return;
            }

            // The head is only read here, so messages added while a delay is pending are appended
            // behind it.
            final String s = toastQueue.get(0);

            if (time - lastToastTime > 2000) {
                QDToast.show(context3, s, Toast.LENGTH_LONG);
                toastQueue.remove(0);
                lastToastTime = time;

                showNextToast();
            } else {
                // The delayed task removes index 0 when it runs and stamps lastToastTime at that
                // moment, so each toast starts the next 2000 ms wait.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        QDToast.show(context3, s, Toast.LENGTH_LONG);
                        toastQueue.remove(0);
                        lastToastTime = System.currentTimeMillis();

                        showNextToast();
                    }
                }, 2000);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    protected String getString(int resId) {
        // Null-safe unlike getString2, which calls context3 directly.
        return context3 == null ? "" : context3.getString(resId);
    }
}

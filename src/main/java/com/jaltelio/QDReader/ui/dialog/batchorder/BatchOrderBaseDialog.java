/*
 * Runs a purchase-and-download dialog for one book. It shows the price, the user's balance and the
 * coupon discount, and switches between a pay/download bar and a recharge view depending on
 * whether the balance covers the amount due. show() checks the network, registers a download
 * callback and then calls the subclass's loadPurchaseInfo(). Subclasses fill totalPrice, balance,
 * needBuy and the coupon fields, then call updateViewState(), which refreshes coupons before
 * prices. Download events for this bookId set the downloading flag, which drives whether the
 * action button is enabled, and a finished download triggers another loadPurchaseInfo().
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.autotracker.AutoTracker;
import com.jaltelio.QDReader.component.bll.callback.QDBookDownloadCallback;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeWayItem;
import com.jaltelio.QDReader.component.recharge.ChargeInfoSetManager;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.framework.core.UiHandler;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.framework.widget.threebounce.SpinKitView;
import com.jaltelio.QDReader.framework.widget.threebounce.ThreeBounceDrawable;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.view.QuickChargeView;
import com.jaltelio.QDReader.ui.view.RechargeBarView;
import com.jaltelio.QDReader.util.ChargeHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements Handler.Callback so that the UiHandler built in the constructor delivers its messages
 * to handleMessage().
 */
public abstract class BatchOrderBaseDialog extends BaseDialogBuilder implements Handler.Callback {
    private RelativeLayout couponLayout;
    private TextView couponIcon;
    private TextView couponName;

    /**
     * Created lazily once and then reused; it is registered on every show() and unregistered by
     * dismiss() or closeDialog().
     */
    protected QDBookDownloadCallback downloadCallback;
    protected UiHandler handler;
    protected QuickChargeView quickChargeView;
    protected RechargeBarView rechargeBarView;
    protected View loadingLayout;
    protected SpinKitView spinKitView;
    protected View chargingView;
    protected TextView bookNameView;
    protected TextView bookPriceView;

    protected CouponPopup couponDialog;
    protected long bookId;
    protected String bookTitle;
    /**
     * balance and totalPrice are compared directly against each other; only the quick-charge
     * amount divides their difference by 100.
     */
    protected long balance;
    protected int totalPrice;
    /**
     * Upper bound for usableCouponCount, which refreshCouponInfo() clamps to totalPrice.
     */
    protected int couponAmount;
    protected int couponPrice;
    protected int mtmActivityType;
    /**
     * Chooses between buying and only downloading, both for the action text in updateViewState()
     * and in the subclasses' click handlers.
     */
    protected boolean needBuy = true;
    /**
     * Set to min(couponAmount, totalPrice) by refreshCouponInfo(), or 0 when there are no coupons;
     * it is subtracted from totalPrice to give actualPayment.
     */
    protected int usableCouponCount = 0;
    /**
     * totalPrice minus usableCouponCount, floored at 0; updateViewState() compares it with balance
     * to pick which bar is shown.
     */
    private int actualPayment = 0;
    protected ArrayList<CouponItem> coupons = new ArrayList<>();
    /**
     * quickChargeSelected and otherChargeSelected are set by the two quick-charge listeners;
     * subclasses read quickChargeSelected in onChargeReturn() to decide whether to act after a
     * recharge.
     */
    protected boolean quickChargeSelected = false;
    protected boolean downloading = false;
    public boolean otherChargeSelected = false;
    /**
     * Assigned only in updateViewState() when the balance is short, then passed to
     * ChargeHelper.startRecharge() by the quick-charge click.
     */
    private ChargeWayItem chargeWay;

    public BatchOrderBaseDialog(Context context, long bookId, String bookTitle) {
        super(context);
        this.bookId = bookId;
        this.bookTitle = bookTitle;
        // The handler is tied to this dialog's handleMessage(); subclasses post delayed work on it
        // after a recharge returns.
        handler = new UiHandler(this);
    }

    @Override
    protected View createContentView() {
        // bindViews() must run after inflation, because every view lookup goes through
        // contentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.batch_order_pop_layout_for_whole_book, null);
        bindViews();
        return contentView;
    }

    protected void bindViews() {
        loadingLayout = contentView.findViewById(R.id.batch_order_loading_layout);
        spinKitView = contentView.findViewById(R.id.spinKitView);
        spinKitView.setColor(ContextCompat.getColor(context, R.color.color_d5d9e0));
        spinKitView.setIndeterminateDrawable(new ThreeBounceDrawable());
        // Starts the loading animation at once; loadingLayout visibility, toggled by
        // setLoadingVisible(), decides whether it is actually seen.
        spinKitView.start();
        chargingView = contentView.findViewById(R.id.pbCharging);
        bookNameView = contentView.findViewById(R.id.tvBookName);
        bookPriceView = contentView.findViewById(R.id.tvBookPrice);
        couponLayout = contentView.findViewById(R.id.coupon_layout);
        couponIcon = contentView.findViewById(R.id.coupon_icon);
        couponName = contentView.findViewById(R.id.coupon_name);
        rechargeBarView = contentView.findViewById(R.id.rechargeBarView);
        quickChargeView = contentView.findViewById(R.id.quickChargeView);

        quickChargeView.setQuickChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isLoggedIn()) {
                    requestLogin();
                    return;
                }
                otherChargeSelected = false;
                quickChargeSelected = true;
                // The shortfall ignores coupons and is rounded to two decimals, e.g. totalPrice
                // 1500 and balance 300 give 1200 / 100 = 12.0.
                double needPay = ChargeHelper.roundDouble((double) (totalPrice - balance) / 100, 2);
                // The cast requires context to be a BaseActivity; any other Context throws
                // ClassCastException here.
                ChargeHelper.startRecharge((BaseActivity) context, needPay, chargeWay, null);
                Logger.d("BatchOrderDialogForFullBook", "快捷充值，金额：" + needPay);
            }
        });

        quickChargeView.setOtherChargeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                otherChargeSelected = true;
                quickChargeSelected = false;
                ((BaseActivity) context).openRechargeWithSource("BatchOrderDialog", 119);
                Logger.d("BatchOrderDialogForFullBook", "普通充值");
            }
        });

        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides this dialog first; dismiss() also unregisters the download callback, and
                // the popup's dismiss listener calls show(), which registers it again and reloads
                // purchase info.
                dismiss();
                // The type and the coupon list are passed only when the popup is first created;
                // later clicks reuse that instance.
                if (couponDialog == null) {
                    couponDialog = new CouponPopup(context);
                    couponDialog.setType(usableCouponCount);
                    couponDialog.updateData(coupons, null);
                    couponDialog.show();
                } else {
                    if (!couponDialog.isShowing()) {
                        couponDialog.show();
                    }
                }
                // Replaced on each click, so only one listener reopens this dialog.
                couponDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        show();
                    }
                });
                AutoTracker.trackClick(((BaseActivity) context).getSimpleClassName(), "1", "layoutCoupon",
                        String.valueOf(bookId), null, null, null, null, null);
            }
        });

        // Starts with the quick-charge view hidden and a placeholder price; updateViewState() sets
        // the real values once the subclass has loaded data.
        quickChargeView.setViewType(1);
        rechargeBarView.setViewType(1);
        quickChargeView.setVisibility(View.GONE);
        bookNameView.setText(bookTitle);
        bookPriceView.setText(String.format("--%1$s", getStringRes(R.string.dian)));
    }

    @Override
    public void dismiss() {
        // Unregisters before the superclass dismisses, so download events stop updating views that
        // are no longer shown.
        if (downloadCallback != null && context != null) {
            downloadCallback.unregister(context);
        }

        super.dismiss();
    }

    public void closeDialog() {
        // When the dialog is already hidden, dismiss() would not run, so the callback is
        // unregistered directly.
        if (isShowing()) {
            dismiss();
        } else if (downloadCallback != null && context != null) {
            downloadCallback.unregister(context);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Reports every message as handled without acting on it.
        return true;
    }

    @Override
    public void show() {
        // Without a network connection the dialog is never shown and only a toast appears.
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        super.show();
        // Read from the download manager before updateDownloadState(), so reopening during a
        // running download keeps the action button disabled.
        downloading = QDBookDownloadManager.getInstance().isDownloading(bookId);
        registerDownloadCallback();
        // Draws the values from the previous load, or zeros on first show, until
        // loadPurchaseInfo() answers.
        updatePriceText();
        updateDownloadState();
        loadPurchaseInfo();
    }

    private void refreshCouponInfo() {
        // Reset first, so an empty or null coupon list leaves the count at 0 and the layout
        // hidden.
        usableCouponCount = 0;
        if (coupons == null || coupons.size() <= 0) {
            couponLayout.setVisibility(View.GONE);
            return;
        }
        // Clamps the usable amount to the price, e.g. couponAmount 500 with totalPrice 300 gives
        // 300.
        if (couponAmount >= totalPrice) {
            usableCouponCount = totalPrice;
        } else {
            usableCouponCount = couponAmount;
        }
        couponIcon.setBackgroundResource(R.drawable.rectangle_gradient_ed424b_radius_4_shape);
        couponIcon.setText(context.getString(R.string.di));
        couponName.setText(context.getString(R.string.coupon_count_info, String.valueOf(usableCouponCount)));

        if (usableCouponCount > 0) {
            couponLayout.setVisibility(View.VISIBLE);
            AutoTracker.trackImpression(((BaseActivity) context).getSimpleClassName(), String.valueOf(bookId), "1",
                    null, null, "tip", null);
        } else {
            couponLayout.setVisibility(View.GONE);
        }
    }

    private void updatePriceText() {
        // E.g. totalPrice 300 with usableCouponCount 300 gives 0; a larger coupon is floored to 0,
        // not a negative value.
        actualPayment = totalPrice - usableCouponCount;
        if (actualPayment < 0) {
            actualPayment = 0;
        }
        bookNameView.setText(bookTitle);
        bookPriceView.setText(String.format(getStringRes(R.string.yue_dian), totalPrice));

        // An unknown balance (logged out, or negative) is displayed as "--".
        boolean userLogin = QDUserManager.getInstance().isLogin() && balance >= 0;
        String ba = userLogin ? String.valueOf(balance) : "--";
        String affordAmountStr = context.getString(R.string.batch_yue, ba);
        String needPayStr = context.getString(R.string.batch_order_actual_payment, String.valueOf(actualPayment));
        // Colours the balance from index 3 up to two characters before the end, so the formatted
        // text must be at least five characters long or setSpan throws.
        int affordLastIndex = affordAmountStr.length() - 2;
        SpannableString affordAmountSpannable = new SpannableString(affordAmountStr);
        affordAmountSpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)),
                3, affordLastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The first three characters and the last one stay dark and the part between them is red;
        // the whole string is bold, e.g. a 10-character text is red at indices 3 to 8.
        int mustPayLastIndex = needPayStr.length() - 1;
        SpannableString mustPaySpannable = new SpannableString(needPayStr);
        mustPaySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)),
                0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mustPaySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.batch_order_selected_red)),
                3, mustPayLastIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mustPaySpannable.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3b3f47)),
                mustPayLastIndex, needPayStr.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mustPaySpannable.setSpan(new StyleSpan(Typeface.BOLD),
                0, needPayStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        rechargeBarView.setLightText(mustPaySpannable);
        rechargeBarView.setDeepText(affordAmountSpannable);
        quickChargeView.setDeepText(affordAmountSpannable);
    }

    // 根据更新好的totalPrice，balance等变量来更新价格、余额和购买/充值按钮
    protected void updateViewState() {
        refreshCouponInfo();
        updatePriceText();

        // A sufficient balance shows the buy/download bar; otherwise the quick-charge view
        // replaces it.
        if (balance >= actualPayment) {
            if (rechargeBarView.getVisibility() != View.VISIBLE) {
                rechargeBarView.setVisibility(View.VISIBLE);
            }
            if (quickChargeView.getVisibility() != View.GONE) {
                quickChargeView.setVisibility(View.GONE);
            }
            if (needBuy) {
                rechargeBarView.setActionText(getStringRes(R.string.dingyue_xiazai));
            } else {
                rechargeBarView.setActionText(getStringRes(R.string.xiazaizhengben));
            }
        } else {
            if (rechargeBarView.getVisibility() != View.GONE) {
                rechargeBarView.setVisibility(View.GONE);
            }
            if (quickChargeView.getVisibility() != View.VISIBLE) {
                quickChargeView.setVisibility(View.VISIBLE);
            }
            // The last used charge way is both shown and stored in chargeWay, for the quick-charge
            // click to use.
            chargeWay = ChargeInfoSetManager.getIntence().getLastChargeWay();
            quickChargeView.showOtherCharge(chargeWay);
            // Uses the same shortfall as the click handler, e.g. totalPrice 1500 and balance 300
            // are shown as 12.0.
            double needPay = (double) (totalPrice - balance) / 100;
            quickChargeView.setQuickChargeText(chargeWay.Name + " ¥ " + ChargeHelper.roundDouble(needPay, 2));
        }
    }

    protected void setLoadingVisible(boolean isVisible) {
        if (isVisible) {
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
        }
    }

    protected void setChargingVisible(boolean isVisible) {
        if (isVisible) {
            chargingView.setVisibility(View.VISIBLE);
        } else {
            chargingView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the book only when it is not yet on the shelf and findByQdBookId() returns a record;
     * otherwise nothing happens.
     */
    protected void addBookToShelf() {
        if (!BookShelfManager.getInstance().isInShelf(bookId)) {
            BookItem bookItem = BookShelfManager.getInstance().findByQdBookId(bookId);
            if (bookItem != null) {
                BookShelfManager.getInstance().addBook(bookItem, false, false);
            }
        }
    }

    protected void registerDownloadCallback() {
        if (downloadCallback == null) {
            downloadCallback = new QDBookDownloadCallback() {
                @Override
                public void onDownloadUpdated(long qdbookid, int code) {
                    // Each handler ignores events for other books, since the callback receives
                    // downloads for any bookId.
                    if (qdbookid == bookId) {
                        Logger.d("BatchOrderDialogForFullBook", "下载回调：updateListFinish" +
                                "    qdbookid = " + qdbookid + "    code = " + code);
                    }
                }

                @Override
                protected void onDownloadProgress(long qdbookid, int progress) {
                    if (qdbookid == bookId) {
                        Logger.d("BatchOrderDialogForFullBook", "下载回调：downLoadChapterList" +
                                "    qdbookid = " + qdbookid + "    progress = " + progress);

                        // Progress is shown in the action button text while the button stays
                        // disabled.
                        rechargeBarView.setActionText(context == null ? "" : context.getString(R.string.batch_download_persent, progress));
                    }
                }

                @Override
                protected void onDownloadFinished(long qdbookid) {
                    if (qdbookid == bookId) {
                        Logger.d("BatchOrderDialogForFullBook", "下载回调：downLoadFinish" +
                                "    qdbookid = " + qdbookid);
                        // Re-enables the action, shows a success toast and reloads purchase info,
                        // so needBuy and prices reflect the finished download.
                        downloading = false;
                        updateDownloadState();
                        QDToast.show(context, getStringRes(R.string.xiazaichenggong), true);
                        rechargeBarView.setProgressBarStatus(false);
                        rechargeBarView.setActionEnable(true);
                        rechargeBarView.setActionText(getStringRes(R.string.audio_download_wholesale));
                        loadPurchaseInfo();
                    }
                }

                @Override
                protected void onDownloadStarted(long qdbookid) {
                    if (qdbookid == bookId) {
                        Logger.d("BatchOrderDialogForFullBook", "下载回调：beginDownLoad" +
                                "    qdbookid = " + qdbookid);
                        // Disables the action button so no second buy or download starts while
                        // this one runs.
                        downloading = true;
                        updateDownloadState();
                    }
                }

                @Override
                protected void onDownloadError(long qdbookid, int code, String message) {
                    if (qdbookid == bookId) {
                        Logger.d("BatchOrderDialogForFullBook", "下载回调：downloadError" +
                                "    qdbookid = " + qdbookid + "    msg = " + message);
                        // An error re-enables the action and shows the message in a toast.
                        downloading = false;
                        updateDownloadState();
                        QDToast.show(context, message, 1);
                    }
                }
            };
        }

        // Registers on every call, including for an instance that already exists, because
        // dismiss() unregisters it.
        downloadCallback.register(context);
    }

    /**
     * Shows the progress bar and disables the action exactly while downloading is true.
     */
    public void updateDownloadState() {
        if (downloading) {
            rechargeBarView.setProgressBarStatus(true);
            rechargeBarView.setActionEnable(false);
        } else {
            rechargeBarView.setProgressBarStatus(false);
            rechargeBarView.setActionEnable(true);
        }
    }

    /**
     * These hooks do nothing here; the subclasses override them to react when a recharge screen
     * returns or is closed.
     */
    public void onChargeReturn() {
    }

    public void onChargeDismissed() {
    }

    protected String getStringRes(int res) {
        // Returns "" instead of throwing when context is null.
        return context == null ? "" : context.getString(res);
    }

    protected void parseBalanceResponse(String json) {
        try {
            JSONObject response = new JSONObject(json);
            JSONObject dataObject = response.optJSONObject("Data");
            // Both values change only when Data contains Balance; a missing TotalPrice then sets
            // totalPrice to 0, and any parse error is only logged.
            if (dataObject != null && dataObject.has("Balance")) {
                balance = dataObject.optLong("Balance");
                totalPrice = dataObject.optInt("TotalPrice", 0);
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    protected boolean isLoggedIn() {
        // Counts as logged in only when context is a BaseActivity whose isRefreshing() returns
        // true.
        return context != null && context instanceof BaseActivity && ((BaseActivity) context).isRefreshing();
    }

    protected void requestLogin() {
        // Calls showRewardDialog() on the activity; with any other context it does nothing.
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).showRewardDialog();
        }
    }

    /**
     * Implementations fetch price and balance, fill the protected fields and call
     * updateViewState().
     */
    protected abstract void loadPurchaseInfo();
}

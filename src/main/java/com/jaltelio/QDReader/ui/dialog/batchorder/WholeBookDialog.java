/*
 * Fetches status with BookRequestApi.postBookStatus, buys with buyChapterByType type 2, then
 * downloads or preloads the book. An action tap buys when needBuy is true, where success adds the
 * book to the shelf, parses the balance and downloads, and otherwise only downloads. isBuying
 * drops repeat purchases and is reset on each show(). A returned quick charge waits three seconds
 * and then reloads purchase info instead of buying directly.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.api.BookRequestApi;
import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.other.ChapterDownloadChecker;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class WholeBookDialog extends BatchOrderBaseDialog implements android.view.View.OnClickListener {

    /**
     * True while buyChapterByType is in flight; both callbacks and show() clear it.
     */
    private boolean isBuying;

    public WholeBookDialog(Context context, long bookId, String bookTitle) {
        super(context, bookId, bookTitle);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Routes the recharge bar's action button to onClick().
        rechargeBarView.setActionListener(this);
    }

    @Override
    public void onClick(View v) {
        // Unlike the volume dialog, there is no fast-click guard here; buyWholeBook() relies on
        // isBuying and its own login check.
        if (needBuy) {
            UedasUidLoader.track("qd_E84", false,
                    new IdNamePair(20161017, String.valueOf(bookId)));
            buyWholeBook();
        } else {
            downloadWholeBook();
        }
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
        // Also unregisters the ChapterDownloadChecker callback and drops pending handler posts,
        // which cancels a delayed post-charge reload.
        if (context != null) {
            ChapterDownloadChecker.getInstance().unregisterDownloadCallback(context);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void show() {
        // A buy whose reply never called back must not block buying when the dialog is reopened.
        isBuying = false;
        super.show();
        UedasUidLoader.track("qd_P_details_buy_whole_book_popup", false,
                new IdNamePair(20161017, String.valueOf(bookId)));
    }

    @Override
    protected void loadPurchaseInfo() {
        if (!isLoggedIn()) {
            requestLogin();
            return;
        }
        // The spinner is hidden in both callbacks; here no flag prevents overlapping requests.
        setLoadingVisible(true);
        BookRequestApi.postBookStatus(context, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String messageString, int outCacheTag) {
                setLoadingVisible(false);
                int result = json.optInt("Result", -1);
                String message = json.optString("Message", "");
                JSONObject dataObject = json.optJSONObject("Data");
                // Result 0 or 401 with Data proceeds; -2 requests login and returns, and anything
                // else is passed to onFailure() with the server message.
                if (result == 0 && dataObject != null) {
                    // do nothing
                } else if (result == -2) {
                    requestLogin();
                    return;
                } else if (result == 401 && dataObject != null) {
                    // do nothing
                } else {
                    onFailure(null, message);
                    return;
                }

                // A missing TotalPrice or Balance reads as 0, NeedBuy defaults to buying, and
                // MTMActivityType defaults to 0.
                totalPrice = dataObject.optInt("TotalPrice");
                balance = dataObject.optLong("Balance");
                needBuy = dataObject.optInt("NeedBuy", 1) == 1;
                mtmActivityType = dataObject.optInt("MTMActivityType", 0);
                couponAmount = dataObject.optInt("CouponAmount");
                couponPrice = dataObject.optInt("CouponPrice");

                JSONArray couponArray = dataObject.optJSONArray("Coupons");
                // Cleared before refilling, so reloads replace the coupon list instead of
                // appending to it.
                coupons.clear();
                if (couponArray != null && couponArray.length() > 0) {
                    for (int i = 0; i < couponArray.length(); ++i) {
                        JSONObject couponObject = couponArray.optJSONObject(i);
                        CouponItem couponItem = new CouponItem(couponObject);
                        coupons.add(couponItem);
                    }
                }
                updateViewState();
            }

            @Override
            public void onFailure(QDHttpResp errorResp, String message) {
                setLoadingVisible(false);
                if (errorResp != null) {
                    int code = errorResp.getCode();
                    if (code == 401) {
                        requestLogin();
                        String resultMessage = ErrorCode.getResultMessage(code);
                        QDToast.show(context, resultMessage, 1);
                    } else {
                        message = FormatUtils.isBlank(message) ? ErrorCode.getResultMessage(code) : message;
                        QDToast.show(context, message, 1);
                    }
                } else {
                    // With no HTTP response a blank message falls back to the generic failure
                    // string.
                    message = FormatUtils.isBlank(message) ? context.getString(R.string.failure) : message;
                    QDToast.show(context, message, 1);
                }
            }
        });
    }

    private void buyWholeBook() {
        // Drops a second purchase while one is still pending.
        if (isBuying) {
            return;
        }
        if (!isLoggedIn()) {
            requestLogin();
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        isBuying = true;
        BuyApi.buyChapterByType(context, bookId, 2, null, new BuyApi.BuyCallback() {
            @Override
            public void onSuccess(String json) {
                // On success the book is put on the shelf, balance and price are taken from the
                // reply, and then the download starts.
                isBuying = false;
                addBookToShelf();
                parseBalanceResponse(json);
                downloadWholeBook();
            }

            @Override
            public void onError(int code, String message) {
                isBuying = false;
                // Error code -1109315 ends the purchase without a toast.
                if (code == -1109315) {
                    return;
                }
                message = FormatUtils.isBlank(message) ? ErrorCode.getResultMessage(code) : message;
                QDToast.show(context, message, 1);
            }
        });
    }

    private void downloadWholeBook() {
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        // Always registers the callback, so progress and finish events update this dialog.
        registerDownloadCallback();
        if (!QDBookDownloadManager.getInstance().isDownloading(bookId)) {
            // isJingPai books go through startPreload(bookId, true, false); the rest use
            // startDownload(bookId, true, true), and nothing starts if a download is already
            // running.
            if (BookShelfManager.getInstance().isJingPai(bookId)) {
                QDBookDownloadManager.getInstance().startPreload(bookId, true, false);
            } else {
                QDBookDownloadManager.getInstance().startDownload(bookId, true, true);
            }
        }
    }

    @Override
    public void onChargeReturn() {
        // Acts only when the recharge began from quick charge and the dialog is still visible.
        if (quickChargeSelected && isShowing()) {
            quickChargeView.setVisibility(View.GONE);
            rechargeBarView.setVisibility(View.VISIBLE);
            setChargingVisible(true);
            // After 3000 ms the charging indicator is hidden and purchase info is reloaded, so the
            // new balance decides whether the pay bar appears.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quickChargeSelected = false;
                    setChargingVisible(false);
                    loadPurchaseInfo();
                }
            }, 3000);
        }
    }

    @Override
    public void onChargeDismissed() {
        // Reset so a later recharge return does not trigger the delayed reload.
        quickChargeSelected = false;
    }
}

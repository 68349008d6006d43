/*
 * Fetches price data with BuyApi.fetchBookInfo, buys with buyChapterByType type 1 and then starts
 * a download of the book. A click on the action bar either buys, where success adds the book to
 * the shelf, parses the new balance and downloads, or only downloads when needBuy is false. The
 * loadingInProgress and purchasingVolumes flags drop repeat requests while one is in flight. After
 * a quick charge returns, the dialog waits three seconds and then retries the purchase.
 */
package com.jaltelio.QDReader.ui.dialog.batchorder;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.api.BuyApi;
import com.jaltelio.QDReader.component.bll.manager.QDBookDownloadManager;
import com.jaltelio.QDReader.component.entity.bookorder.CouponItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.constant.ErrorCode;
import com.jaltelio.QDReader.core.network.JsonCallback;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class VolumeBookDialog extends BatchOrderBaseDialog implements android.view.View.OnClickListener {
    /**
     * Set while fetchBookInfo is in flight, so repeat calls to loadPurchaseInfo() return at once;
     * both callbacks clear it.
     */
    private boolean loadingInProgress;
    /**
     * Set while buyChapterByType is in flight; both buy callbacks clear it.
     */
    private boolean purchasingVolumes;

    public VolumeBookDialog(Context context, long bookId, String bookTitle) {
        super(context, bookId, bookTitle);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Routes the pay/download button on the recharge bar to onClick().
        rechargeBarView.setActionListener(this);
    }

    @Override
    public void closeDialog() {
        super.closeDialog();
    }

    @Override
    public void show() {
        // Clears both flags before show(), because onClick() ignores taps while
        // quickChargeSelected is still true from an earlier quick charge.
        quickChargeSelected = false;
        otherChargeSelected = false;

        super.show();
        UedasUidLoader.track("qd_P_volumes_download show", false);
    }

    @Override
    public void onClick(View v) {
        // Taps are ignored when they come too fast or while a quick charge is pending.
        if (ClickUtil.isFastClick() || quickChargeSelected) return;
        if (!isLoggedIn()) {
            requestLogin();
            return;
        }
        if (needBuy) {
            buyVolumes();
        } else {
            downloadVolumes();
        }
        UedasUidLoader.track("qd_F196", false,
                new IdNamePair(20161017, String.valueOf(bookId)));
    }

    @Override
    protected void loadPurchaseInfo() {
        if (loadingInProgress) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }
        if (!isLoggedIn()) {
            requestLogin();
            return;
        }

        setLoadingVisible(true);
        loadingInProgress = true;
        BuyApi.fetchBookInfo(context, bookId, new JsonCallback() {
            @Override
            public void onSuccess(JSONObject json, String messageString, int outCacheTag) {
                loadingInProgress = false;
                int result = json.optInt("Result", -1);
                String message = json.optString("Message", "");
                JSONObject data = json.optJSONObject("Data");
                boolean shouldFail = true;

                // Result 0 or 401 with a Data object is treated as success; -2 asks for login
                // without a toast, and anything else goes to onFailure() with the server message.
                if ((result == 0 || result == 401) && data != null) {
                    shouldFail = false;
                } else if (result == -2) {
                    requestLogin();
                    return;
                }

                if (shouldFail) {
                    onFailure(null, message);
                    return;
                }

                // NeedBuy defaults to 1, so a missing key means buying; Activity defaults to -1,
                // which skips the free-download branch of updateViewState().
                totalPrice = data.optInt("TotalPrice", 0);
                balance = data.optLong("Balance", 0);
                needBuy = data.optInt("NeedBuy", 1) == 1;
                mtmActivityType = data.optInt("Activity", -1);
                couponAmount = data.optInt("CouponAmount");
                couponPrice = data.optInt("CouponPrice");
                JSONArray couponArray = data.optJSONArray("Coupons");
                // The coupon list is replaced, not appended to, so reloading never duplicates
                // coupons.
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
                loadingInProgress = false;
                setLoadingVisible(false);
                if (errorResp != null) {
                    int code = errorResp.getCode();
                    // HTTP 401 both requests login and shows the matching error message; other
                    // codes use the server message, or the code's text when that message is blank.
                    if (code == 401) {
                        requestLogin();
                        String resultMessage = ErrorCode.getResultMessage(code);
                        QDToast.show(context, resultMessage, 1);
                    } else {
                        message = FormatUtils.isBlank(message) ? ErrorCode.getResultMessage(code) : message;
                        QDToast.show(context, message, 1);
                    }
                } else {
                    // Without an HTTP response a blank message falls back to the generic failure
                    // string.
                    message = FormatUtils.isBlank(message) ? getStringRes(R.string.failure) : message;
                    QDToast.show(context, message, 1);
                }
            }
        });
    }

    @Override
    protected void updateViewState() {
        // Hides the spinner before either branch runs.
        setLoadingVisible(false);

        // Activity type 0 only shows the limited-free notice and closes the dialog; no prices are
        // drawn.
        if (mtmActivityType == 0) {
            String notice = getStringRes(R.string.download_notice_limited_free);
            QDToast.show(context, notice, 1);
            if (isShowing()) {
                dismiss();
            }
            return;
        }

        super.updateViewState();
    }

    private void buyVolumes() {
        // A second tap while the purchase request runs does nothing.
        if (purchasingVolumes) return;

        if (!isLoggedIn()) {
            requestLogin();
            return;
        }

        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        purchasingVolumes = true;
        BuyApi.buyChapterByType(context, bookId, 1, null, new BuyApi.BuyCallback() {
            @Override
            public void onSuccess(String json) {
                purchasingVolumes = false;
                // The order matters: shelf first, then balance and price from the reply, then the
                // download.
                addBookToShelf();
                parseBalanceResponse(json);
                downloadVolumes();
            }

            @Override
            public void onError(int code, String message) {
                purchasingVolumes = false;
                // Error code -1109315 ends the purchase silently, with no toast.
                if (code == -1109315) {
                    return;
                }
                message = FormatUtils.isBlank(message) ? ErrorCode.getResultMessage(code) : message;
                QDToast.show(context, message, 1);
            }
        });
    }

    private void downloadVolumes() {
        if (!NetworkUtil.isNetworkAvailable()) {
            QDToast.show(context, ErrorCode.getResultMessage(-10004), 1);
            return;
        }

        addBookToShelf();
        // Registers only when no callback exists yet; show() has normally already registered one.
        if (downloadCallback == null) {
            registerDownloadCallback();
        }
        // Avoids starting a second download while one is already running.
        if (!QDBookDownloadManager.getInstance().isDownloading(bookId)) {
            QDBookDownloadManager.getInstance().startDownload(bookId, true, true);
        }
    }

    @Override
    public void onChargeReturn() {
        // Acts only when the recharge came from the quick-charge button and this dialog is still
        // on screen.
        if (quickChargeSelected && isShowing()) {
            quickChargeView.setVisibility(View.GONE);
            rechargeBarView.setVisibility(View.VISIBLE);
            setChargingVisible(true);
            // Shows the charging indicator for 3000 ms, then clears the flag and retries the
            // purchase.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    quickChargeSelected = false;
                    setChargingVisible(false);
                    buyVolumes();
                }
            }, 3000);
        }
    }

    @Override
    public void onChargeDismissed() {
        // Clears the flag so onClick() accepts taps again after the recharge screen is closed
        // without paying.
        quickChargeSelected = false;
    }
}

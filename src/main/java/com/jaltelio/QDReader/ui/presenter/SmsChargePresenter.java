/*
 * Splits an SMS-verified payment into two steps. placeOrderWithPhone creates a charge process with
 * the amounts and phone number, places an order and stores the returned order; payWithAuthCode
 * later pays that stored order with the code the user received, but only if the amounts still
 * match those of the order. handleResult forwards external results to the same process.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChargeResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.entity.recharge.PlaceOrderInfo;
import com.jaltelio.QDReader.component.recharge.ChargeServiceWrapper;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.ChargeContract;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsChargePresenter extends BaseChargePresenter {

    private IChargeProcess chargeProcess;
    private rx.Subscription placeOrderSubscription;
    /**
     * Separate from the order subscription, so sending a code does not cancel order placement, and
     * a new code cancels only the previous payment.
     */
    private rx.Subscription paySubscription;


    public SmsChargePresenter(Context context, ChargeContract.ChargeView view, int chargeType) {
        super(context, view, chargeType);
    }

    /**
     * Null until an order arrives; it is reset on every new request so payment cannot use an order
     * placed for an earlier phone or amount.
     */
    private PlaceOrderInfo placeOrderInfo;
    /**
     * The amounts of the last order request, compared against the amounts given when paying.
     */
    private PayRequestInfo payRequestInfo;

    public void placeOrderWithPhone(long qdAmount, double amount, String phoneNumber) {
        if (placeOrderSubscription != null && !placeOrderSubscription.isUnsubscribed()) {
            placeOrderSubscription.unsubscribe();
        }

        payRequestInfo = new PayRequestInfo(qdAmount, amount);
        payRequestInfo.setPhoneNumber(phoneNumber);
        // Cleared before placing the new order, so an auth code entered while it is pending gets
        // the "get validate code first" message.
        placeOrderInfo = null;
        chargeProcess = ChargeServiceWrapper.getInstance().createProcess(context, chargeType, payRequestInfo);
        placeOrderSubscription = chargeProcess.placeOrder()
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<PlaceOrderInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (getView() != null) {
                            getView().showError(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onNext(PlaceOrderInfo placeOrderInfo) {
                        // Storing the order is the only effect of success; the view is not updated
                        // here.
                        SmsChargePresenter.this.placeOrderInfo = placeOrderInfo;
                    }
                });
    }

    /**
     * Pays only when a view is attached, an order has arrived and the amounts are the same as in
     * that order request.
     */
    public void payWithAuthCode(long qdAmount, double amount, String phoneNumber, String authCode) {
        ChargeContract.ChargeView view = getView();
        if (view != null) {
            if (chargeProcess != null && payRequestInfo != null && placeOrderInfo != null) {
                // 金额未修改
                if (payRequestInfo.getQdAmount() == qdAmount && payRequestInfo.getAmount() == amount) {
                    // Both values must match exactly; for example an order for 100 followed by
                    // payment for 200 shows the amount-changed message and nothing is paid.
                    if (paySubscription != null && !paySubscription.isUnsubscribed()) {
                        paySubscription.unsubscribe();
                    }

                    JSONObject jsonExtra = new JSONObject();
                    try {
                        // The code travels in the order's extraInfo under "message_auth_code"; a
                        // JSON error is only printed, and the payment still goes ahead.
                        jsonExtra.put("message_auth_code", authCode);
                    } catch (JSONException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Replaces extraInfo on the stored order, so paying again with a new code
                    // sends only the newest code.
                    placeOrderInfo.extraInfo = jsonExtra;
                    paySubscription = chargeProcess.pay(placeOrderInfo)
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .subscribe(new rx.Subscriber<ChargeResultInfo>() {
                                @Override
                                public void onStart() {
                                    if (getView() != null) {
                                        getView().showLoading();
                                    }
                                }

                                @Override
                                public void onCompleted() {
                                    if (getView() != null) {
                                        getView().showEmptyState();
                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (getView() != null) {
                                        getView().showMessage(throwable.getMessage());
                                    }
                                }

                                @Override
                                public void onNext(ChargeResultInfo chargeResultInfo) {
                                    // Any emitted result refreshes the view; unlike
                                    // DirectChargePresenter, the status is not checked.
                                    if (getView() != null) {
                                        getView().showRefresh();
                                    }
                                }
                            });
                } else {
                    view.showMessage(context.getString(R.string.charge_error_message_qd_amount_changed));
                }
            } else {
                // Shown when no order has arrived yet: none was requested, it is still pending, or
                // placing it failed.
                view.showMessage(context.getString(R.string.charge_error_message_please_get_validate_code_first));
            }
        }
    }

    @Override
    public void handleResult(Object result) {
        if (chargeProcess != null) {
            chargeProcess.payEnd(result);
        }
    }
}

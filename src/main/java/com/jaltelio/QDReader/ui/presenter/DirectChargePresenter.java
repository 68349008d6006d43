/*
 * Runs a single-step payment for one channel: startPay builds a pay request, creates a charge
 * process for the channel, places an order and, once the order arrives, pays it, then reports the
 * outcome to the view. The process is kept in a field so handleResult can pass a later external
 * result to payEnd on that same process. Item loading is inherited from BaseChargePresenter.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChargeResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.entity.recharge.PlaceOrderInfo;
import com.jaltelio.QDReader.component.recharge.ChargeServiceWrapper;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;
import com.jaltelio.QDReader.ui.contract.ChargeContract;

import rx.Observable;

public class DirectChargePresenter extends BaseChargePresenter {

    private IChargeProcess chargeProcess;
    /**
     * Kept apart from the inherited load subscription, so a payment and an item load do not cancel
     * each other.
     */
    private rx.Subscription placeOrderSubscription;

    public DirectChargePresenter(Context context, ChargeContract.ChargeView view, int chargeType) {
        super(context, view, chargeType);
    }

    public void startPay(long qdAmount, double amount) {
        // A second startPay cancels the first chain, and chargeProcess is replaced below, so
        // handleResult then goes to the newest process.
        if (placeOrderSubscription != null && !placeOrderSubscription.isUnsubscribed()) {
            placeOrderSubscription.unsubscribe();
        }

        PayRequestInfo payRequestInfo = new PayRequestInfo(qdAmount, amount);
        chargeProcess = ChargeServiceWrapper.getInstance().createProcess(context, chargeType, payRequestInfo);
        placeOrderSubscription = chargeProcess.placeOrder()
                .flatMap(new rx.functions.Func1<PlaceOrderInfo, Observable<ChargeResultInfo>>() {
                    @Override
                    public Observable<ChargeResultInfo> call(final PlaceOrderInfo placeOrderInfo) {
                        // This runs before observeOn, so on whatever thread placeOrder emits on,
                        // not necessarily the main thread.
                        if (getView() != null) {
                            getView().showEmptyState();
                        }
                        return chargeProcess.pay(placeOrderInfo);
                    }
                })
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

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (getView() != null) {
                            getView().showMessage(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onNext(ChargeResultInfo chargeResultInfo) {
                        if (getView() != null) {
                            // Status 0 refreshes the view, status 1 opens the returned url as the
                            // pay result, and any other status leaves the view as it is.
                            if (chargeResultInfo.status == 0) {
                                getView().showRefresh();
                            } else if (chargeResultInfo.status == 1) {
                                getView().showPayResult(chargeResultInfo.url);
                            }
                        }
                    }
                });
    }


    @Override
    public void handleResult(Object result) {
        // chargeProcess is null until the first startPay, so results arriving before that are
        // dropped.
        if (chargeProcess != null) {
            chargeProcess.payEnd(result);
        }
    }
}

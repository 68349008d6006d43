/*
 * Pays with a card in two steps, placing an order and then paying it, through a charge process
 * built for the inherited charge type, and reports progress to the view on the main thread.
 * payWithCard creates and keeps that process, and handleResult later passes outside result data to
 * the same process's payEnd.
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

public class ChargePresenter extends BaseChargePresenter {

    /**
     * The current payment chain, which a new payWithCard call cancels before it starts another.
     */
    private rx.Subscription subscription2;

    private IChargeProcess chargeProcess;

    public ChargePresenter(Context context, ChargeContract.ChargeView view, int chargeType) {
        super(context, view, chargeType);
    }

    public void payWithCard(long id, double amount, String sn, String pwd) {

        if (subscription2 != null && !subscription2.isUnsubscribed()) {
            subscription2.unsubscribe();
        }

        PayRequestInfo requestInfo = new PayRequestInfo(id, amount);
        requestInfo.setCardSn(sn);
        requestInfo.setCardPwd(pwd);
        chargeProcess = ChargeServiceWrapper.getInstance().createProcess(context, chargeType, requestInfo);

        // pay runs only after placeOrder emits, and it receives the order placeOrder returned.
        // Every view call below checks getView() for null first.
        subscription2 = chargeProcess.placeOrder().flatMap(new rx.functions.Func1<PlaceOrderInfo, Observable<ChargeResultInfo>>() {
            @Override
            public Observable<ChargeResultInfo> call(PlaceOrderInfo placeOrderInfo) {
                return chargeProcess.pay(placeOrderInfo);
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new rx.Subscriber<ChargeResultInfo>() {
            @Override
            public void onStart() {
                super.onStart();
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
            public void onNext(ChargeResultInfo resultInfo) {
                if (getView() != null) {
                    getView().showRefresh();
                }
            }

        });

    }

    @Override
    public void handleResult(Object data) {
        // Does nothing before the first payWithCard call, since the process is created there.
        if (chargeProcess != null) {
            chargeProcess.payEnd(data);
        }
    }

}

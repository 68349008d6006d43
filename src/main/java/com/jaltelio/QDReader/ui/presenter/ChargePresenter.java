package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChargeResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.entity.recharge.PlaceOrderInfo;
import com.jaltelio.QDReader.component.recharge.ChargeServiceWrapper;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;
import com.jaltelio.QDReader.ui.contract.ChargeContract;

import rx.d_2;

public class ChargePresenter extends BaseChargePresenter {

    /**
     * Holds the order-then-pay chain so that a new card payment can cancel the previous one.
     */
    private rx.k subscription2;

    private IChargeProcess chargeProcess;

    public ChargePresenter(Context context, ChargeContract.ChargeView view, int chargeType) {
        super(context, view, chargeType);
    }

    public void payWithCard(long id, double amount, String sn, String pwd) {

        // A new call cancels any payment chain still running, so only the latest chain updates the
        // view.
        if (subscription2 != null && !subscription2.b()) {
            subscription2.j_();
        }

        PayRequestInfo requestInfo = new PayRequestInfo(id, amount);
        requestInfo.setCardSn(sn);
        requestInfo.setCardPwd(pwd);
        // The process is kept in a field so that handleResult can pass later data to the same
        // process.
        chargeProcess = ChargeServiceWrapper.getInstance().createProcess(context, chargeType, requestInfo);

        // The order is placed first; pay runs only on the order result, so a failed order never
        // reaches pay.
        subscription2 = chargeProcess.placeOrder().b(new rx.b.e<PlaceOrderInfo, d_2<ChargeResultInfo>>() {
            @Override
            public d_2<ChargeResultInfo> a(PlaceOrderInfo placeOrderInfo) {
                return chargeProcess.pay(placeOrderInfo);
            }
        }).a(rx.a.b.a_2.a()).b(new rx.j<ChargeResultInfo>() {
            @Override
            public void k_() {
                super.k_();
                if (getView() != null) {
                    getView().showLoading();
                }
            }

            @Override
            public void E_() {
                if (getView() != null) {
                    getView().showEmptyState();
                }

            }

            @Override
            public void a(Throwable throwable) {
                if (getView() != null) {
                    getView().showMessage(throwable.getMessage());
                }
            }

            @Override
            public void a(ChargeResultInfo resultInfo) {
                if (getView() != null) {
                    getView().showRefresh();
                }
            }

        });

    }

    @Override
    public void handleResult(Object data) {
        // When no payment was started here, the data is ignored.
        if (chargeProcess != null) {
            chargeProcess.payEnd(data);
        }
    }

}

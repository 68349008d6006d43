/*
 * Runs a payment through PayManager. Subscribing to placeOrder registers a result receiver, starts
 * the order, and turns the first broadcast into either an order id or a ChargeException. pay and
 * payEnd add no work of their own, so that one broadcast decides how the whole chain ends.
 */
package com.jaltelio.QDReader.component.recharge.process.sdk;

import android.content.Context;
import android.content.Intent;

import com.ixlefen.pay.core.PayManager;
import com.ixlefen.pay.core.PayResultReceiver;
import com.ixlefen.pay.core.model.OrderInfo;
import com.ixlefen.pay.core.model.PayResultItem;
import com.jaltelio.QDReader.component.entity.recharge.ChargeResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PlaceOrderInfo;
import com.jaltelio.QDReader.component.recharge.ChargeException;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;

import rx.Observable;
import rx.Subscriber;

/**
 * Pays through the pay module: the order is sent with PayManager.placeOrder, and the module's
 * result broadcast tells whether it went through: 1 is the order placed (its id goes on to the
 * payment), 0 is paid; any other code ends the chain with a ChargeException.
 */
public class PaySdkProcess implements IChargeProcess {
    private final Context context;
    private final OrderInfo orderInfo;

    public PaySdkProcess(Context context, OrderInfo orderInfo) {
        this.context = context;
        this.orderInfo = orderInfo;
    }

    @Override
    public Observable<PlaceOrderInfo> placeOrder() {
        // Nothing runs until a subscription. Each subscriber registers its own receiver and places
        // the order again, so subscribing twice sends two orders.
        return Observable.create(new Observable.OnSubscribe<PlaceOrderInfo>() {
            @Override
            public void call(final Subscriber<? super PlaceOrderInfo> subscriber) {
                // Registered before placeOrder so that a result broadcast sent at once is not
                // missed.
                PayManager.registerResultReceiver(context, new PayResultReceiver() {
                    @Override
                    public void onReceive(Context receiverContext, Intent intent) {
                        super.onReceive(receiverContext, intent);
                        // Unregistered on the first broadcast, whatever its code, so the receiver
                        // handles exactly one result and does not outlive the order.
                        PayManager.unregisterResultReceiver(context, this);
                        PayResultItem result = getResult();
                        // Both codes emit the result's order id; code 1 and code 0 both reach
                        // PlaceOrderInfo the same way.
                        if (result != null && (result.code == 0 || result.code == 1)) {
                            subscriber.onNext(new PlaceOrderInfo(result.orderId));
                            subscriber.onCompleted();
                        } else {
                            // A null result is reported as code -1 with no message.
                            subscriber.onError(new ChargeException(result != null ? result.code : -1,
                                    result != null ? result.info : null));
                        }
                    }
                });
                PayManager.placeOrder(context, orderInfo);
            }
        });
    }

    @Override
    public Observable<ChargeResultInfo> pay(PlaceOrderInfo orderInfo) {
        // Emits SUCCESS at once and never reads its argument, so any order emitted by placeOrder
        // goes on as paid.
        ChargeResultInfo resultInfo = new ChargeResultInfo();
        resultInfo.status = ChargeResultInfo.SUCCESS;
        return Observable.just(resultInfo);
    }

    @Override
    public void payEnd(Object data) {
    }
}

/*
 * Each step returns an RxJava Observable, so a caller chains placeOrder, then pay with the order
 * it emitted, and ends with payEnd on whatever the activity receives back.
 */
package com.jaltelio.QDReader.component.recharge.process;

import com.jaltelio.QDReader.component.entity.recharge.ChargeResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PlaceOrderInfo;

import rx.Observable;

/**
 * One payment through a channel: place the order, pay it, and take the result that the channel
 * hands back to the activity afterwards.
 */
public interface IChargeProcess {
    Observable<PlaceOrderInfo> placeOrder();

    Observable<ChargeResultInfo> pay(PlaceOrderInfo orderInfo);

    void payEnd(Object data);
}

/*
 * Contract that ChargeServiceWrapper forwards to and BaseChargeService partly implements.
 */
package com.jaltelio.QDReader.component.recharge;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChannelListInfo;
import com.jaltelio.QDReader.component.entity.recharge.NotifyResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;

import java.util.Map;

import rx.Observable;

/**
 * Recharge channel queries and payment-result notification, each returned as an Observable, plus creation
 * of the process that performs a payment on a channel.
 */
public interface ChargeService {

    /**
     * Reports a payment's outcome for one channel, passing caller-supplied query parameters, and
     * emits the resulting info.
     */
    Observable<NotifyResultInfo> notifyPayResult(Context context, int channelId, Map<String, String> queryParams);

    Observable<ChannelListInfo> getChannelList(Context context);

    /**
     * The WithParams variants take extra query parameters; the plain ones in BaseChargeService
     * pass null through to them.
     */
    Observable<ChannelListInfo> getChannelListWithParams(Context context, Map<String, String> queryParams);

    Observable<ChannelDetailInfo> getChannelDetailWithParams(Context context, int channelId, Map<String, String> queryParams);

    Observable<ChannelDetailInfo> getChannelDetail(Context context, int channelId);

    /**
     * Unlike the queries, returns the process directly rather than an Observable, built for one
     * channel and pay request.
     */
    IChargeProcess createProcess(Context context, int channelId, PayRequestInfo requestInfo);
}

/*
 * Process-wide ChargeService that forwards every call unchanged to a ChannelRepository. The
 * instance lives in a nested holder class, so it is created on the first getInstance call, and the
 * JVM's class initialization makes that creation happen once even under concurrent calls. Callers
 * depend only on the ChargeService contract, so the delegate can be changed in Holder alone.
 */
package com.jaltelio.QDReader.component.recharge;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChannelListInfo;
import com.jaltelio.QDReader.component.entity.recharge.NotifyResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.recharge.impl.ChannelRepository;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;

import java.util.Map;

import rx.Observable;

public class ChargeServiceWrapper implements ChargeService {

    private final ChargeService delegate;

    public static ChargeServiceWrapper getInstance() {
        return ChargeServiceWrapper.Holder.instance;
    }

    /**
     * Private so the only instance is the one Holder builds.
     */
    private ChargeServiceWrapper(ChargeService delegate) {
        this.delegate = delegate;
    }

    /**
     * Each override is a pure pass-through; behaviour, threading and errors are whatever the
     * delegate provides.
     */
    @Override
    public IChargeProcess createProcess(Context context, int channelId, PayRequestInfo requestInfo) {
        return this.delegate.createProcess(context, channelId, requestInfo);
    }

    @Override
    public Observable<ChannelDetailInfo> getChannelDetail(Context context, int channelId) {
        return this.delegate.getChannelDetail(context, channelId);
    }

    @Override
    public Observable<ChannelDetailInfo> getChannelDetailWithParams(Context context, int channelId, Map<String, String> queryParams) {
        return this.delegate.getChannelDetailWithParams(context, channelId, queryParams);
    }

    @Override
    public Observable<ChannelListInfo> getChannelList(Context context) {
        return this.delegate.getChannelList(context);
    }

    @Override
    public Observable<ChannelListInfo> getChannelListWithParams(Context context, Map<String, String> queryParams) {
        return this.delegate.getChannelListWithParams(context, queryParams);
    }

    @Override
    public Observable<NotifyResultInfo> notifyPayResult(Context context, int channelId, Map<String, String> queryParams) {
        return this.delegate.notifyPayResult(context, channelId, queryParams);
    }

    /**
     * Loaded only when getInstance first reads instance, which defers building the
     * ChannelRepository until then.
     */
    private static class Holder {
        private static final ChargeServiceWrapper instance = new ChargeServiceWrapper(new ChannelRepository());
    }


}

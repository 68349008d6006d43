/*
 * Partial ChargeService where the parameterless channel queries call their WithParams variants
 * with null parameters, leaving those variants and createProcess to subclasses.
 */
package com.jaltelio.QDReader.component.recharge.impl;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChannelListInfo;
import com.jaltelio.QDReader.component.entity.recharge.NotifyResultInfo;
import com.jaltelio.QDReader.component.recharge.ChargeService;

import java.util.Map;

import rx.Observable;

public abstract class BaseChargeService implements ChargeService {

    @Override
    public Observable<ChannelDetailInfo> getChannelDetail(Context context, int channelId) {
        // A subclass overriding only getChannelDetailWithParams thus serves both calls, and must
        // accept null queryParams.
        return getChannelDetailWithParams(context, channelId, null);
    }

    @Override
    public Observable<ChannelListInfo> getChannelList(Context context) {
        return getChannelListWithParams(context, null);
    }

    @Override
    public Observable<NotifyResultInfo> notifyPayResult(Context context, int channelId, Map<String, String> queryParams) {
        return null;
    }
}

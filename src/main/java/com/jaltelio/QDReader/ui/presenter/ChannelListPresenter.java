/*
 * Loads the channel list from the charge service wrapper as an Rx stream and hands it to the
 * attached channel view on the Android main thread. loadChannels cancels any still-active
 * subscription before starting a new one, so only the latest request reaches the view. The
 * firstLoad flag is kept across calls: it starts true, is passed to showEmptyState when each
 * subscription starts, and is cleared when a load completes while a view is attached.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;

import com.jaltelio.QDReader.component.entity.recharge.ChannelListInfo;
import com.jaltelio.QDReader.component.recharge.ChargeServiceWrapper;
import com.jaltelio.QDReader.ui.contract.ChannelContract;

public class ChannelListPresenter extends BasePresenter<ChannelContract.ChannelView> implements ChannelContract.ChannelPresenter {

    private final Context context;
    private rx.Subscription subscription;
    /**
     * Stays true until a load completes with a view attached; every later load passes false to
     * showEmptyState.
     */
    private boolean firstLoad = true;

    public ChannelListPresenter(Context context, ChannelContract.ChannelView view) {
        this.context = context;
        attachView(view);
    }

    @Override
    public void loadChannels() {
        // Cancelling the earlier request keeps its callbacks from reaching the view after a newer
        // load has begun.
        if (subscription != null && subscription.isUnsubscribed() == false) {
            subscription.unsubscribe();
        }
        this.subscription = ChargeServiceWrapper.getInstance().getChannelList(context)
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<ChannelListInfo>() {
                    @Override
                    public void onCompleted() {
                        if (getView() != null) {
                            getView().showLoading();
                            firstLoad = false;
                        }
                    }

                    @Override
                    public void onStart() {
                        if (getView() != null) {
                            getView().showEmptyState(firstLoad);
                        }
                    }

                    @Override
                    public void onNext(ChannelListInfo channelList) {
                        // A null list from the wrapper is skipped, so setData is never called with
                        // it.
                        if (getView() != null && channelList != null) {
                            getView().setData(channelList.getChannelItems());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (getView() != null) {
                            getView().showError(e.getMessage());
                        }
                    }
                });
    }
}

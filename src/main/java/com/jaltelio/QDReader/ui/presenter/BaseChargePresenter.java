/*
 * Builds and delivers the rows a charge screen shows for one payment channel. loadChargeItems
 * fetches the channel's details from ChargeServiceWrapper, turns them into view models with
 * buildChargeItems, and hands them to the attached view on the main thread, with loading and
 * warning callbacks around the request. The channel code given at construction picks the banner
 * key, the extra input row and the fallback footer prompt. Subclasses add the payment steps and
 * share the context, the channel code and the load subscription kept here.
 */
package com.jaltelio.QDReader.ui.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.entity.recharge.AdChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.GearsChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.GearsProductInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PayWayChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PromptChargeViewModel;
import com.jaltelio.QDReader.component.recharge.ChargeServiceWrapper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.ChargeContract;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private, with a package-private constructor, so only presenters in this package create
 * one; the view is attached before any load can start.
 */
class BaseChargePresenter extends BasePresenter<ChargeContract.ChargeView> implements ChargeContract.ChargePresenter {
    /**
     * Used for the service calls, for string resources and for the simple class name tagged onto
     * the ad rows.
     */
    protected final Context context;
    /**
     * Channel code fixed for the presenter's life; it drives the banner key, the extra input rows
     * and the footer fallback.
     */
    protected final int chargeType;
    /**
     * Holds the current item load so the next call to loadChargeItems can cancel it.
     */
    protected rx.Subscription subscription;

    BaseChargePresenter(Context context, ChargeContract.ChargeView view, int chargeType) {
        this.context = context;
        this.chargeType = chargeType;

        // Attaching here lets getView return this view in the callbacks; each callback still
        // checks getView for null before using it.
        attachView(view);
    }

    public void loadChargeItems() {
        // Cancelling a running load first keeps an older response from arriving later and
        // replacing newer options on the view.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        subscription = ChargeServiceWrapper.getInstance().getChannelDetail(context, chargeType)
                .map(new rx.functions.Func1<ChannelDetailInfo, List<ChargeViewModel>>() {
                    @Override
                    public List<ChargeViewModel> call(ChannelDetailInfo channelDetailInfo) {
                        // A null detail becomes an empty list, so the view still gets
                        // showChargeOptions with no rows and then hideLoading, instead of an
                        // error.
                        if (channelDetailInfo == null) {
                            return Collections.emptyList();
                        }

                        return buildChargeItems(channelDetailInfo);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<ChargeViewModel>>() {
                    @Override
                    public void onStart() {
                        if (getView() != null) {
                            getView().showLoading();
                        }
                    }

                    @Override
                    public void onCompleted() {
                        if (getView() != null) {
                            getView().hideLoading();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (getView() != null) {
                            getView().showWarning(throwable.getMessage());
                        }
                    }

                    @Override
                    public void onNext(List<ChargeViewModel> chargeViewModels) {
                        if (getView() != null) {
                            getView().showChargeOptions(chargeViewModels);
                        }
                    }
                });
    }

    /**
     * Row order is fixed: topic ad, optional channel banner, pay-way selector, price gears,
     * channel-specific input row, pay button, optional footer prompt. For 1005 with products and
     * no server footer tips this gives: topic ad, banner "newcharge_msgpay", pay way, gears,
     * type-6 row, pay, and the footer from resources.
     */
    private List<ChargeViewModel> buildChargeItems(ChannelDetailInfo channelDetailInfo) {
        List<ChargeViewModel> chargeViewModels = new ArrayList<>();

        chargeViewModels.add(new AdChargeViewModel("newcharge1", context.getClass().getSimpleName(), "topic"));
        // getChannelKey returns the empty string for codes it does not list, so for example 1004
        // or 1008 gets no banner row.
        if (!TextUtils.isEmpty(getChannelKey(chargeType))) {
            chargeViewModels.add(new AdChargeViewModel(getChannelKey(chargeType), context.getClass().getSimpleName(), "banner"));
        }

        chargeViewModels.add(new PayWayChargeViewModel(chargeType));

        List<GearsProductInfo> gearsItems = channelDetailInfo.getProductItemList();
        if (gearsItems != null && !gearsItems.isEmpty()) {
            // The promotion shows only if the flag is set and now lies strictly between start and
            // end; with start 1000 and end 2000, now equal to 2000 hides it.
            boolean hasPromotion = channelDetailInfo.isHasPromotion();
            if (hasPromotion) {
                long now = System.currentTimeMillis();
                if (now <= channelDetailInfo.getPromotionStartTime() || now >= channelDetailInfo.getPromotionEndTime()) {
                    hasPromotion = false;
                }
            }
            // The whole gears row is left out when the product list is null or empty; the pay row
            // after it is still added.
            GearsChargeViewModel gearsChargeViewModel = new GearsChargeViewModel(gearsItems, channelDetailInfo.getPromotionInfos(), channelDetailInfo.isSupportCustom());
            gearsChargeViewModel.setShowPromotion(hasPromotion);
            gearsChargeViewModel.setMoneySymbol(channelDetailInfo.getCurrencySymbol());
            gearsChargeViewModel.setCustomFactor(channelDetailInfo.getCustomFactor());
            chargeViewModels.add(gearsChargeViewModel);
        }

        // SMS channel: extra input row of type 6
        if (chargeType == 1005) {
            chargeViewModels.add(new ChargeViewModel() {
                @Override
                public int getType() {
                    return 6;
                }
            });
        }

        // card channel: extra input row of type 7
        if (chargeType == 1006) {
            chargeViewModels.add(new ChargeViewModel() {
                @Override
                public int getType() {
                    return 7;
                }
            });
        }

        PayChargeViewModel payChargeViewModel = new PayChargeViewModel(channelDetailInfo.getProtocolTitle(), channelDetailInfo.getProtocolUrl());
        payChargeViewModel.setMoneyName(channelDetailInfo.getCurrencyName());
        chargeViewModels.add(payChargeViewModel);

        // Server footer tips take precedence; only channel 1005 falls back to a resource string,
        // and other channels get no footer row.
        if (!TextUtils.isEmpty(channelDetailInfo.getFooterTips())) {
            chargeViewModels.add(new PromptChargeViewModel(channelDetailInfo.getFooterTips()));
        } else if (chargeType == 1005) {
            String tipsInfo = context.getString(R.string.charge_sms_footer_prompt);
            chargeViewModels.add(new PromptChargeViewModel(tipsInfo));
        }

        return chargeViewModels;
    }

    /**
     * Maps a channel code to its ad position key; there is no default case, so any other code
     * keeps the empty string.
     */
    private String getChannelKey(int chargetTypeTag) {
        String channelKey = "";

        switch (chargetTypeTag) {
            case 1000:
                channelKey = "newcharge_alipay";
                break;
            case 1001:
                channelKey = "newcharge_wechatpay";
                break;
            case 1002:
                channelKey = "newcharge_tencentpay";
                break;
            case 1003:
                channelKey = "newcharge_qqpay";
                break;
            case 1005:
                channelKey = "newcharge_msgpay";
                break;
            case 1006:
                channelKey = "newcharge_cardpay";
                break;
            case 1007:
                channelKey = "newcharge_paypalpay";
                break;
        }

        return channelKey;
    }

    /**
     * Ignores results here; the payment subclasses override this to pass the result to their
     * charge process.
     */
    @Override
    public void handleResult(Object result) {
    }
}

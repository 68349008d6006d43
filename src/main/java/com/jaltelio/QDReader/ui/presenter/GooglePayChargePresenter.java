/*
 * Runs the Google Play charge channel on top of an in-app billing helper. start calls initBilling,
 * which sets up the helper, registers a purchases-updated receiver and only then loads items.
 * Loading fetches the channel's products from the server, asks the store for live prices and owned
 * purchases, and builds rows using store prices and currency. pay places a server order, launches
 * the store purchase flow tagged with the order id, then reports the purchase to the server and
 * consumes it; owned purchases found while loading go through that same report-and-consume path.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.GearsChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.GearsProductInfo;
import com.jaltelio.QDReader.component.entity.recharge.NotifyResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayWayChargeViewModel;
import com.jaltelio.QDReader.component.entity.recharge.PlaceOrderInfo;
import com.jaltelio.QDReader.component.recharge.ChargeException;
import com.jaltelio.QDReader.component.recharge.ChargeServiceWrapper;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.ui.contract.ChargeContract;
import com.jaltelio.QDReader.util.googlepay.BillingResult;
import com.jaltelio.QDReader.util.googlepay.IabBroadcastReceiver;
import com.jaltelio.QDReader.util.googlepay.IabHelper;
import com.jaltelio.QDReader.util.googlepay.Inventory;
import com.jaltelio.QDReader.util.googlepay.Purchase;
import com.jaltelio.QDReader.util.googlepay.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;

public class GooglePayChargePresenter extends BasePresenter<ChargeContract.ChargeView>
        implements ChargeContract.ChargePresenter, IabBroadcastReceiver.IabBroadcastListener {
    private final Context context;
    /**
     * Null until initBilling runs; the inventory query, purchase flow, consume and activity-result
     * handling all go through it.
     */
    private IabHelper billingHelper;
    /**
     * Holds the current item load so a new loadChargeItems can cancel it.
     */
    private rx.Subscription subscription;
    /**
     * Set and registered only after a successful billing setup; release unregisters it when it is
     * non-null.
     */
    private IabBroadcastReceiver broadcastReceiver;
    /**
     * Process from the latest pay call; handleResult forwards to it.
     */
    private IChargeProcess chargeProcess;

    public GooglePayChargePresenter(Context context, ChargeContract.ChargeView view) {
        this.context = context;
        attachView(view);
    }


    /**
     * Setup is asynchronous; loadChargeItems runs only on success, so this path never queries an
     * unready helper. On failure only a warning is shown and no rows are loaded.
     */
    public void initBilling() {
        billingHelper = new IabHelper(context, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(BillingResult result) {
                if (!result.isSuccess()) {
                    if (getView() != null) {
                        getView().showWarning(result.getMessage());
                    }

                } else {
                    broadcastReceiver = new IabBroadcastReceiver(GooglePayChargePresenter.this);
                    IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    // Registered on the presenter's context; release must unregister it with the
                    // same context.
                    context.registerReceiver(broadcastReceiver, broadcastFilter);

                    loadChargeItems();
                }
            }
        });
    }

    public void loadChargeItems() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }

        // Unlike the base presenter, loading is shown directly before subscribing rather than in a
        // subscriber onStart.
        if (getView() != null) {
            getView().showLoading();
        }

        // 1008 is the Google Play charge channel
        subscription = ChargeServiceWrapper.getInstance().getChannelDetail(context, 1008)
                .flatMap(new rx.functions.Func1<ChannelDetailInfo, Observable<ChannelDetailInfo>>() {
                    @Override
                    public Observable<ChannelDetailInfo> call(ChannelDetailInfo channelDetailInfo) {
                        return queryProductDetails(channelDetailInfo);
                    }
                })
                .map(new rx.functions.Func1<ChannelDetailInfo, List<ChargeViewModel>>() {
                    @Override
                    public List<ChargeViewModel> call(ChannelDetailInfo channelDetailInfo) {
                        if (channelDetailInfo == null) {
                            return Collections.emptyList();
                        }

                        return buildChargeItems(channelDetailInfo);
                    }
                })
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<ChargeViewModel>>() {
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
     * Compared with the base presenter there are no ad rows, no input rows and no footer, and the
     * pay row has no protocol. The resulting order is: pay way for 1008, gears if there are
     * products, then pay.
     */
    private List<ChargeViewModel> buildChargeItems(ChannelDetailInfo channelDetailInfo) {
        List<ChargeViewModel> chargeViewModels = new ArrayList<>();
        // add payway
        chargeViewModels.add(new PayWayChargeViewModel(1008));
        // add gears
        List<GearsProductInfo> gearsItems = channelDetailInfo.getProductItemList();
        if (gearsItems != null && !gearsItems.isEmpty()) {
            boolean hasPromotion = channelDetailInfo.isHasPromotion();
            if (hasPromotion) {
                long now = System.currentTimeMillis();
                if (now <= channelDetailInfo.getPromotionStartTime() || now >= channelDetailInfo.getPromotionEndTime()) {
                    hasPromotion = false;
                }
            }

            GearsChargeViewModel gearsChargeViewModel = new GearsChargeViewModel(gearsItems, channelDetailInfo.getPromotionInfos(), channelDetailInfo.isSupportCustom());
            gearsChargeViewModel.setShowPromotion(hasPromotion);
            gearsChargeViewModel.setMoneySymbol(channelDetailInfo.getCurrencySymbol());
            gearsChargeViewModel.setCustomFactor(channelDetailInfo.getCustomFactor());
            chargeViewModels.add(gearsChargeViewModel);
        }
        // add pay
        PayChargeViewModel payChargeViewModel = new PayChargeViewModel(null, null);
        // The money name here is the currency symbol, which queryProductDetails may have replaced
        // with the symbol taken from the store price.
        payChargeViewModel.setMoneyName(channelDetailInfo.getCurrencySymbol());
        chargeViewModels.add(payChargeViewModel);

        return chargeViewModels;
    }

    /**
     * When no product has an id the detail is returned unchanged and the store is not queried.
     * Otherwise the async inventory query is wrapped in an observable that emits the same detail
     * object after changing its product amounts and currency fields in place.
     */
    private Observable<ChannelDetailInfo> queryProductDetails(final ChannelDetailInfo channelDetail) {
        List<GearsProductInfo> gearsItems = channelDetail.getProductItemList();
        final List<String> productIds = new ArrayList<>();
        for (GearsProductInfo info : gearsItems != null ? gearsItems : Collections.<GearsProductInfo>emptyList()) {
            if (!TextUtils.isEmpty(info.productId)) {
                productIds.add(info.productId);
            }
        }

        if (productIds.isEmpty()) {
            return Observable.just(channelDetail);
        } else {
            return Observable.create(new Observable.OnSubscribe<ChannelDetailInfo>() {
                @Override
                public void call(final rx.Subscriber<? super ChannelDetailInfo> subscriber) {
                    try {
                        // The true flag asks for SKU details of productIds; no subscription SKUs
                        // are requested.
                        billingHelper.queryInventoryAsync(true, productIds, null, new IabHelper.OnQueryInventoryFinishedListener() {
                            @Override
                            public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
                                if (result.isSuccess()) {
                                    SkuDetails currencyDetails = null;
                                    // This list is not null here: productIds can only be non-empty
                                    // if the list had items.
                                    List<GearsProductInfo> gearsProductInfos = channelDetail.getProductItemList();
                                    for (GearsProductInfo item : gearsProductInfos) {
                                        if (!TextUtils.isEmpty(item.productId)) {
                                            SkuDetails skuDetails = inventory.getSkuDetails(item.productId);
                                            Purchase purchase = inventory.getPurchase(item.productId);
                                            // An owned purchase is reported and consumed as a
                                            // separate chain that is not tied to this load, so
                                            // cancelling the load does not stop it; its errors are
                                            // logged and turned into null so they never reach the
                                            // caller.
                                            if (purchase != null) {
                                                notifyPurchase(purchase)
                                                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                                                        .onErrorReturn(new rx.functions.Func1<Throwable, BillingResult>() {
                                                            @Override
                                                            public BillingResult call(Throwable throwable) {
                                                                Logger.e(throwable.getMessage());
                                                                return null;
                                                            }
                                                        }).subscribe();
                                            }

                                            if (skuDetails != null) {
                                                // The server amount is kept as the original before
                                                // the store price replaces it; prices come in
                                                // micros, so 4990000 becomes 4.99.
                                                item.setOriginAmount(item.amount);
                                                item.amount = skuDetails.getPriceAmountMicros() / 1000000d;
                                                // If several products have details, the last one
                                                // decides the currency code and symbol.
                                                currencyDetails = skuDetails;
                                            }
                                        }
                                    }

                                    if (currencyDetails != null) {
                                        channelDetail.setCurrencyName(currencyDetails.getCurrencyCode());
                                        String price = currencyDetails.getPrice();
                                        int symbolIdx = 0;
                                        int length = price.length();
                                        // Counts the leading non-digit characters of the formatted
                                        // price: "$4.99" stops at index 1, giving "$"; "US$4.99"
                                        // gives "US$".
                                        for (symbolIdx = 0; symbolIdx < length && !Character.isDigit(price.charAt(symbolIdx)); symbolIdx++) ;
                                        // no digit in the price: no symbol prefix
                                        if (symbolIdx >= length) {
                                            symbolIdx = 0;
                                        }
                                        // A price that starts with a digit, such as "4,99 €", sets
                                        // no symbol, so the symbol from the server stays.
                                        if (symbolIdx > 0) {
                                            String currencySymbol = price.substring(0, symbolIdx);
                                            channelDetail.setCurrencySymbol(currencySymbol);
                                        }
                                    }
                                    subscriber.onNext(channelDetail);
                                    subscriber.onCompleted();
                                } else {
                                    // A failed store query fails the whole load, so the view gets
                                    // a warning and no rows.
                                    subscriber.onError(new Exception(result.getMessage()));
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // The helper throws this when another async operation is still running.
                        subscriber.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Sends the signature and the raw purchase JSON to the server for channel 1008. The server
     * reply is not inspected, and consuming starts only after the report emits, so a failed report
     * leaves the purchase unconsumed for a later load to find.
     */
    private Observable<BillingResult> notifyPurchase(final Purchase purchase) {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sign", purchase.getSignature());
        paramsMap.put("purchaseData", purchase.getOriginalJson());
        Logger.d("notifyAndConsumePurchase: " + purchase.getSignature());
        return ChargeServiceWrapper.getInstance().notifyPayResult(context, 1008, paramsMap)
                .flatMap(new rx.functions.Func1<NotifyResultInfo, Observable<BillingResult>>() {
                    @Override
                    public Observable<BillingResult> call(NotifyResultInfo notifyResultInfo) {
                        return consumePurchase(purchase);
                    }
                });
    }

    /**
     * Wraps consumeAsync in an observable; a failed consume becomes a ChargeException, which
     * retryWhen below answers by subscribing again and calling consumeAsync again.
     */
    private Observable<BillingResult> consumePurchase(final Purchase purchase) {
        return Observable.create(new Observable.OnSubscribe<BillingResult>() {
            @Override
            public void call(final rx.Subscriber<? super BillingResult> subscriber) {
                if (billingHelper != null) {
                    try {
                        billingHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase purchase, BillingResult result) {
                                if (result.isSuccess()) {
                                    subscriber.onNext(result);
                                    subscriber.onCompleted();
                                } else {
                                    subscriber.onError(new ChargeException(result.getResponse(), result.getMessage()));
                                }

                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        subscriber.onError(e);
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }).retryWhen(new rx.functions.Func1<Observable<? extends Throwable>, Observable<?>>() {
            // retry up to 5 times with exponential backoff
            @Override
            public Observable<?> call(Observable<? extends Throwable> throwable) {
                // The nth error is paired with n from the range and then waits 2^n seconds before
                // the retry, giving delays of 2, 4, 8, 16 and 32 seconds; the error value itself
                // is discarded.
                return throwable.zipWith(Observable.range(1, 5), new rx.functions.Func2<Throwable, Integer, Integer>() {
                    @Override
                    public Integer call(Throwable throwable, Integer integer) {
                        return integer;
                    }
                }).flatMap(new rx.functions.Func1<Integer, Observable<?>>() {
                    @Override
                    public Observable<?> call(Integer integer) {
                        return Observable.timer((long) Math.pow(2, integer), TimeUnit.SECONDS);
                    }
                });
            }
        });
    }

    /**
     * Uses billingHelper directly, so initBilling must have finished setting it up before this is
     * called.
     */
    public void pay(final Activity activity, long qdAmount, double amount, final String productId) {
        PayRequestInfo payRequestInfo = new PayRequestInfo(qdAmount, amount);
        chargeProcess = ChargeServiceWrapper.getInstance().createProcess(context, 1008, payRequestInfo);
        chargeProcess.placeOrder()
                .flatMap(new rx.functions.Func1<PlaceOrderInfo, Observable<Purchase>>() {
                    @Override
                    public Observable<Purchase> call(final PlaceOrderInfo placeOrderInfo) {
                        return Observable.create(new Observable.OnSubscribe<Purchase>() {
                            @Override
                            public void call(final rx.Subscriber<? super Purchase> subscriber) {
                                try {
                                    // The flow's result comes back under request code 199 to the
                                    // activity, which must pass it to handleActivityResult so the
                                    // helper can match it and call this listener; the server order
                                    // id is sent along with the purchase.
                                    billingHelper.launchPurchaseFlow(activity, productId, 199,
                                            new IabHelper.OnIabPurchaseFinishedListener() {
                                                @Override
                                                public void onIabPurchaseFinished(BillingResult result, Purchase purchase) {
                                                    if (result.isSuccess()) {
                                                        subscriber.onNext(purchase);
                                                    } else {
                                                        subscriber.onError(new ChargeException(7008, result.getMessage()));
                                                    }
                                                }
                                            }, placeOrderInfo.orderId);
                                } catch (Exception e) {
                                    subscriber.onError(e);
                                }
                            }
                        });
                    }
                })
                .flatMap(new rx.functions.Func1<Purchase, Observable<BillingResult>>() {
                    @Override
                    public Observable<BillingResult> call(Purchase purchase) {
                        // Reporting and consuming the purchase happen here, so the consume retries
                        // apply to this path too.
                        return notifyPurchase(purchase);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<BillingResult>() {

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
                    public void onNext(BillingResult billingResult) {
                        // The result comes from consumePurchase; a success refreshes the view, and
                        // any other result shows its message.
                        if (billingResult.isSuccess()) {
                            if (getView() != null) {
                                getView().showRefresh();
                            }
                        } else {
                            if (getView() != null) {
                                getView().showMessage(billingResult.getMessage());
                            }
                        }
                    }
                });
    }

    /**
     * Returns true only when the helper handled this request; before initBilling there is no
     * helper, so it returns false.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingHelper != null) {
            return billingHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    @Override
    public void handleResult(Object result) {
        if (chargeProcess != null) {
            chargeProcess.payEnd(result);
        }
    }

    public void release() {
        // Any exception during cleanup is caught and printed; a second release, for example, makes
        // unregisterReceiver throw, and that does not escape.
        try {
            if (getView() != null) {
                loadComments();
            }
            if (broadcastReceiver != null) {
                context.unregisterReceiver(broadcastReceiver);
            }

            if (billingHelper != null) {
                billingHelper.dispose();
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void start() {
        // Items are not loaded here directly; they load only after billing setup succeeds.
        initBilling();
    }
}

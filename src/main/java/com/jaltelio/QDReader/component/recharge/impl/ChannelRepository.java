/*
 * Supplies recharge channel data and payment processes by combining a PayConfig from PayManager
 * with server responses from RechargeApi. The list and detail requests both begin from a PayConfig
 * fetched for the logged-in user, and either one may take the config cached by the other instead
 * of fetching again. Channel ids are translated through the SparseIntArray maps before each pair
 * of results is zipped into a mapper. createProcess turns a PayRequestInfo into an OrderInfo run
 * by PaySdkProcess. notifyPayResult confirms channel 1008 payments through PayManager with timed
 * retries and passes every other channel to the superclass.
 */
package com.jaltelio.QDReader.component.recharge.impl;

import android.content.Context;
import android.util.SparseIntArray;

import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.component.api.RechargeApi;
import com.jaltelio.QDReader.component.entity.recharge.ChannelDetailInfo;
import com.jaltelio.QDReader.component.entity.recharge.ChannelListInfo;
import com.jaltelio.QDReader.component.entity.recharge.NotifyResultInfo;
import com.jaltelio.QDReader.component.entity.recharge.PayRequestInfo;
import com.jaltelio.QDReader.component.entity.recharge.ReChargeRespItem;
import com.jaltelio.QDReader.component.recharge.ChargeCallback;
import com.jaltelio.QDReader.component.recharge.ChargeException;
import com.jaltelio.QDReader.component.recharge.process.IChargeProcess;
import com.jaltelio.QDReader.component.recharge.process.sdk.PaySdkProcess;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.ixlefen.pay.core.OrderCallback;
import com.ixlefen.pay.core.PayCallback;
import com.ixlefen.pay.core.PayManager;
import com.ixlefen.pay.core.model.OrderInfo;
import com.ixlefen.pay.core.model.PayChannel;
import com.ixlefen.pay.core.model.PayConfig;
import com.ixlefen.pay.core.model.PayResultItem;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class ChannelRepository extends BaseChargeService {

  // A config fetched for the list (flag 2) is reused once by the detail request,
  // one fetched for the detail (flag 1) is reused once by the list request.
  private int cacheFlags;
  /**
   * Holds the last PayConfig emitted by fetchChannelInfo; it is set to null as soon as a list or
   * detail request reuses it, so each fetched config is reused at most once.
   */
  private PayConfig cachedResult;
  /**
   * Maps this app's channel ids to PayManager channel ids; both lookup directions are used, so
   * each value should appear under only one key.
   */
  private SparseIntArray channelIdMap;
  /**
   * Maps this app's channel ids to the ids sent to RechargeApi; a missing key reads as -1, which
   * skips the server request.
   */
  private SparseIntArray channelIdMapDetail;
  /**
   * Passed unchanged to both mappers; nothing in the code shown here fills it.
   */
  private SparseIntArray channelGroupMap;

  public ChannelRepository() {
    channelIdMap = new SparseIntArray();
    // Channel 1008 is sent to PayManager as channel 22; an unmapped channel reaches OrderInfo as
    // -1.
    channelIdMap.put(1008, 22);
    channelIdMapDetail = new SparseIntArray();
    channelGroupMap = new SparseIntArray();
  }

  /**
   * Builds the order from the request's amounts and the current session and wraps it in a
   * PaySdkProcess; nothing is sent until the returned process runs.
   */
  @Override
  public IChargeProcess createProcess(Context context, int channelId, PayRequestInfo bundle) {
    OrderInfo info;
    int payChannelId = channelIdMap.get(channelId, -1);
    String token;
    String qdUserId;
    // A logged-out user still gets an order, with empty strings as token and user name.
    if (QDUserManager.getInstance().isLogin()) {
      token = QDUserManager.getInstance().getUserToken();
      qdUserId = QDUserManager.getInstance().getUserName();
    } else {
      token = "";
      qdUserId = "";
    }
    long amount = bundle.getQdAmount();
    double specialPrice = bundle.getAmount();

    // The price is narrowed from double to float here, so it may lose precision.
    info = new OrderInfo(qdUserId, token, payChannelId, 2, amount, (float) specialPrice);
    if (bundle.getPhoneNumber() != null) {
      info.setNote(bundle.getPhoneNumber());
    }
    if (bundle.getCardSn() != null) {
      info.setTags(bundle.getCardSn(), bundle.getCardPwd());
    }
    return new PaySdkProcess(context, info);
  }

  /**
   * Emits one ChannelDetailInfo once both the PayConfig and the detail response have arrived;
   * paramMap is not read.
   */
  @Override
  public Observable<ChannelDetailInfo> getChannelDetailWithParams(
      final Context context,
      final int channelId,
      Map<String, String> paramMap) {
    Observable<PayConfig> cache;
    // Flag 2 is set only by a fetch made for the list, so this branch takes the list's config and
    // clears it; otherwise a new fetch is made and tagged with flag 1.
    if (cachedResult != null && ((cacheFlags & 2) != 0)) {
      cache = Observable.just(cachedResult);
      clearCacheFlags();
      cachedResult = null;
    } else {
      cache = fetchChannelInfo(context, 1);
    }
    // With no entry the id becomes -1, and fetchChannelDetailResponse then emits null without
    // calling the server.
    int currentChannel = channelIdMapDetail.get(channelId, -1);
    final int mpChannelId = channelIdMap.get(channelId, -1);
    // zip waits for one item from each source, so a PayConfig error, such as a logged-out user,
    // fails the whole request.
    return Observable.zip(
            cache, fetchChannelDetailResponse(context, currentChannel), new ChannelDetailMapper(mpChannelId, channelGroupMap))
        .flatMap(new Func1<ChannelDetailInfo, Observable<ChannelDetailInfo>>() {
      @Override
      public Observable<ChannelDetailInfo> call(ChannelDetailInfo info) {
        // Only channel 1007 waits for the subscription list, copying its Tips into the footer; a
        // failed load yields null and the detail is emitted unchanged.
        if (channelId == 1007) {
          return Observable.zip(Observable.just(info), fetchRechargeItem(context),
              new Func2<ChannelDetailInfo, ReChargeRespItem, ChannelDetailInfo>() {
            @Override
            public ChannelDetailInfo call(ChannelDetailInfo detailInfo, ReChargeRespItem rechargeItem) {
              if (rechargeItem != null) {
                detailInfo.setFooterTips(rechargeItem.Tips);
              }
              return detailInfo;
            }
          });
        }
        return Observable.just(info);
      }
    }).subscribeOn(Schedulers.io());
  }

  /**
   * Fetches (or reuses) the PayConfig, turns its channels into the id string for
   * RechargeApi.requestUrl, and zips the config with that response; paramMap is not read.
   */
  @Override
  public Observable<ChannelListInfo> getChannelListWithParams(final Context context,
      Map<String, String> paramMap) {
    Observable<PayConfig> cache;
    // Reuses a config fetched for a detail request (flag 1) once; otherwise fetches one tagged
    // with flag 2 for the next detail request.
    if (cachedResult != null && ((cacheFlags & 1) != 0)) {
      cache = Observable.just(cachedResult);
      clearCacheFlags();
      cachedResult = null;
    } else {
      cache = fetchChannelInfo(context, 2);
    }
    return cache.flatMap(new Func1<PayConfig, Observable<ChannelListInfo>>() {
      @Override
      public Observable<ChannelListInfo> call(PayConfig ret) {
        List<PayChannel> list = ret.getChannelList();
        StringBuilder mobileChannels = new StringBuilder();
        if (list != null && !list.isEmpty()) {
          int i = 0;
          for (int size = list.size(); i < size; ++i) {
            int value;
            PayChannel channel = list.get(i);
            // Reverse lookup: for example, PayManager channel 22 is at the index of key 1008, and
            // the detail map for 1008 gives the id to append; channels absent from either map are
            // skipped.
            value = channelIdMap.indexOfValue(channel.getChannelId());
            if (value >= 0) {
              value = channelIdMap.keyAt(value);
              int channelId = channelIdMapDetail.get(value, -1);
              if (channelId != -1) {
                mobileChannels.append(channelId).append(",");
              }
            }
          }
          // Drops the trailing comma, so ids 5 and 9 give "5,9"; with no matches the string stays
          // empty and is still sent.
          if (mobileChannels.length() > 0) {
            mobileChannels.deleteCharAt(mobileChannels.length() - 1);
          }
        }

        // The config is re-wrapped with Observable.just so the mapper receives the same PayConfig
        // that produced the id string.
        return Observable.zip(
                Observable.just(ret), fetchChannelListResponse(context, mobileChannels.toString()),
            new ChannelListMapper(channelIdMap, channelIdMapDetail, channelGroupMap, true));
      }
    }).subscribeOn(Schedulers.io());
  }

  private void setCacheFlags(int flags) {
    cacheFlags = flags;
  }

  private void clearCacheFlags() {
    cacheFlags = 0;
  }

  /**
   * Wraps PayManager.getPayInfo in an Observable; the flags argument records which request made
   * the fetch so that the other kind of request can reuse the result.
   */
  private Observable<PayConfig> fetchChannelInfo(final Context context, final int flags) {
    Observable<PayConfig> ret;
    // Fails at once with code 7001, before any PayManager call, when no user is logged in.
    if (!QDUserManager.getInstance().isLogin()) {
      ret = Observable.error(new ChargeException(7001, "user not login"));
      return ret;
    }

    // The token and user name are read once when the Observable is built, not each time it is
    // subscribed.
    final String qdUserId = QDUserManager.getInstance().getUserToken();
    final String userName = QDUserManager.getInstance().getUserName();
    ret = Observable.create(new Observable.OnSubscribe<PayConfig>() {
      @Override
      public void call(final Subscriber<? super PayConfig> subscriber) {
        PayManager.getPayInfo(context, userName, qdUserId, new PayCallback() {
          @Override
          public void onSuccess(int code, PayConfig ret) {
            subscriber.onNext(ret);
            subscriber.onCompleted();
          }

          @Override
          public void onFailure(int errorCode, String message) {
            subscriber.onError(new ChargeException(errorCode, message));
          }
        });
      }
    }).doOnNext(new Action1<PayConfig>() {
      @Override
      public void call(PayConfig ret) {
        // Runs only on a successful emission, so a failed fetch leaves any earlier cache and flags
        // in place.
        cachedResult = ret;
        setCacheFlags(flags);
      }
    });
    return ret;
  }

  /**
   * Emits exactly one QDHttpResp and then completes, so zip in the detail request never waits on a
   * missing item.
   */
  private Observable<QDHttpResp> fetchChannelDetailResponse(final Context context,
      final int channelId) {
    Observable<QDHttpResp> ret;
    // No server call for unmapped channels; the mapper receives null instead of a response.
    if (channelId == -1) {
      ret = Observable.just((QDHttpResp) null);
    } else {
      ret = Observable.create(new Observable.OnSubscribe<QDHttpResp>() {
        @Override
        public void call(final Subscriber<? super QDHttpResp> subscriber) {
          RechargeApi.loadPageData(context, channelId, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
              subscriber.onNext(result);
              subscriber.onCompleted();
            }

            @Override
            public void onFailure(QDHttpResp error) {
              // A failed response is emitted as a normal item rather than as an error, so the
              // mapper has to handle failure responses itself.
              subscriber.onNext(error);
              subscriber.onCompleted();
            }
          });
        }
      });
    }
    return ret;
  }

  private Observable<QDHttpResp> fetchChannelListResponse(final Context context,
      final String strChannelIds) {
    return Observable.create(new Observable.OnSubscribe<QDHttpResp>() {
      @Override
      public void call(final Subscriber<? super QDHttpResp> subscriber) {
        RechargeApi.requestUrl(context, strChannelIds, new ResponseListener() {
          @Override
          public void onSuccess(QDHttpResp result) {
            subscriber.onNext(result);
            subscriber.onCompleted();
          }

          @Override
          public void onFailure(QDHttpResp error) {
            // As in the detail request, a failure is passed on as data so the zip with the
            // PayConfig still completes.
            subscriber.onNext(error);
            subscriber.onCompleted();
          }
        });
      }
    });
  }

  /**
   * Emits exactly one item, which is the parsed subscription list or null.
   */
  private Observable<ReChargeRespItem> fetchRechargeItem(final Context context) {
    return Observable.create(new Observable.OnSubscribe<ReChargeRespItem>() {
      @Override
      public void call(final Subscriber<? super ReChargeRespItem> subscriber) {
        RechargeApi.loadSubscriptionList(context, new ChargeCallback() {
          @Override
          public void onSuccess(ReChargeRespItem result) {
            subscriber.onNext(result);
            subscriber.onCompleted();
          }

          @Override
          public void onError(int errorCode, String message) {
            // The error code and message are dropped and null is emitted, so a failed load never
            // fails the detail request.
            subscriber.onNext((ReChargeRespItem) null);
            subscriber.onCompleted();
          }
        });
      }
    });
  }

  /**
   * Channel 1008 is confirmed here with the current session's token and user name; any other
   * channel uses the superclass's notification.
   */
  @Override
  public Observable<NotifyResultInfo> notifyPayResult(Context context,
      int channelId, final Map<String, String> paramMap) {
    if (channelId == 1008) {
      final String userToken = QDUserManager.getInstance().getUserToken();
      final String userName = QDUserManager.getInstance().getUserName();
      return notifyCharge(context, userToken, userName, paramMap);
    }
    return super.notifyPayResult(context, channelId, paramMap);
  }

  /**
   * Each subscription calls PayManager.confirmGooglePay once, so every retry from retryWhen
   * repeats the whole confirmation.
   */
  private Observable<NotifyResultInfo> notifyCharge(final Context context, final String qdUserId,
      final String userName, final Map<String, String> params) {
    return Observable.create(new Observable.OnSubscribe<NotifyResultInfo>() {
      @Override
      public void call(final Subscriber<? super NotifyResultInfo> subscriber) {
        // Reads the "sign" and "purchaseData" entries; if they are absent, null is passed on to
        // PayManager.
        String signature = params.get("sign");
        String receipt = params.get("purchaseData");

        PayManager.confirmGooglePay(context, userName, qdUserId, signature, receipt,
            new OrderCallback() {
              @Override
              public void onResult(int errorCode, PayResultItem ret) {
                NotifyResultInfo info = new NotifyResultInfo();
                // Every onResult is reported as code 0 with ret.info as the message; errorCode
                // only reaches the log.
                info.code = 0;
                info.message = ret.info;
                subscriber.onNext(info);
                subscriber.onCompleted();

                Logger.d("≈ " + ret.toString() + "(" + errorCode + ")");
              }

              @Override
              public void onError(int errorCode, String message) {
                Logger.d("notify charge result: "
                    + message + "(" + errorCode + ")");
                // This error is what retryWhen receives and counts.
                subscriber.onError(new ChargeException(errorCode, message));
              }
            });
      }
    }).retryWhen(new Func1<Observable<? extends Throwable>, Observable<?>>() {
      // Retries up to five times with exponential backoff, then fails.
      @Override
      public Observable<?> call(Observable<? extends Throwable> errors) {
        // Each error is paired with the next number from 1 to 6; errors 1 to 5 wait 2, 4, 8, 16
        // and 32 seconds (62 in total) before resubscribing.
        int maxRetryCount = 6;
        return errors.zipWith(Observable.range(1, maxRetryCount),
            new Func2<Throwable, Integer, Integer>() {
              @Override
              public Integer call(Throwable t, Integer integer) {
                return integer;
              }
            }).flatMap(new Func1<Integer, Observable<?>>() {
          @Override
          public Observable<?> call(Integer integer) {
            int maxRetryCount = 6;
            // This 6 has to equal the range length above, or the range ends before this branch is
            // reached; the sixth error becomes ChargeException 300001 with the localized tip.
            if (integer == maxRetryCount) {
              return Observable
                  .error(new ChargeException(300001,
                      context.getString(ResourceIds.StringIds.google_pay_success_qidian_error_tip)));
            } else {
              // For example, the third error waits 2^3 = 8 seconds; the timer's emission then
              // triggers the resubscription.
              return Observable.timer((long) Math.pow(2, integer), TimeUnit.SECONDS);
            }
          }
        });
      }
    });
  }
}

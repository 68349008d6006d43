/*
 * Fetches ads for several positions in one request and reports the parsed result through a
 * callback. loadAds joins the positions into a comma-separated list for AdApi. On success it
 * passes the response body and the same position array to ADModelsResult.parseItems, so results
 * follow request order. A non-empty list goes to onLoaded, and an empty list or a failed request
 * goes to onEmpty.
 */
package com.jaltelio.QDReader.ui.widget.ad;

import android.content.Context;
import android.util.Log;

import com.jaltelio.QDReader.component.api.AdApi;
import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.util.ArrayList;

/**
 * 广告工具类
 */
public class ADUtil {

    /**
     * 回调接口
     */
    public interface ADCallback {
        // 请求成功并且数据不为空
        void onLoaded(ArrayList<QDADItem> items);

        // 请求成功但是数据为空或者请求失败
        void onEmpty();
    }

    /**
     * 加载广告位
     * @param context
     * @param adPositions
     * @param ignoreEmpty
     * @param callback
     */
    public static void loadAds(Context context, String[] adPositions, boolean ignoreEmpty, ADCallback callback) {
        AdApi.getAdByPositions(context, joinPositions(adPositions), new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                if (result != null) {
                    Log.d("ADUtil", "onSuccess: " + result.getData());
                    ArrayList<QDADItem> adItems = ADModelsResult.parseItems(result.getData(), adPositions, ignoreEmpty);
                    // With ignoreEmpty false, positions with empty lists add placeholder items, so
                    // onLoaded can fire even when no position returned a real ad.
                    if (adItems != null && adItems.size() > 0) {
                        // The callback may be null, in which case the parsed items are discarded.
                        if (callback != null) {
                            callback.onLoaded(adItems);
                        }
                    } else {
                        if (callback != null) {
                            callback.onEmpty();
                        }
                    }
                }
            }

            @Override
            public void onFailure(QDHttpResp error) {
                if (callback != null) {
                    callback.onEmpty();
                }
            }
        });
    }

    public static void loadAds(Context context, String[] adPositions, ADCallback callback) {
        // Defaults ignoreEmpty to true, so positions with empty lists add nothing to the result.
        loadAds(context, adPositions, true, callback);
    }

    /**
     * For {"a","b","c"} this yields "a,b,c": a comma follows every element except the last.
     */
    private static String joinPositions(String[] adPositions) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < adPositions.length; i++) {
            builder.append(adPositions[i]);
            if (i < adPositions.length - 1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }
}

/*
 * Requests the user dynamic image configuration with both client flags off and hands the raw
 * response to the caller's listener.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;

import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class BookListApi {
    public static void getListDefault(Context ctx,int channelType,ResponseListener listener){
        getListByMode(ctx,channelType,1,listener);
    }
    /**
     * 获取用户动态图片配置
     */
    public static void getListByMode(Context ctx,int channelType,int imgSrc,ResponseListener listener){
        QDHttpClient httpClient = new QDHttpClient.Builder().setFlagB(false).setFlagC(false).build();
        String url;
        // Both branches build the same URL, so channelType does not change the request; only
        // imgSrc does, and getListDefault fixes it to 1.
        switch (channelType){
            case 1:
                url = Urls.getUserDynamicImageConfigUrl(imgSrc);
                break;
            default:
                url = Urls.getUserDynamicImageConfigUrl(imgSrc);
                break;
        }
        httpClient.enqueueGet(ctx.toString(),url,listener);
    }
}

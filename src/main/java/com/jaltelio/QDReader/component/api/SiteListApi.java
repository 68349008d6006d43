/*
 * Requests one page of a list whose URL is keyed by the site type stored in QDConfig, with
 * forceNet passed as flag C.
 */
package com.jaltelio.QDReader.component.api;

import android.content.Context;
import android.text.TextUtils;

import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

public class SiteListApi {
    public static void loadBySiteType(Context context, int counts, int pageSize, boolean forceNet, ResponseListener callback)
    {

        QDHttpClient qdHttpClient = new QDHttpClient.Builder().setFlagB(true).setFlagC(forceNet).build();
        // A stored empty value becomes "0" before the URL is built, just like a missing one.
        String siteCode = QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0");
        String siteUrl = Urls.getDiscoverListUrl(TextUtils.isEmpty(siteCode) ? "0" : siteCode, counts, pageSize);
        // If the URL is empty or context is null, nothing is enqueued and the callback is never
        // called.
        if( !TextUtils.isEmpty(siteUrl) && (context != null) ) {
            qdHttpClient.enqueueGet(context.toString(), siteUrl, callback);
        }
    }

}

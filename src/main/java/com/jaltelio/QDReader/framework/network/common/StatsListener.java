/*
 * Callback that receives a string-keyed map of per-request statistics built by MetricsInterceptor.
 */
package com.jaltelio.QDReader.framework.network.common;

import java.util.Map;

public interface StatsListener {

    void onStats(Map<String, String> params);

}

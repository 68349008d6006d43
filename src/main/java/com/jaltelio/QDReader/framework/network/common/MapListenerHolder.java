/*
 * Mutable slot for the StatsListener that MetricsInterceptor reads after each response.
 */
package com.jaltelio.QDReader.framework.network.common;

public class MapListenerHolder {

    private StatsListener mapListener;

    public StatsListener getMapListener() {
        return mapListener;
    }

    public void setMapListener(StatsListener mapListener) {
        this.mapListener = mapListener;
    }

}

/*
 * Receives whole-page and per-item exposures, each tagged with an int page key.
 */
package com.jaltelio.QDReader.autotracker.listener;

import java.util.ArrayList;

public interface PageExposureListener {
    void onPageExposed(int pageDataType);
    void onPageItemsExposed(int pageDataType, ArrayList<Object> items);
}

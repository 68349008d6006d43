/*
 * Callback that receives the items a tracker judged visible on screen.
 */
package com.jaltelio.QDReader.autotracker.listener;

import java.util.ArrayList;

public interface ExposureListener {
    void onItemsExposed(ArrayList<Object> items);
}

/*
 * Receives progress as a float through a single onProgress callback.
 */
package com.jaltelio.QDReader.ui.contract;

public interface ProgressListener {
    void onProgress(float value);
}

/*
 * Receives one image download's progress: completion flag, whole percent, bytes read and total.
 */
package com.jaltelio.QDReader.framework.imageloader;

public interface DownloadProgressCallback {
    void onProgress(boolean isDone, int percent, long currentBytes, long totalBytes);
}

package com.jaltelio.QDReader.readerengine.callback;

/**
 * 进度回调
 */

public interface ProgressCallback {

    /**
     * 进度条开始
     */
    void onProgressStart();

    /**
     * 进度条变化
     */
    void onProgressUpdate(int progress);
}

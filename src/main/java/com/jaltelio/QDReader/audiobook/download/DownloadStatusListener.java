/*
 * Callback interface through which the queue reports one request's progress and its single final
 * outcome.
 */
package com.jaltelio.QDReader.audiobook.download;

/**
 * Told how one download goes. Called on the queue's worker thread.
 */
public interface DownloadStatusListener {

    /**
     * progress is the whole percent from DownloadRequest.notifyProgress; it stays 0 while the
     * total size is unknown.
     */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);

    /**
     * Called only when the downloader returned normally and the request was not cancelled.
     */
    void onComplete(DownloadRequest downloadRequest);

    /**
     * errorCode is one of the DownloadQueue.ERROR_* codes; ERROR_CANCELLED (1008) when the request
     * was cancelled.
     */
    void onFailure(DownloadRequest downloadRequest, int errorCode, String errorMsg);
}

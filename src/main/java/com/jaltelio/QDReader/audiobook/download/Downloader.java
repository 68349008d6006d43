/*
 * Interface a request can supply to replace the queue's default transfer. Its checked exception
 * carries the queue's error code.
 */
package com.jaltelio.QDReader.audiobook.download;

import java.io.IOException;

/**
 * Moves the bytes of one request from its source to its destination.
 */
public interface Downloader {

    /**
     * Returns normally once the whole file is written; reports progress through
     * DownloadRequest.notifyProgress and stops when the request is cancelled.
     */
    void download(DownloadRequest request) throws DownloadException;

    class DownloadException extends IOException {
        /**
         * One of the DownloadQueue.ERROR_* codes. The queue passes it to onFailure unless the
         * request was cancelled, in which case ERROR_CANCELLED is passed instead.
         */
        public final int code;

        public DownloadException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

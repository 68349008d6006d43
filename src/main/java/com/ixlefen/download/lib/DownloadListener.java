/*
 * Callbacks for a download; each passes the reporting request's task id, so one listener can tell
 * several requests apart.
 */
package com.ixlefen.download.lib;

/**
 * Told how a download task of DownloadRequest2 goes.
 * Calls arrive on the main thread.
 */
public interface DownloadListener {

    void onStart(long taskid);

    void onPause(long taskid);

    /** progress is a percentage, 0 to 100. */
    void onProgress(long taskid, int progress);

    void onComplete(long taskid);

    void onFailed(long taskid);
}

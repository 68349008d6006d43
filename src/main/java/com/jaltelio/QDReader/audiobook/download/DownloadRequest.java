/*
 * Describes one download through chainable setters. It also carries the state that the queue and a
 * downloader share: the id and sequence the queue assigns, the cancel flag, and progress reporting
 * to the listener. Its ordering puts higher priorities first and, within a priority, lower
 * sequences first, which is the order the queue's heap yields.
 */
package com.jaltelio.QDReader.audiobook.download;

import android.net.Uri;

import com.jaltelio.QDReader.audiobook.SongInfo;

/**
 * One file to download: where from, where to, how urgent, and who is told how it goes.
 */
public class DownloadRequest implements Comparable<DownloadRequest> {

    public enum Priority {
        LOW, NORMAL, HIGH
    }

    private int id;
    private long sequence;
    private final Uri uri;
    private Uri destinationUri;
    private Priority priority = Priority.NORMAL;
    private SongInfo songInfo;
    private Downloader downloader;
    private DownloadStatusListener downloadListener;
    /**
     * Volatile because cancel is called from a different thread than the worker that polls the
     * flag during the transfer.
     */
    private volatile boolean cancelled;

    public DownloadRequest(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public DownloadRequest setDestinationUri(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public Uri getDestinationUri() {
        return destinationUri;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority;
        return this;
    }

    public Priority getPriority() {
        return priority;
    }

    public DownloadRequest setSongInfo(SongInfo songInfo) {
        this.songInfo = songInfo;
        return this;
    }

    public SongInfo getSongInfo() {
        return songInfo;
    }

    public DownloadRequest setDownloader(Downloader downloader) {
        this.downloader = downloader;
        return this;
    }

    public Downloader getDownloader() {
        return downloader;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DownloadStatusListener getDownloadListener() {
        return downloadListener;
    }

    public int getId() {
        return id;
    }

    /**
     * Package-private so that only the queue stamps it; the queue passes the same number for both
     * values.
     */
    void setId(int id, long sequence) {
        this.id = id;
        this.sequence = sequence;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Called by the downloader while bytes arrive.
     */
    public void notifyProgress(long totalBytes, long downloadedBytes) {
        if (downloadListener != null) {
            // Whole percent by integer division: 3000 of 12000 bytes gives 25. An unknown or zero
            // total gives 0 instead of dividing by zero.
            int progress = totalBytes > 0 ? (int) (downloadedBytes * 100 / totalBytes) : 0;
            downloadListener.onProgress(this, totalBytes, downloadedBytes, progress);
        }
    }

    /**
     * Higher priority first, then the order in which requests were added.
     */
    @Override
    public int compareTo(DownloadRequest other) {
        if (priority != other.priority) {
            // Ordinals run LOW 0, NORMAL 1, HIGH 2. A HIGH request against a LOW one gives 0 - 2 =
            // -2, so the HIGH one sorts first.
            return other.priority.ordinal() - priority.ordinal();
        }
        // Compared with < and == rather than by subtraction, so the long sequences cannot overflow
        // an int result.
        return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
    }
}

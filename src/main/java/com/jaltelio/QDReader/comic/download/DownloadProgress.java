/*
 * Plain per-comic counters of sections by state. The class itself does not check that the state
 * counts add up to totalCount.
 */
package com.jaltelio.QDReader.comic.download;

/**
 * How many of a comic's sections the downloader holds in each state.
 */
public class DownloadProgress {
    public int totalCount;
    public int waitingCount;
    public int downloadingCount;
    public int finishedCount;
    public int failedCount;
    public int pausedCount;
}

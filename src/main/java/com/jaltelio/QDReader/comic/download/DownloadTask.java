package com.jaltelio.QDReader.comic.download;

/**
 * A piece of comic work that runs on the comic executor.
 */
public abstract class DownloadTask implements Runnable {
}

/*
 * A DownloadRequest that also carries the SplashItem and the final target File, so the completion
 * callback can rename the temp download and choose how to process it.
 */
package com.jaltelio.QDReader.bll.helper;

import android.net.Uri;

import com.jaltelio.QDReader.audiobook.download.DownloadRequest;
import com.jaltelio.QDReader.component.entity.SplashItem;

import java.io.File;

public class SplashDownloadRequest extends DownloadRequest {
    private SplashItem splashItem;
    private File targetFile;

    public SplashItem getSplashItem() {
        return splashItem;
    }

    public void setSplashItem(SplashItem splashItem) {
        this.splashItem = splashItem;
    }

    /**
     * The URI is the remote source; startDownload passes the splash's imgUrl.
     */
    public SplashDownloadRequest(Uri toLocalFilePath) {
        super(toLocalFilePath);
    }

    public SplashDownloadRequest setTargetFile(File file) {
        targetFile = file;
        return this;
    }

    public File getTargetFile() {
        return targetFile;
    }
}

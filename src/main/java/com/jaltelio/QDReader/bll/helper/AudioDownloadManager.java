/*
 * Queues audiobook downloads and turns their progress and results into notifications. The
 * constructor keeps the application context, gets a shared DownloadManager and makes sure an audio
 * folder exists on external storage. download builds one DownloadRequest per SongInfo, and every
 * request shares the same Downloader and the same downloadListener, so all downloads report
 * through one object. That listener posts notifications and forwards each completion or failure to
 * the single DownloadCallback set through setCallback, which may be null.
 */
package com.jaltelio.QDReader.bll.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jaltelio.QDReader.audiobook.SongInfo;
import com.jaltelio.QDReader.audiobook.download.DefaultDownloader;
import com.jaltelio.QDReader.audiobook.download.DownloadManager;
import com.jaltelio.QDReader.audiobook.download.DownloadRequest;
import com.jaltelio.QDReader.audiobook.download.DownloadStatusListener;
import com.jaltelio.QDReader.audiobook.download.Downloader;
import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.util.NotificationHelper;

import java.util.ArrayList;

public class AudioDownloadManager {

    private Context context;
    private final Downloader downloader;
    private DownloadManager downloadManager;
    private ArrayList<SongInfo> songs;
    private DownloadCallback callback;

    public interface DownloadCallback {

        void onSuccess(DownloadRequest request);
        void onFailure(DownloadRequest request);
    }

    public AudioDownloadManager(Context context) {

        downloader = new DefaultDownloader();
        songs = new ArrayList<>();

        // Only the application context is stored, so the context passed in is not kept for the
        // life of the queued downloads.
        this.context = context.getApplicationContext();
        downloadManager = DownloadManager.getInstance(4);
        DownloadManager.setDebug(true);
        String audioAbsoluteDir = AudioBookFileUtils.getExternalStorageDir() + "/QDReader/audio/";
        if (!AudioBookFileUtils.fileExists(audioAbsoluteDir)) {
            AudioBookFileUtils.createDir(audioAbsoluteDir);
        }
    }

    public void download(SongInfo songInfo) {

        Uri srcUri = Uri.parse(songInfo.getFilePath());
        // The destination depends only on the book id inside the per-user folder from getBookDir,
        // so songs of the same book get the same destination URI.
        Uri dstUri = Uri.parse(getBookDir() + "/" + songInfo.getBookId());

        DownloadRequest request = new DownloadRequest(srcUri)
                .setDestinationUri(dstUri)
                .setPriority(DownloadRequest.Priority.NORMAL)
                .setSongInfo(songInfo)
                .setDownloader(downloader)
                .setDownloadListener(downloadListener);
        downloadManager.add(request);
    }

    DownloadStatusListener downloadListener = new DownloadStatusListener() {

        // There is one listener for all requests, so this timestamp and the one-second throttle
        // below apply across every download, not to each download separately.
        long lastProgressTime = 0;

        @Override
        public void onFailure(DownloadRequest downloadRequest, int i, String s) {
            // Failures with error code 1008, or with no SongInfo, are dropped: no notification is
            // shown and the callback is not called.
            if (downloadRequest.getSongInfo() != null && i != 1008) {
                NotificationHelper.showDownloadResultNotification(context, downloadRequest.getSongInfo(), false);
                if (callback != null) {
                    callback.onFailure(downloadRequest);
                }
            }
        }

        @Override
        public void onProgress(DownloadRequest downloadRequest, long total, long complete, int progress) {
            // Zero means nothing has been shown yet, so the first update always passes. After
            // that, an update is shown only when more than 1000 ms have passed. For example,
            // updates at 300, 900 and 1400 ms after the last shown one display only the 1400 ms
            // update.
            boolean after1s = lastProgressTime == 0 || System.currentTimeMillis()-lastProgressTime > 1000;
            if (downloadRequest.getSongInfo() != null && after1s) {
                lastProgressTime = System.currentTimeMillis();
                NotificationHelper.showDownloadProgressNotification(context, downloadRequest.getSongInfo(), total, complete, progress);
            }
        }

        @Override
        public void onComplete(DownloadRequest downloadRequest) {
            if (downloadRequest.getSongInfo() != null) {
                NotificationHelper.showDownloadResultNotification(context, downloadRequest.getSongInfo(), true);
                if (callback != null) {
                    callback.onSuccess(downloadRequest);
                }
            }
        }
    };

    public void cancelAll() {

        if (downloadManager != null) {
            downloadManager.cancelAll();
            Intent intent = new Intent("ACTION_CANCEL_ALL_DOWNLOADN");
            context.sendBroadcast(intent);
        }
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    private String getBookDir() {

        // The user id is appended directly to the root path, and no separator is added here.
        return StoragePaths.getBookRootPath()
                + QDUserManager.getInstance().getUserId();
    }
}

/*
 * Downloads splash assets and prepares them for display: a zip archive when splashType is 1,
 * otherwise an image. startDownload queues a SplashDownloadRequest that writes to a ".tmp" file
 * beside the final path. The shared DownloadStatusListener renames that file to the request's
 * target on completion and calls splashListener. init sets splashListener to a handler that, on a
 * pool thread, either unzips the archive or re-decodes the image. All file locations come from the
 * static path helpers, so download, unzip and lookup agree on names derived from splashId,
 * updateTime and imgUrl.
 */
package com.jaltelio.QDReader.bll.helper;

import android.graphics.Bitmap;
import android.net.Uri;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.download.DefaultDownloader;
import com.jaltelio.QDReader.audiobook.download.DownloadQueue;
import com.jaltelio.QDReader.audiobook.download.DownloadRequest;
import com.jaltelio.QDReader.audiobook.download.DownloadStatusListener;
import com.jaltelio.QDReader.audiobook.download.Downloader;
import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.comic.util.FileUtils;
import com.jaltelio.QDReader.component.entity.SplashItem;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.Md5Utils;
import com.jaltelio.QDReader.framework.core.bitmap.ImageUrlUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SplashDownloadManager {

    private static SplashDownloadManager instance;

    public interface SplashListener {
        void onSplashReady(SplashDownloadRequest request);

        void onSplashFailed(SplashDownloadRequest request);
    }

    private final Downloader downloader;
    private DownloadStatusListener downloadListener;
    private DownloadQueue downloadQueue;
    private SplashListener splashListener;


    private SplashDownloadManager() {
        downloader = new DefaultDownloader();
        downloadListener = new DownloadStatusListener() {
            // Shared by every request, so this timestamp is updated across all downloads.
            // onProgress only records it and reports nothing.
            long lastProgressTime = 0;

            @Override
            public void onProgress(final DownloadRequest downloadRequest, final long totalBytes, final long downloadBytes, final int progress) {
                if (downloadRequest.getDownloadListener() == null) {
                    return;
                }
                if (lastProgressTime == 0 || System.currentTimeMillis() - lastProgressTime > 1000) {
                    lastProgressTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onComplete(final DownloadRequest downloadRequest) {
                if (downloadRequest instanceof SplashDownloadRequest) {
                    SplashDownloadRequest request = (SplashDownloadRequest)downloadRequest;
                    // The rename is attempted only if the temp file exists. A failed rename is
                    // logged, but the listener is still told the splash is ready.
                    if (request.getTargetFile() != null) {
                        String path = downloadRequest.getDestinationUri().getPath();
                        if (!FormatUtils.isBlank(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                if (!file.renameTo(request.getTargetFile())) {
                                    Logger.w("Splash", "splash rename tmp file failed!!!");
                                }
                            }
                        }
                    }
                    if (splashListener != null) {
                        splashListener.onSplashReady(request);
                    }
                }
            }

            @Override
            public void onFailure(final DownloadRequest downloadRequest, final int errorCode, final String errorMsg) {
                // Failures with error code 1008 are not passed on to splashListener. Every other
                // code is passed on, for splash requests only.
                if (errorCode != 1008) {
                    if (splashListener != null && downloadRequest instanceof SplashDownloadRequest) {
                        splashListener.onSplashFailed((SplashDownloadRequest) downloadRequest);
                    }
                }
            }
        };
        downloadQueue = DownloadQueue.create(4);
        DownloadQueue.setDebug(true);
        // The zip directory doubles as a first-run marker. Only when it is missing is it created,
        // along with a .nomedia file that keeps Android's media scanner from indexing the splash
        // directory.
        String zipDir = StoragePaths.getSplashDirectory() + "zip" + File.separator;
        if (!AudioBookFileUtils.fileExists(zipDir)) {
            AudioBookFileUtils.createDir(zipDir);
            try {
                AudioBookFileUtils.createFile(StoragePaths.getSplashDirectory() + ".nomedia");
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
                Logger.exception(e);
            }
        }
    }

    public static SplashDownloadManager getInstance() {
        if (instance == null) {
            synchronized (SplashDownloadManager.class) {
                if (instance == null) {
                    init();
                }
            }
        }
        return instance;
    }

    /**
     * Installs the default listener at creation, so every instance returned by getInstance already
     * unzips or saves finished downloads. onSplashFailed ignores failures.
     */
    private static void  init() {
        SplashDownloadManager splashDownloadManager = new SplashDownloadManager();
        instance = splashDownloadManager;
        instance.setSplashListener(new SplashListener() {
            @Override
            public void onSplashReady(SplashDownloadRequest request) {
                Logger.d("Splash", request.getUri().getPath());
                final SplashItem splash = request.getSplashItem();
                if (splash != null) {
                    // File work is handed to ThreadPool.getInstance(0) rather than done inside the
                    // download callback.
                    ThreadPool.getInstance(0).submit(new Runnable() {
                        @Override
                        public void run() {
                            if (splash.splashType == 1) {
                                unzipSplash(splash);
                            } else {
                                saveSplashImage(splash);
                            }
                        }
                    });
                }
            }

            @Override
            public void onSplashFailed(SplashDownloadRequest request) {
            }
        });
    }

    private static void saveSplashImage(SplashItem splash) {
        Uri uri = imagePath(splash);
        Bitmap bitmap = null;
        try {
            // Decodes at most to screen width by 90% of screen height. For a 1080x1920 screen the
            // bounds are 1080 by 1728. An OutOfMemoryError leaves bitmap null, and the method then
            // returns.
            int height = (int) ((float) AppConfig.getInstance().getScreenHeight() * 0.9);
            bitmap = ImageUrlUtil.decodeSampledFile(uri.getPath(), AppConfig.getInstance().getScreenWidth(), height);
        } catch (OutOfMemoryError error) {
            Logger.exception(error);
        }
        if (bitmap == null) {
            return;
        }
        File splashDir = new File(StoragePaths.getSplashImageDirectory());
        // the image is only written when the directory had to be created here
        if (splashDir.exists() || !splashDir.mkdirs()) {
            return;
        }
        try {
            File target = new File(uri.getPath());
            if (!target.exists()) {
                if (target.createNewFile()) {
                    FileOutputStream out = new FileOutputStream(target);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                }
            }
            bitmap.recycle();
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * The extracted src/index.html serves as the completion marker. If it is present for this
     * splashId and updateTime, the archive is not unzipped again. Unzip errors are only printed.
     */
    private static void unzipSplash(SplashItem splash) {
        Uri path = zipPath(splash);
        if (AudioBookFileUtils.fileExists(indexHtmlPath(splash).getPath())) {
            return;
        }
        try {
            Uri dir = unzipDirectory(splash);
            FileUtils.unzip(path.getPath(), dir.getPath(), false);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * Nothing is queued when the final file already exists with non-zero length, so repeated calls
     * for the same splash queue nothing. An empty leftover file is downloaded again.
     */
    public void startDownload(SplashItem splashItem) {
        Uri destUri;
        Uri uri = Uri.parse(splashItem.imgUrl);
        String path;
        if (splashItem.splashType == 1) {
            destUri = zipPath(splashItem);
        } else {
            destUri = imagePath(splashItem);
        }
        path = destUri.getPath();
        if (path == null || path.isEmpty()) {
            Logger.w("Splash", "splash destination path is empty");
            return;
        }
        File file = new File(path);
        if (!file.exists() || file.length() == 0) {
            // The download writes to the path plus ".tmp", and the final file is set as the
            // target. A partial download therefore never takes the final name that the existence
            // check above looks for.
            Uri destTempUri = Uri.parse(path + ".tmp");
            SplashDownloadRequest downloadRequest = new SplashDownloadRequest(uri);
            SplashDownloadRequest request = (SplashDownloadRequest) downloadRequest.setTargetFile(file)
                    .setDestinationUri(destTempUri)
                    .setPriority(DownloadRequest.Priority.NORMAL)
                    .setDownloader(downloader)
                    .setDownloadListener(downloadListener);
            request.setSplashItem(splashItem);
            downloadQueue.add(request);
        }
    }

    public void setSplashListener(SplashListener listener) {
        splashListener = listener;
    }

    /**
     * Keyed by splashId followed by the MD5 of updateTime, so a splash whose updateTime changes
     * gets a new archive name and is fetched again.
     */
    public static Uri zipPath(SplashItem splash) {
        Uri uri = Uri.parse(StoragePaths.getSplashDirectory() + "zip" + File.separator + splash.splashId + Md5Utils.md5(String.valueOf(splash.updateTime)) + ".jar");
        return uri;
    }

    /**
     * Uses the same splashId plus MD5(updateTime) key as zipPath, but directly under the splash
     * directory rather than in zip, so each version unpacks into its own folder.
     */
    public static Uri unzipDirectory(SplashItem splash) {
        Uri directory = Uri.parse(StoragePaths.getSplashDirectory() + splash.splashId + Md5Utils.md5(String.valueOf(splash.updateTime)) + File.separator);
        return directory;
    }

    /**
     * Points inside unzipDirectory; unzipSplash checks it to skip archives that were already
     * extracted.
     */
    public static Uri indexHtmlPath(SplashItem splash) {
        Uri directory = Uri.parse(StoragePaths.getSplashDirectory() + splash.splashId + Md5Utils.md5(String.valueOf(splash.updateTime)) + File.separator + "src" + File.separator + "index.html");
        return directory;
    }

    /**
     * Named by the MD5 of imgUrl with a trailing dot and no extension, so the same URL always maps
     * to the same file regardless of splashId.
     */
    public static Uri imagePath(SplashItem splash) {
        Uri file = Uri.parse(StoragePaths.getSplashImageDirectory() + Md5Utils.md5(splash.imgUrl) + ".");
        return file;
    }
}

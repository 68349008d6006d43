/*
 * Downloads one game APK on a worker thread, resuming from a partial file when the server honours
 * a byte range, and reports each stage to a DownloadTaskListener while updating the item's
 * priority and its notification. run checks the target path and learns the remote length,
 * checkLocalFile sets the resume offset and file name, ensureFileExists prepares the file, and
 * downloadToFile streams into it before the installer is opened. The GameInfo is shared with the
 * caller: its update time holds the remote length and its install time the bytes written so far.
 * pause() from another thread sets priority 4, which the copy loop checks after each chunk.
 */
package com.jaltelio.QDReader.component.game;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask implements Runnable {
    private DownloadTaskListener listener;
    private GameInfo item;
    private OkHttpClient httpClient;
    private String apkDir;
    /**
     * Holds each download's remote length under the item's key; GameDownloadManager reads it back
     * to compute progress.
     */
    private SharedPreferences preferences;

    @SuppressLint("WrongConstant")
    public DownloadTask(GameInfo item, DownloadTaskListener listener, OkHttpClient client) {
        this.listener = listener;
        this.item = item;
        this.httpClient = client;
        apkDir = StoragePaths.getDownloadDir();
        preferences = AppContext.getContext().getSharedPreferences("GameDownLoadInfo", 32768);
    }

    @Override
    public void run() {
        listener.onStarting(item);

        // This file is only used for the containment check. A key resolving outside the directory,
        // or a length of zero or less (a response without a length gives -1), marks the item as
        // errored with priority 6 and nothing is downloaded.
        File targetFile = new File(apkDir + "/" + item.getKey() + ".apk");
        if (isInsideDir(new File(apkDir + "/"), targetFile) && fetchContentLength(item) > 0) {
            // Must run before saveFile is built, because it sets the package name to key + ".apk",
            // which the next line uses as the file name.
            checkLocalFile(item);
            File saveFile = new File(apkDir + "/" + item.getPackageName());
            ensureFileExists(saveFile);
            item.priority = 1;
            boolean result = downloadToFile(item, saveFile);
            if (result) {
                // The package name now holds the ".apk" file name that installApk expects.
                // onInstalled follows as soon as the installer has been asked to open.
                ApkUtils.installApk(item.getPackageName());
                listener.onInstalled(item);
            }
        } else {
            item.priority = 6;
            GameNotificationManager.getInstance().showNotification(item);
            listener.onError(item);
        }
    }

    private boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A failure closing one stream is printed and does not stop the others from being closed.
     */
    private void closeQuietly(Closeable... closeables) {
        if (closeables != null) {
            for (Closeable closeable : closeables) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    /**
     * A non-zero length cached on the item is reused; otherwise a GET to the item's title URL
     * supplies the body's content length, which is cached on the item. The result, even 0 after a
     * failed request, is always written to preferences.
     */
    private long fetchContentLength(GameInfo item) {
        long length = 0;
        if (item.getUpdateTime() == 0) {//未赋值，就直接获取
            Request request = new Request.Builder()
                .url(item.getTitle())
                .build();
            try {
                Response response = httpClient.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    length = response.body().contentLength();
                    response.close();
                    item.setUpdateTime(length);
                }
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {//已赋值，就直接赋值
            length = item.getUpdateTime();
        }
        Logger.d("GameDownLoadTask", "get file length:" + length);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(item.getKey(), length);
        editor.apply();
        return length;
    }

    /**
     * Sets the resume offset as the install time: a partial file keeps its size, e.g. 4,000 of
     * 10,000 bytes resumes at 4,000. A file at least as long as the remote length is deleted for a
     * fresh start; if that delete fails its size stays as the offset.
     */
    private void checkLocalFile(GameInfo item) {
        File tempDir = new File(apkDir);
        Logger.d("GameDownLoadTask", "check local file start...");
        long total;
        String name = item.getKey() + ".apk";
        item.setPackageName(name);
        File saveFile = new File(tempDir, name);
        if (saveFile.exists()) {
            total = saveFile.length();
            // 本地文件不小于远程大小时删除重下
            if (total >= item.getUpdateTime()) {
                if (saveFile.delete()) {
                    total = 0;
                }
            }
        } else {
            total = 0;
        }
        item.setInstallTime(total);
    }

    /**
     * If mkdirs fails the file is not created and only a log line remains.
     */
    private void ensureFileExists(File file) {
        File dir = file.getParentFile();
        if (!dir.exists()) {
            boolean result = dir.mkdirs();
            if (!result) {
                Logger.d("GameDownLoadTask", "create dir error");
            } else if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * The Range runs from the local file's length to the remote length. The file is appended to
     * only when the server answers 206 and the offset is positive; any other status restarts at
     * zero and overwrites. Returns true only when the stream ends with no pause and no exception.
     */
    private boolean downloadToFile(GameInfo item, File saveFile) {
        long totalRead = item.getInstallTime();
        int bytesRead, percent, progress = 0;
        //本地已有文件的字节数，作为续传起点
        long localLength = getLocalFileLength(item.getKey());
        //远程文件字节大小
        long contentLength = item.getUpdateTime();
        final int BUFFER_LENGTH = 1024 * 2;
        byte[] buffer = new byte[BUFFER_LENGTH];
        InputStream input = null;
        FileOutputStream output = null;
        long lastTime;
        long nowTime;
        try {
            String url = item.getTitle();
            Request request = new Request.Builder()
                    .addHeader("RANGE", "bytes=" + localLength + "-" + contentLength)
                    .url(url).build();
            Response response = httpClient.newCall(request).execute();
            Logger.d("GameDownLoadTask", "downloading...");
            input = response.body().byteStream();
            if (response.code() != 206) {
                totalRead = 0;
            }
            output = new FileOutputStream(saveFile, totalRead > 0);
            lastTime = System.currentTimeMillis();
            while (true) {
                if ((bytesRead = input.read(buffer)) == -1) {
                    break;
                }
                output.write(buffer, 0, bytesRead);
                totalRead += bytesRead;
                item.setInstallTime(totalRead);
                // The divisor is the remote length, which run already required to be positive;
                // 3,000 of 10,000 bytes gives 30.
                percent = (int) (item.getInstallTime() * 100 / item.getUpdateTime());
                nowTime = System.currentTimeMillis();
                // Published only on an even percentage that differs from the last one and more
                // than a second after the previous report, so 30% can be shown, 31% is skipped and
                // 32% follows if a second has passed.
                if (percent % 2 == 0 && percent != progress && nowTime - lastTime > 1000) {
                    progress = percent;
                    lastTime = nowTime;
                    GameNotificationManager.getInstance().showNotification(item);
                    listener.onProgress(item);
                }
                // Data already written is flushed and kept, so a later run resumes from it.
                if (item.priority == 4) {
                    GameNotificationManager.getInstance().showNotification(item);
                    output.flush();
                    listener.onPaused(item);
                    return false;
                }
            }
            //更新一次
            output.flush();
            item.priority = 3;
            GameNotificationManager.getInstance().showNotification(item);
            listener.onFinished(item);
        } catch (Exception e) {
            // An exception that arrives after pause() was requested is reported as a pause rather
            // than an error.
            if (item.priority != 4) {
                item.priority = 6;
                GameNotificationManager.getInstance().showNotification(item);
                listener.onError(item);
            } else {
                GameNotificationManager.getInstance().showNotification(item);
                listener.onPaused(item);
            }
            Logger.exception(e);
            return false;
        } finally {
            closeQuietly(input, output);
        }
        return true;
    }

    /**
     * Only flags the shared item; the copy loop sees it after its next chunk and stops.
     */
    public void pause() {
        item.priority = 4;
    }

    /**
     * The byte offset sent in the Range header: the size of key + ".apk" in the download
     * directory, or 0 when no regular file exists there.
     */
    private long getLocalFileLength(String gamePackageName) {
        File fileCheck;
        long totalSize;
        String fullName = "/" + gamePackageName + ".apk";
        String apkDir = StoragePaths.getDownloadDir();
        fileCheck = new File(apkDir + fullName);
        boolean fileExists = fileCheck.exists() && fileCheck.isFile();
        totalSize = fileExists ? fileCheck.length() : 0;
        return totalSize;
    }

    /**
     * Called from run's thread. onStarting always comes first, then onProgress any number of
     * times, and finally onError, onPaused, or onFinished followed by onInstalled.
     */
    public interface DownloadTaskListener {
        void onStarting(GameInfo item);

        void onProgress(GameInfo item);

        void onFinished(GameInfo item);

        void onInstalled(GameInfo item);

        void onError(GameInfo item);

        void onPaused(GameInfo item);
    }
}

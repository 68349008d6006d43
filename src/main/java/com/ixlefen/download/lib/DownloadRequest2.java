/*
 * start builds the target file and runs download on a new worker thread. download streams the HTTP
 * body into the file and turns each event into a code that post hands to the listener on the main
 * looper. The caller and the worker share only the volatile stopped flag and the worker reference:
 * stop, delete and remove set the flag, and a second start replaces the worker so the old loop
 * quits silently. init or setSavePath must come before start, since start needs savePath.
 */
package com.ixlefen.download.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Small downloader (the maker's download library is not published): downloads one file
 * over HTTP on its own thread into the save path as name + ".apk", resuming a partial file, and
 * reports start, progress, pause, completion and failure on the main thread. The builder form
 * describes an install report for the maker's risk server, which this build has none of, so
 * submit sends nothing.
 */
public class DownloadRequest2 {

    /**
     * Shared by every instance, so each request gets a distinct task id counting up from 1, even
     * when requests are created on different threads.
     */
    private static final AtomicLong nextTaskId = new AtomicLong(1);

    /**
     * Bound to the main looper, so listener calls run on the main thread whatever thread posts
     * them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long taskId = nextTaskId.getAndIncrement();
    private String savePath;
    private DownloadListener listener;
    /**
     * Volatile because the caller's thread writes stopped and worker while the download thread
     * reads them on every chunk.
     */
    private volatile boolean stopped;
    private volatile Thread worker;
    private File file;

    private int type;
    private int objectId;
    private String packageName;
    private long userId;
    private String hashKey;

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * dir is used when no save path was set; the thread count and the expected size are not needed
     * by this single-connection download.
     */
    public void init(Context context, String dir, String packageName, int type, int threadCount, long size,
                     DownloadListener listener) {
        // A path set earlier through setSavePath wins over dir.
        if (savePath == null) {
            savePath = dir;
        }
        this.packageName = packageName;
        this.type = type;
        this.listener = listener;
    }

    public void start(final String name, final String url, final boolean resume) {
        // The name always gets the .apk suffix: name "base" is saved as base.apk inside savePath.
        file = new File(savePath, name + ".apk");
        // Cleared before the thread starts, so a request stopped earlier can be started again.
        stopped = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, resume);
            }
        }, "DownloadRequest2-" + taskId);
        // Set before the thread starts so the new thread already sees itself as the current
        // worker; an older thread still running sees a different worker and quits without an
        // event.
        worker = thread;
        thread.start();
    }

    private void download(String url, boolean resume) {
        HttpURLConnection connection = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Bytes already on disk when resuming; with resume false or no file the count starts
            // at 0 and the file is overwritten.
            long done = resume && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (done > 0) {
                // Asks only for the missing tail, e.g. "bytes=1000-" for a 1000-byte partial file.
                connection.setRequestProperty("Range", "bytes=" + done + "-");
            }
            int code = connection.getResponseCode();
            // Only 200 and 206 are accepted; any other status reports failure before anything is
            // written.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                post(3, 0);
                return;
            }
            // A 200 means the server sent the whole file and ignored the Range, so counting
            // restarts and the file is opened without append.
            if (code == HttpURLConnection.HTTP_OK) {
                done = 0;
            }
            long length = connection.getContentLength();
            // Total is the size on disk plus the bytes still to come: 1000 on disk and a 206 body
            // of 500 give 1500; an unknown length gives -1 and progress stays 0.
            long total = length < 0 ? -1 : done + length;
            // Start is posted only after the server answered with a usable status.
            post(0, 0);
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(file, done > 0);
            try {
                byte[] buffer = new byte[8192];
                int read;
                int lastProgress = -1;
                while ((read = in.read(buffer)) != -1) {
                    // Checked before writing, so a replaced worker leaves the file to the new one.
                    if (worker != Thread.currentThread()) {
                        return;
                    }
                    // The flag is seen only between chunks; if the stream ends before the next
                    // chunk arrives, complete is posted instead of pause.
                    if (stopped) {
                        post(1, 0);
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    // Percent of total: 750 of 1500 bytes gives 50.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // Only a changed percentage is posted, not one event per 8 KB chunk.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        post(2, progress);
                    }
                }
            } finally {
                // Both streams are closed on every way out of the loop, including the early
                // returns for a replaced worker or a pause.
                out.close();
                in.close();
            }
            // Complete is posted after the streams are closed, so the listener sees the whole
            // file.
            post(4, 100);
        } catch (Exception e) {
            // Any exception, from a bad URL to a failed write, ends as a failure event.
            post(3, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** event: 0 start, 1 pause, 2 progress, 3 failed, 4 complete. */
    private void post(final int event, final int progress) {
        // Without a listener nothing is queued at all.
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Read again on the main thread, so events already queued are dropped once remove
                // has cleared the listener.
                DownloadListener target = listener;
                if (target == null) {
                    return;
                }
                switch (event) {
                    case 0:
                        target.onStart(taskId);
                        break;
                    case 1:
                        target.onPause(taskId);
                        break;
                    case 2:
                        target.onProgress(taskId, progress);
                        break;
                    case 3:
                        target.onFailed(taskId);
                        break;
                    // Code 4 and any other code end up as complete.
                    default:
                        target.onComplete(taskId);
                        break;
                }
            }
        });
    }

    /**
     * Only sets the flag; the worker notices it at the next chunk and posts pause.
     */
    public void stop(long taskId) {
        stopped = true;
    }

    public void stop() {
        stopped = true;
    }

    /**
     * The flag is set first so the worker stops at its next chunk; the file is deleted only when
     * deleteFile is true and start has set a file.
     */
    public void delete(long taskId, boolean deleteFile) {
        stopped = true;
        if (deleteFile && file != null) {
            file.delete();
        }
    }

    /** Forgets the task; the downloaded file stays. */
    public void remove() {
        // Clearing the listener together with the flag means the pause the worker would post is
        // never queued.
        stopped = true;
        listener = null;
    }

    public void setHashKey(String hashKey) {
        this.hashKey = hashKey;
    }

    public void submit() {
    }

    /**
     * Fills the report fields of one request; build returns that same object, so calling build
     * twice gives the same request.
     */
    public static class Builder {
        private final DownloadRequest2 request = new DownloadRequest2();

        public Builder setType(int type) {
            request.type = type;
            return this;
        }

        public Builder setObjectId(int objectId) {
            request.objectId = objectId;
            return this;
        }

        public Builder setPackageName(String packageName) {
            request.packageName = packageName;
            return this;
        }

        public Builder setUserId(long userId) {
            request.userId = userId;
            return this;
        }

        public DownloadRequest2 build() {
            return request;
        }
    }
}

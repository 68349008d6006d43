/*
 * Singleton batch uploader for tracking items. add and addAll first queue items through
 * BatchUploader. When postEnabled is set, they also send each item straight to a collector on a
 * background pool, and in debug mode they show a Toast on the main thread. saveToFile appends
 * batches to a suffix-named file under the storage base path, first merging in the previous
 * suffix's file. upload compresses that file, checks it in debug mode, posts the bytes and deletes
 * the file only after an "OK" reply.
 */
package com.jaltelio.QDReader.autotracker;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.bean.AutoTrackerItem;
import com.jaltelio.QDReader.autotracker.util.JsonHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.statistics.FileLogger;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.batch.BatchUploader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.storage.SdCardHelper;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * 埋点数据的缓存、落盘与上报
 */


public class AutoTrackerDispatcher extends BatchUploader<AutoTrackerItem> {
    /**
     * Created lazily under the class lock; the field is only ever set inside that lock.
     */
    private static AutoTrackerDispatcher instance;
    /**
     * Toasts must be shown on the main thread, while add can be called from any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AutoTrackerDispatcher getInstance() {
        synchronized (AutoTrackerDispatcher.class) {
            if (instance == null)
                instance = new AutoTrackerDispatcher();
        }

        return instance;
    }

    private AutoTrackerDispatcher() {
        // postEnabled is static, so building the singleton overwrites any value set through
        // setPostEnabled before the first getInstance call.
        postEnabled = JsonHelper.isDebuggable(AppContext.getContext());
    }

    @Override
    public void add(final AutoTrackerItem item) {
        // The item is queued for the batch file before any Toast or immediate post is started.
        super.add(item);
        if (AutoTracker.isDebug()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Items with eventType 2 (impressions that carry a column) never produce a
                    // debug Toast.
                    if (item.getEventType() != 2) {
                        Toast.makeText(AppContext.getContext(), item.toString(), Toast.LENGTH_LONG).show();
                    }

                }
            });
        }
        // This immediate post runs on pool 2 in addition to the batched upload, so each item is
        // sent twice while postEnabled is true.
        if (postEnabled) {
        ThreadPool.getInstance(2).submit(new Runnable() {
            @Override
            public void run() {
                postLog(item.toPostString(), String.valueOf(item.getEventType()), false);
            }
        });
    }
    }

    @Override
    public void addAll(final List<AutoTrackerItem> items) {
        super.addAll(items);
        // A null list is still passed to the superclass but never posted.
        if (items != null && postEnabled) {
            ThreadPool.getInstance(2).submit(new Runnable() {
                @Override
                public void run() {
                    StringBuilder stringBuilder = new StringBuilder();
                    // Each item is prefixed with "|", and the leading one is then dropped. For
                    // example, items a and b give "|a|b", then "a|b". An empty list gives "", so
                    // nothing is posted.
                    for (int i = 0; i < items.size(); i++) {
                        stringBuilder.append("|").append(items.get(i).toPostString());
                    }
                    String postString = stringBuilder.toString();
                    if (!TextUtils.isEmpty(postString)) {
                        postLog(postString.substring(1), "2", true);
                    }
                }
            });
        }
    }

    /**
     * Sends the payload, the platform, the event type and the list flag as form fields. This is a
     * blocking network call, so it runs only on the pool threads above. A null response only skips
     * the log line.
     */
    private void postLog(String s, String t, boolean isList) {

        ContentValues values = new ContentValues();
        values.put("p", s);
        values.put("c", "android");
        values.put("e", t);
        values.put("l", isList);

        // The collector's address is a setting (system property qd.autotracker.url) so that runs and
        // tests point it at this machine.
        String url = System.getProperty("qd.autotracker.url", "http://203.0.113.10:8888/Handler/InsertPointHandler.ashx");
        QDHttpResp resp = new QDHttpClient.Builder().build().executePost(url, values);
        if (resp != null) {
            Logger.d("AutoTracker", "postLog -> "+resp.getCode());
        }
    }

    @Override
    protected void saveToFile(ArrayList<AutoTrackerItem> contents) {

        // Nothing is written, and no file is renamed, for a null or empty batch.
        if (contents == null || contents.size() == 0) return;
        // The previous suffix's file is merged into the current one by rename when it is at most
        // 500KB. A larger one is only scheduled for deletion through deleteOnExit and is not
        // merged.
        String fileXPath = StoragePaths.getBasePath() + "autopoint_" + getPreviousSuffix();
        String fileYPath = StoragePaths.getBasePath() + "autopoint_" + getCurrentSuffix();
        File fileX = new File(fileXPath);
        long xLength = SdCardHelper.getFileSize(fileX);
        Logger.d("AutoTracker","Post Data fileYLength -> "+xLength);
        // 超过 500KB 的文件不再合并
        if (xLength > 500 * 1024) {
            fileX.deleteOnExit();
        } else {
            fileX.renameTo(new File(fileYPath));
        }

        File fileY = new File(fileYPath);
        long yLength = SdCardHelper.getFileSize(fileY);
        Logger.d("AutoTracker","Post Data fileTLength -> "+yLength);
        // The same 500KB limit applies to the current file before new items are appended to it.
        if (yLength > 500 * 1024) {
            fileY.deleteOnExit();
        }

        FileOutputStream fos = null;
        try {
            // Opens in append mode. Items are written back to back as their UTF-8 toPostString,
            // with no separator added here, and null entries are skipped.
            fos = new FileOutputStream(fileYPath,true);
            for (int i = 0; i < contents.size(); i++) {
                AutoTrackerItem item = contents.get(i);
                if (item != null) {
                    fos.write(item.toPostString().getBytes("UTF-8"));
                }
            }
            fos.close();

        } catch (FileNotFoundException e) {
            Logger.exception(e);
        } catch (IOException e) {
            Logger.exception(e);
        }
    }


    @Override
    protected void upload() {
        // The same zip path is reused on every upload.
        File fileZip = new File(StoragePaths.getBasePath() + "autopoint_zip");
        String readFilePath = StoragePaths.getBasePath() + "autopoint_" + getCurrentSuffix();
        File readFile = new File(readFilePath);
        if (readFile.exists()) {
            // isValidLogFile reads this output back through GZIPInputStream.
            FileUtil.compress(readFile, fileZip);
            if (fileZip.exists()) {
                byte[] comprss = FileUtil.readBytes(fileZip);
                if(comprss != null) {
                    Logger.d("AutoTracker","Post Data ZipBytes -> "+comprss.length);
                }
                // An archive of 10 bytes or fewer is treated as empty and deleted without posting.
                if (comprss != null && comprss.length > 10) {
                    // In debug mode, an archive that fails validation is not posted and is not
                    // deleted in this branch. The source file also stays, so the next upload
                    // retries it.
                    if (AppConfig.getInstance().isDebugMode() && !isValidLogFile(fileZip)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AppContext.getContext(), "AutoTrackerError(快去找开发的麻烦~)", Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        try {
                            QDHttpResp qdHttpResp = new QDHttpClient.Builder().build().executeBytesPost(Urls.getAutoPointUrl(), comprss);
                            // The source file is removed only when the request succeeds and the
                            // body is exactly "OK"; otherwise it stays for the next attempt. The
                            // archive is deleted in the finally block either way.
                            if (qdHttpResp.isSuccess() && TextUtils.equals(qdHttpResp.getData(),"OK")) {
                                readFile.delete();
                            }
                        } catch (Exception e) {
                            Logger.exception(e);
                        } finally {
                            fileZip.delete();
                        }
                    }
                } else {
                    fileZip.delete();
                }
            }
        }
    }

    /**
     * Reads lines until end of file or the first empty line. Each line must split on "&" into at
     * least 10 parts, and every part must contain "=" and must not contain "referrer". For
     * example, "a=1&b=2" gives 2 parts, so the check returns false. Any exception also returns
     * false.
     */
    private boolean isValidLogFile(File logFile) {
        BufferedReader reader = null;
        int eachLine = 0;
        try {
            reader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(logFile)), "UTF-8"));
            String line;
            String[] logs;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                eachLine++;
                // When UedasUidLoader.enabled is set, each checked line is also copied to the
                // FileLogger.
                if (UedasUidLoader.enabled) {
                    FileLogger.write("Cmfutracker_Check", line);
                }
                logs = line.split("&");
                if (logs.length < 10) return false;
                for (String param : logs) {
                    if (!param.contains("=") || param.contains("referrer")) return false;
                }
            }
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        } catch (Exception e) {
            Logger.exception(e);
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return true;
    }


    /**
     * Shared by the singleton's add and addAll; it can be switched at runtime through
     * setPostEnabled.
     */
    private static boolean postEnabled;

    public static void setPostEnabled(boolean enable) {
        postEnabled = enable;
    }
}

/*
 * Coordinates game downloads for the whole process, keeping items by package name and running
 * tasks by download URL. startDownload derives each game's state from its APK file and the
 * installed packages, then starts, resumes, pauses, installs or launches accordingly. Running
 * tasks go to the thread pool and report back through the DownloadTaskListener methods, which
 * prune the task map and fan events out to every GameDownloadListener. getDownloadState answers
 * from the in-memory item when one exists, and otherwise from the file size and the remote length
 * that DownloadTask recorded in preferences.
 */
package com.jaltelio.QDReader.component.game;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.ResourceIds;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

public class GameDownloadManager implements DownloadTask.DownloadTaskListener {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile GameDownloadManager instance;
    private List<GameDownloadListener> listeners = new ArrayList<>();
    private HashMap<String, GameInfo> itemsByPackage;
    /**
     * Keyed by the item's title, the URL being downloaded, not by package name; every lookup into
     * it uses getTitle.
     */
    private HashMap<String, DownloadTask> tasksByPackage;
    /**
     * A new item gets nextTaskId + 1 before the increment, so the first item's id is 2 and the
     * second's 3.
     */
    private int nextTaskId;
    private OkHttpClient httpClient;
    /**
     * Cleared the first time a download is attempted off Wi-Fi, so the warning and hold happen
     * once per manager instance.
     */
    private boolean wifiPromptPending = true;

    public static GameDownloadManager getInstance() {
        if (instance == null) {
            synchronized (GameDownloadManager.class) {
                if (instance == null) {
                    instance = new GameDownloadManager();
                }
            }
        }
        return instance;
    }

    private GameDownloadManager() {
        nextTaskId = 1;
        itemsByPackage = new HashMap<>();
        tasksByPackage = new HashMap<>();
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The state is recomputed on every call: installed gives 5, a non-empty APK with recorded
     * progress at 100 gives 3, any other non-empty APK gives 4, and no APK gives 0. States 0 and 4
     * go to startOrResume, 3 installs and 5 launches. A call during an active download therefore
     * sees 4, and startOrResume pauses the running task.
     */
    public void startDownload(String gameName,
                              String gamePackageName,
                              String gameIntroduce,
                              String gameIcon,
                              String gameUrl
    ) {
        GameInfo item;
        if (!itemsByPackage.containsKey(gamePackageName)) {
            item = new GameInfo(nextTaskId + 1, gameName, gamePackageName, gameIntroduce, gameIcon, gameUrl);
            itemsByPackage.put(gamePackageName, item);
            nextTaskId++;
        } else {
            item = itemsByPackage.get(gamePackageName);
        }
        if (isInstalled(gamePackageName)) {
            item.priority = 5;
        } else if (getApkFileSize(gamePackageName) > 0) {
            if (computeProgress(gamePackageName, getApkFileSize(gamePackageName)) == 100) {
                item.priority = 3;
            } else {
                item.priority = 4;
            }
        } else {
            item.priority = 0;
        }
        Logger.d("GameDownLoad", "STATE:" + item.priority);
        switch (item.priority) {
            case 0: // 未下载
                startOrResume(item);
                break;
            case 1: // 下载中
                pauseTask(item);
                break;
            case 3: // 已下载完成
                installGame(item.getKey());
                break;
            case 4: // 已暂停
                startOrResume(item);
                break;
            case 5: // 已安装
                launchGame(item.getKey());
                break;
            case 6: // 出错
                startOrResume(item);
                break;
            default:
                break;
        }
    }

    /**
     * An installed game reports state 5 with no progress key. An in-memory item with a non-empty
     * file reports its own priority and progress from its counters, or -1 while the remote length
     * is unknown. Everything else is judged from disk by progress().
     */
    public JSONObject getDownloadState(String gamePackageName) {
        JSONObject result = new JSONObject();
        try {
            result.put("gamePackageName", gamePackageName);
            long totalSize = getApkFileSize(gamePackageName);
            GameInfo item = itemsByPackage.get(gamePackageName);
            if (isInstalled(gamePackageName)) {
                result.put("state", 5);
            } else if (item != null && totalSize > 0) {
                int progress = -1;
                if (item.getUpdateTime() != 0) {
                    progress = (int) (item.getInstallTime() * 100 / item.getUpdateTime());
                }
                result.put("state", item.priority);
                result.put("progress", progress);
            } else {
                progress(result, gamePackageName, totalSize);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return result;
    }

    /**
     * Local size as a percentage of the remote length DownloadTask recorded: 5,000 of 10,000 bytes
     * gives 50. A missing record gives 0.
     */
    @SuppressLint("WrongConstant")
    private int computeProgress(String gamePackageName, long totalSize) {
        //完成度
        SharedPreferences preferences = AppContext.getContext().getSharedPreferences("GameDownLoadInfo", 32768);
        long currentSize = preferences.getLong(gamePackageName, 0);
        if (currentSize > 0) {
            return (int) (totalSize * 100 / currentSize);
        }
        return 0;
    }

    /**
     * Disk-only state: 3 at 100%, 4 for a partial download, 0 when nothing is recorded; if the APK
     * is missing, state and progress are both 0.
     */
    private void progress(JSONObject result, String gamePackageName, long totalSize) throws Exception {
        if (totalSize > 0) {
            int progress = computeProgress(gamePackageName, totalSize);
            if (apkExists(gamePackageName)) {
                if (progress == 100) {
                    result.put("state", 3);
                } else if (progress > 0) {
                    result.put("state", 4);
                } else {
                    result.put("state", 0);
                }
            } else {
                result.put("state", 0);
                progress = 0;
            }
            result.put("progress", progress);
        } else {
            result.put("state", 0);
            result.put("progress", 0);
        }
    }

    /**
     * 安装游戏
     *
     * @param gamePackageName：游戏包名
     */
    private void installGame(String gamePackageName) {
        // A missing or empty APK only logs; an exception from the install path is logged, not
        // thrown.
        try {
            String apkName = gamePackageName + ".apk";
            if (getApkFileSize(gamePackageName) > 0) {
                ApkUtils.installApk(apkName);
            } else {
                Logger.d("GameDownLoad", "install error");
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Scans every installed package for an exact name match; any failure from PackageManager
     * counts as not installed.
     */
    private boolean isInstalled(String gamePackageName) {
        try {
            PackageManager packageManager = AppContext.getContext().getPackageManager();
            // 获取所有已安装程序的包信息
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            if (pinfo != null) {
                for (int i = 0; i < pinfo.size(); i++) {
                    PackageInfo pi = pinfo.get(i);
                    if (pi != null && pi.packageName.equals(gamePackageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * 启动游戏
     *
     * @param gamePackageName：游戏包名
     */
    private void launchGame(String gamePackageName) {
        try {
            boolean result = isInstalled(gamePackageName);
            if (result) {
                Intent intent = AppContext.getContext().getPackageManager().getLaunchIntentForPackage(gamePackageName);
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // and then nothing starts.
                if (intent != null) {
                    AppContext.getContext().startActivity(intent);
                }
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    /**
     * Unlike getApkFileSize, this does not require a regular file or a non-zero size.
     */
    private boolean apkExists(String gamePackageName) {
        File fileCheck;
        String apkName = "/" + gamePackageName + ".apk";
        String apkDir = StoragePaths.getDownloadDir();
        fileCheck = new File(apkDir + apkName);
        return isInsideDir(new File(apkDir + "/"), fileCheck) && fileCheck.exists();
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
     * Returns 0 for a file that is missing, not a regular file, outside the directory or empty;
     * startDownload treats all of these as not downloaded.
     */
    private long getApkFileSize(String gamePackageName) {
        long totalSize;
        File fileCheck;
        String fullName = "/" + gamePackageName + ".apk";
        String apkDir = StoragePaths.getDownloadDir();
        fileCheck = new File(apkDir + fullName);
        boolean fileExists = isInsideDir(new File(apkDir + "/"), fileCheck) && fileCheck.exists() && fileCheck.isFile();
        totalSize = fileExists ? fileCheck.length() : 0;
        return totalSize;
    }

    /**
     * Reports this app's own version; on failure the object is returned empty.
     */
    public JSONObject getAppVersionInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            PackageInfo pi = AppContext.getContext().getPackageManager().getPackageInfo(AppContext.getContext().getPackageName(), 0);
            jsonObject.put("versionCode", pi.versionCode);
            jsonObject.put("versionName", pi.versionName);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return jsonObject;
    }

    /**
     * If a task is already tracked for this URL, the call pauses it instead. Otherwise the first
     * attempt off Wi-Fi broadcasts a warning, marks the item paused and does not run the new task;
     * later attempts start regardless of network.
     */
    private void startOrResume(GameInfo item) {
        if (!tasksByPackage.containsKey(item.getTitle())) {
            DownloadTask task = new DownloadTask(item, this, getHttpClient());
            if (!NetworkUtil.isWifiConnected() && wifiPromptPending) {
                wifiPromptPending = false;
                Intent intent = new Intent();
                intent.setAction("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_MESSAGE");
                intent.putExtra("message", AppContext.getContext().getString(ResourceIds.StringIds.game_download_unwifi));
                AppContext.getContext().sendBroadcast(intent);
                item.priority = 4;
                GameNotificationManager.getInstance().showNotification(item);
            } else {
                // The task is registered before queueItem so the size check there counts this
                // download.
                tasksByPackage.put(item.getTitle(), task);
                queueItem(item);
                ThreadPool.getInstance(5).execute(task);
            }
        } else {
            try {
                DownloadTask task = tasksByPackage.get(item.getTitle());
                if (task != null) {
                    task.pause();
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
            Logger.d("GameDownLoad", "\u5f00\u59cb/\u7ee7\u7eed\u51fa\u9519\u4e86");
        }
    }

    private void queueItem(final GameInfo item) {
        // With more than two tracked tasks, as when this is the third, the item is shown as queued
        // with priority 2; either way the caller hands the task to the pool next.
        if (tasksByPackage.size() > 2) {
            Intent intent = new Intent();
            intent.setAction("com.jaltelio.QDReader.ACTION_DOWNLOAD_GAME_MESSAGE");
            intent.putExtra("message", AppContext.getContext().getString(ResourceIds.StringIds.game_download_join));
            AppContext.getContext().sendBroadcast(intent);

            item.priority = 2;
            GameNotificationManager.getInstance().showNotification(item);
        } else {
            item.priority = 1;
            GameNotificationManager.getInstance().showNotification(item);
        }
    }

    /**
     * If no task is tracked for the title, nothing happens.
     */
    private void pauseTask(GameInfo item) {
        if (item.getKey() != null) {
            String title = item.getTitle();
            DownloadTask task = tasksByPackage.get(title);
            if (task != null) {
                task.pause();
            }
        }
    }


    /**
     * The constructor already sets the client, so this normally returns the one client that every
     * task shares.
     */
    public OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder().connectTimeout(20000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .build();
        }
        return httpClient;
    }

    /**
     * Each notify method calls listeners while holding the list's lock on the thread that reported
     * the event, often a download worker, so a slow listener delays both the others and that
     * worker.
     */
    public void notifyProgress(final GameInfo item) {
        synchronized (listeners) {
            for (final GameDownloadListener l : listeners) {
                l.onDownloadProgress(item);
            }
        }
    }

    private void notifyStarting(final GameInfo item) {
        synchronized (listeners) {
            for (final GameDownloadListener l : listeners) {
                l.onDownloadStarting(item);
            }
        }
    }

    public void notifyFinished(final GameInfo item) {
        synchronized (listeners) {
            for (final GameDownloadListener l : listeners) {
                l.onDownloadFinished(item);
            }
        }
    }

    public void notifyInstalled(final GameInfo item) {
        synchronized (listeners) {
            for (final GameDownloadListener l : listeners) {
                l.onDownloadInstalled(item);
            }
        }
    }

    public void notifyError(final GameInfo item) {
        synchronized (listeners) {
            for (final GameDownloadListener l : listeners) {
                l.onDownloadError(item);
            }
        }
    }

    @Override
    public void onStarting(GameInfo item) {
        Logger.d("GameDownLoad", "Download starting..." + item.getInstallTime());
        notifyStarting(item);
    }

    @Override
    public void onProgress(GameInfo item) {
        Logger.d("GameDownLoad", "Download progress:" + item.getInstallTime());
        notifyProgress(item);
    }

    @Override
    public void onFinished(GameInfo item) {
        Logger.d("GameDownLoad", "Download finish...");
        notifyFinished(item);
    }

    @Override
    public void onInstalled(GameInfo item) {
        Logger.d("GameDownLoad", "Download install...");
        // Both maps drop the game, so the next startDownload builds a new GameInfo with a new id.
        tasksByPackage.remove(item.getTitle());
        itemsByPackage.remove(item.getKey());
        notifyInstalled(item);
    }

    @Override
    public void onError(GameInfo item) {
        Logger.d("GameDownLoad", "Download error...");
        // Only the task is dropped; the item keeps priority 6 and its counters, so
        // getDownloadState still reports the error and a later start creates a new task.
        tasksByPackage.remove(item.getTitle());
        notifyError(item);
    }

    @Override
    public void onPaused(GameInfo item) {
        Logger.d("GameDownLoad", "Download pause...");
        tasksByPackage.remove(item.getTitle());
        // GameDownloadListener has no pause callback, so listeners learn of the pause through a
        // progress event with priority 4.
        notifyProgress(item);
    }

    public interface GameDownloadListener {
        void onDownloadStarting(GameInfo item);

        void onDownloadError(GameInfo item);

        void onDownloadProgress(GameInfo item);

        void onDownloadFinished(GameInfo item);

        void onDownloadInstalled(GameInfo item);
    }
}

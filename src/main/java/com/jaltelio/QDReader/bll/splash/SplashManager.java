/*
 * Picks and shows a launch splash from server-delivered entries kept in QDConfig settings.
 * refreshSplashCache fetches the list, stores it as SettingSplashShownItem, starts downloads and,
 * through chooseSplash, writes the entry to show into SettingSplashShowingItem and its array
 * position into SettingSplashShowIndex. showSplash reads only SettingSplashShowingItem on a pool
 * thread, checks its time window and local files, and answers through SplashCallback on the UI
 * thread with an unpacked page path, an image path, or a skip. The fetch side and the show side
 * share no fields; they communicate only through these three settings.
 */
package com.jaltelio.QDReader.bll.splash;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.audiobook.util.AudioBookFileUtils;
import com.jaltelio.QDReader.bll.helper.SplashDownloadManager;
import com.jaltelio.QDReader.comic.util.FileUtils;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.entity.SplashItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashManager {

    private static SplashManager instance;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    public void showSplash(final Activity activity, final SplashCallback callback) {
        // Settings reads and file checks run on pool 0; every answer is posted back through
        // runOnUiThread by the notify and skip helpers.
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                // Holds one JSON object chosen earlier by chooseSplash, or blank when nothing is
                // chosen.
                String item = QDConfig.getInstance().GetSetting("SettingSplashShowingItem", "");

                if (FormatUtils.isBlank(item)) {
                    skipSplash(activity, callback);
                    return;
                }
                try {
                    SplashItem splashItem = new SplashItem(new JSONObject(item));
                    // Checked again here because the window may have closed since the entry was
                    // chosen.
                    boolean isValid = isSplashValid(splashItem);
                    if (!isValid) {
                        skipSplash(activity, callback);
                        return;
                    }
                    Logger.d("SplashManager", "当前播放闪屏：" + item);
                    // Type 1 is served from an index page inside an unzipped archive; every other
                    // type is served from one downloaded image file.
                    if (splashItem.splashType == 1) {
                        final Uri uri = SplashDownloadManager.indexHtmlPath(splashItem);
                        boolean isSplashExist = AudioBookFileUtils.fileExists(uri.getPath());
                        if (!isSplashExist) {
                            // The skip is posted before any unzipping, so the launch is not held
                            // up by the extraction that follows; an IOException from unzipping is
                            // only printed.
                            skipSplash(activity, callback);
                            // unpack the downloaded archive so it is ready next time
                            Uri zippath = SplashDownloadManager.zipPath(splashItem);
                            boolean isValidation = AudioBookFileUtils.fileExists(zippath.getPath());
                            if (isValidation) {
                                try {
                                    Uri unzipUri = SplashDownloadManager.unzipDirectory(splashItem);
                                    FileUtils.unzip(zippath.getPath(), unzipUri.getPath(), false);
                                } catch (IOException e) {
                                   ThrowableExtension.printStackTrace(e);
                                }
                                return;
                            }
                            return;
                        }
                        // A page splash is shown only while the network is available; offline it
                        // is skipped even though its files are local.
                        boolean isNetValid = NetworkUtil.isNetworkAvailable();
                        if (isNetValid) {
                            notifyWithPath(activity, uri.getPath(), splashItem, callback);
                        } else {
                            skipSplash(activity, callback);
                        }
                    } else {
                        // An image splash needs a non-empty imgUrl and its image already
                        // downloaded to imagePath; otherwise the launch skips.
                        if (!TextUtils.isEmpty(splashItem.imgUrl)) {
                            String finalPath = SplashDownloadManager.imagePath(splashItem).getPath();
                            if (!AudioBookFileUtils.fileExists(finalPath)) {
                                skipSplash(activity, callback);
                                return;
                            } else {
                                notifyWithItem(activity, splashItem, finalPath, callback);
                            }
                        } else {
                            skipSplash(activity, callback);
                        }
                    }

                } catch (Exception e) {
                    // Any parse or file error still reaches the callback as a skip.
                    Logger.exception(e);
                    skipSplash(activity, callback);
                }

            }
        });
    }


    /**
     * Like the other two posting helpers, it drops the result silently when the activity is null
     * or finishing, so the callback is not invoked at all in that case and callers must not wait
     * for an answer.
     */
    private void notifyWithPath(final Activity activity, final String path, final SplashItem splashItem, final SplashCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onPathReady(path, splashItem);
            }
        });
    }

    private void notifyWithItem(final Activity activity, final SplashItem splashItem, final String path, final SplashCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onItemReady(splashItem, path);
            }
        });
    }


    private void skipSplash(final Activity activity, final SplashCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onSplashSkipped();
            }
        });
    }

    /**
     * Does nothing offline. The request URL is the splash URL plus "?" and, when the labels are
     * not blank, localLabels=..., for example ...?localLabels=100,104. The response is handled
     * later in the listener, so this method returns before any setting changes.
     */
    public void refreshSplashCache() {
        try {
            if (NetworkUtil.isNetworkAvailable()) {
                final QDHttpClient client = new QDHttpClient.Builder()
                        .setLazyLoad(false)
                        .setCacheEnabled(false)
                        .build();
                final StringBuilder sb = new StringBuilder();
                sb.append(Urls.getSplashScreenUrl()).append("?");
                String labels = buildLocalLabels();
                if (!FormatUtils.isBlank(labels)) {
                    sb.append("localLabels=").append(labels);
                }
                client.enqueueGet(this.toString(), sb.toString(), new ResponseListener() {
                    @Override
                    public void onSuccess(QDHttpResp response) {
                        boolean isNeedRefresh = false;
                        JSONObject json = response.toJson();
                        // A body that is not JSON changes nothing and chooses nothing.
                        if (json == null) {
                            return;
                        }

                        try {
                            JSONArray array = json.optJSONArray("Data");
                            // Result 0 with a missing or empty Data array withdraws every splash:
                            // both item settings are blanked, the index is reset to -1, and the
                            // download and unzip directories are deleted.
                            if (json.optInt("Result") == 0) {

                                if (array == null || array.length() == 0) {
                                    QDConfig.getInstance().SetSetting("SettingSplashShownItem", "");
                                    QDConfig.getInstance().SetSetting("SettingSplashShowingItem", "");
                                    QDConfig.getInstance().SetSetting("SettingSplashShowIndex", String.valueOf(-1));
                                    clearSplashFiles();
                                    return;
                                }

                                // The new array's JSON text is compared with the cached text, so
                                // any difference, even a reordering, counts as a new list: files
                                // of entries no longer listed are deleted in the background and
                                // the choice state is reset. Identical text keeps the previous
                                // SettingSplashShowingItem, which chooseNextSplash uses to
                                // continue the rotation.
                                String lastCache = QDConfig.getInstance().GetSetting("SettingSplashShownItem", "");
                                if (!FormatUtils.isBlank(lastCache)) {
                                    if (!TextUtils.equals(lastCache, array.toString())) {
                                        cleanupOldSplashes(array, lastCache);
                                        isNeedRefresh = true;
                                    } else {
                                        isNeedRefresh = false;
                                        array = new JSONArray(lastCache);
                                    }
                                } else {
                                    isNeedRefresh = true;
                                }
                            } else {
                                // A nonzero Result leaves the settings alone but still passes the
                                // response's Data array to chooseSplash, which returns at once
                                // when it is null.
                                isNeedRefresh = false;
                            }
                            if (isNeedRefresh) {
                                String refreshObj = array.toString();
                                Logger.d("SplashManager", "刷新全部缓存" + refreshObj);
                                QDConfig.getInstance().SetSetting("SettingSplashShowingItem", "");
                                QDConfig.getInstance().SetSetting("SettingSplashShowIndex", String.valueOf(-1));
                                QDConfig.getInstance().SetSetting("SettingSplashShownItem", refreshObj);
                            }

                            chooseSplash(array);

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }


                    @Override
                    public void onFailure(QDHttpResp response) {
                        try {
                            // When the request fails, the cached list is reused, so downloads
                            // resume and a splash is still chosen for the next launch.
                            String lastCache = QDConfig.getInstance().GetSetting("SettingSplashShownItem", "");
                            if (!FormatUtils.isBlank(lastCache)) {
                                JSONArray array = new JSONArray(lastCache);
                                chooseSplash(array);
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }

                    }
                });
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    private void clearSplashFiles() {
        // Deletion runs on pool 1, so the network callback does not wait on file I/O.
        ThreadPool.getInstance(1).execute(new Runnable() {
            @Override
            public void run() {
                AudioBookFileUtils.deleteRecursively(new File(StoragePaths.getSplashDownloadPath()));
                AudioBookFileUtils.deleteRecursively(new File(StoragePaths.getSplashUnzipPath()));
            }
        });
    }

    // deletes the files of cached splashes that are no longer delivered by the server
    private void cleanupOldSplashes(final JSONArray remoteParam, final String item) {
        // Runs on pool 1. Both lists are parsed into ArraySets, so matching old and new entries
        // depends on SplashItem equality; noCache grows during the check, but it is discarded
        // afterwards. A cached string that fails to parse is only printed, and no files are
        // removed.
        ThreadPool.getInstance(1).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray lastArray = new JSONArray(item);

                    ArraySet<SplashItem> last = new ArraySet<>();
                    for (int i = 0; i < lastArray.length(); i++) {
                        JSONObject o = lastArray.optJSONObject(i);
                        if (o != null) {
                            SplashItem com = new SplashItem(o);
                            last.add(com);
                        }
                    }
                    ArraySet<SplashItem> noCache = new ArraySet<>();
                    for (int i = 0; i < remoteParam.length(); i++) {
                        JSONObject o = remoteParam.optJSONObject(i);
                        if (o != null) {
                            SplashItem com = new SplashItem(o);
                            noCache.add(com);
                        }
                    }
                    for (int i = 0; i < last.size(); i++) {
                        SplashItem oldComic = last.valueAt(i);
                        if (oldComic != null) {
                            // add() succeeds only if the old item is missing from the new list
                            if (noCache.add(oldComic)) {
                                // Type 1 owns both a zip and an unzip directory; other types own
                                // one image file.
                                if (oldComic.splashType == 1) {
                                    AudioBookFileUtils.deleteRecursively(new File(SplashDownloadManager.zipPath(oldComic).getPath()));
                                    AudioBookFileUtils.deleteRecursively(new File(SplashDownloadManager.unzipDirectory(oldComic).getPath()));
                                } else {
                                    AudioBookFileUtils.deleteRecursively(new File(SplashDownloadManager.imagePath(oldComic).getPath()));
                                }

                            }
                        }
                    }

                } catch (JSONException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

    /**
     * Entries whose imgUrl is blank or does not start with "http" are ignored entirely. Every
     * other entry has its download started even when it is outside its time window, and those
     * inside the window become candidates. A type-1 candidate with the newest updateTime wins
     * outright; image rotation applies only when no type-1 candidate exists.
     */
    private void chooseSplash(JSONArray array) {
        if (array == null || array.length() == 0) {
            return;
        }
        ArrayList<SplashItem> availableSplashes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                SplashItem splashItem = new SplashItem(o);
                if (FormatUtils.isBlank(splashItem.imgUrl) || !splashItem.imgUrl.startsWith("http")) {
                    continue;
                }
                SplashDownloadManager.getInstance().startDownload(splashItem);
                boolean isValidSplash = isSplashValid(splashItem);
                if (isValidSplash) {
                    availableSplashes.add(splashItem);
                }
            }
        }

        // Nothing is saved here, so the previous SettingSplashShowingItem stays; showSplash
        // re-checks its window and skips it if it has expired.
        if (availableSplashes.isEmpty()) {
            Logger.d("SplashManager", "最新下发或无网络时上次缓存的闪屏 全都不在时间有效期内");
            return;
        }
        SplashItem splashItem = findLatestSplash(availableSplashes);
        if (splashItem == null) {
            Logger.d("SplashManager", "未找到有效期内的动态闪屏");
            chooseNextSplash(array, availableSplashes);
        } else {
            saveShowingSplash(array, splashItem);
            return;
        }

    }

    /**
     * Finds the chosen entry's position by splashId in the full array; index stays 0 if no id
     * matches. The array's own JSON object is stored rather than a re-serialized SplashItem, so
     * showSplash parses the server fields as delivered.
     */
    private void saveShowingSplash(JSONArray array, SplashItem splashItem) {
        int index = 0;
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null) {
                SplashItem comic = new SplashItem(o);
                if (comic.splashId == splashItem.splashId) {
                    index = i;
                    break;
                }
            }
        }
        String comic = array.optJSONObject(index).toString();
        QDConfig.getInstance().SetSetting("SettingSplashShowIndex", String.valueOf(index));
        QDConfig.getInstance().SetSetting("SettingSplashShowingItem", comic);
        Logger.d("SplashManager", "找到一个有效期内的动态闪屏" + comic);
    }

    /**
     * Rotates among in-window image splashes, meaning any type other than 1. Example: candidate
     * ids [5, 8, 9] with 8 shown last gives lastIndex 1, then 2, so id 9; with 9 shown last, 3
     * wraps to 0, so id 5. If the last shown id is not among the candidates, lastIndex stays 0 and
     * becomes 1, so the second candidate is taken.
     */
    private void chooseNextSplash(JSONArray array, ArrayList<SplashItem> availableSplashes) {
        ArrayList<SplashItem> availableImageComics = new ArrayList<>();
        for (int i = 0; i < availableSplashes.size(); i++) {
            SplashItem splashItem = availableSplashes.get(i);
            if (splashItem.splashType != 1) {
                availableImageComics.add(splashItem);
            }
        }
        // The stored index is replaced below once the target is located in the full array.
        int index = Integer.parseInt(QDConfig.getInstance().GetSetting("SettingSplashShowIndex", String.valueOf(-1)));
        String last = QDConfig.getInstance().GetSetting("SettingSplashShowingItem", "");
        SplashItem targetComic = null;
        // With one candidate, or no previous choice, the first candidate is taken without
        // rotating.
        if (availableImageComics.size() == 1 || FormatUtils.isBlank(last)) {
            Logger.d("SplashManager", "仅有一个有效期内的图片闪屏，或无上次图片闪屏");
            targetComic = availableImageComics.get(0);
        } else if (availableImageComics.size() > 1 && !FormatUtils.isBlank(last)) {
            try {
                JSONObject obj = new JSONObject(last);
                SplashItem lastComic = new SplashItem(obj);
                int lastIndex = 0;
                for (int i = 0; i < availableImageComics.size(); i++) {
                    SplashItem comic = availableImageComics.get(i);
                    if (comic != null && comic.splashId == lastComic.splashId) {
                        lastIndex = i;
                        break;
                    }
                }
                // take the image splash following the last shown one
                lastIndex++;
                if (lastIndex >= availableImageComics.size()) {
                    lastIndex = 0;
                }
                targetComic = availableImageComics.get(lastIndex);
                if (targetComic == null || FormatUtils.isBlank(targetComic.imgUrl)) {
                    targetComic = lastComic;
                }
            } catch (JSONException ex) {
                ThrowableExtension.printStackTrace(ex);
            }
        }
        if (targetComic != null) {
            // The target is mapped back to its position in the full array, not in the image-only
            // list, so the saved index means the same as the one written by saveShowingSplash.
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.optJSONObject(i);
                if (o != null) {
                    SplashItem comic = new SplashItem(o);
                    if (comic.splashId == targetComic.splashId) {
                        index = i;
                        break;
                    }
                }
            }
            Logger.d("SplashManager", "下次用于闪屏的 图片闪屏在总数组的位置" + index);
        } else {
            Logger.d("SplashManager", "未找到用于下次闪屏的图片" + (-1));
            index = -1;
        }

        String splash = array.optJSONObject(index).toString();
        QDConfig.getInstance().SetSetting("SettingSplashShowingItem", TextUtils.isEmpty(splash) ? "" : splash);
        QDConfig.getInstance().SetSetting("SettingSplashShowIndex", TextUtils.isEmpty(splash) ? "-1" : String.valueOf(index));
    }


    /**
     * Returns the type-1 item with the largest updateTime, or null when there is none. On a tie
     * the earlier item is kept, because only a strictly greater time replaces it.
     */
    private SplashItem findLatestSplash(ArrayList<SplashItem> availableComics) {
        SplashItem latest = null;
        for (int i = 0; i < availableComics.size(); i++) {
            SplashItem item = availableComics.get(i);
            if (item == null) {
                continue;
            }
            if (item.splashType == 1) {
                if (latest == null) {
                    latest = item;
                } else if (item.updateTime > latest.updateTime) {
                    latest = item;
                }
            }
        }
        return latest;
    }

    /**
     * Appends 100 when SettingSiteTypeId is "0" (also its default) and 101 otherwise, then ",104"
     * when isPotentialGameUser is true, giving for example "100,104".
     */
    private String buildLocalLabels() {
        StringBuilder localLabels = new StringBuilder();
        boolean isBook = "0".equals(QDConfig.getInstance().GetSetting("SettingSiteTypeId", "0"));
        localLabels.append(isBook ? 100 : 101);
        boolean isPotential = isPotentialGameUser();
        if (isPotential) {
            localLabels.append(",").append(104);
        }
        return localLabels.toString();
    }

    private boolean isPotentialGameUser() {
        // With the default "0" the difference is the whole epoch time, far past the window, so the
        // result is false.
        long uninstallTime = Long.parseLong(QDConfig.getInstance().GetSetting("SettingLocalLabelPotentialGameUser", "0"));
        long now = System.currentTimeMillis();
        // seven days in milliseconds
        if (now - uninstallTime <= 604800000L) {
            return true;
        }
        return false;
    }

    /**
     * Both bounds are exclusive, so an item is invalid at exactly startTime or endTime. startTime
     * and endTime are compared with currentTimeMillis, so the check assumes they are epoch
     * milliseconds.
     */
    private boolean isSplashValid(SplashItem splashItem) {
        long now = System.currentTimeMillis();
        boolean isAviable = now > splashItem.startTime && now < splashItem.endTime;
        Logger.d("SplashManager", splashItem.splashId + "  starttime:" + splashItem.startTime + "  now:" + now + "  endtime:" + splashItem.endTime +
                " isAviable:" + isAviable);
        return isAviable;
    }

    /**
     * Every method is called on the UI thread. onItemReady receives an image splash and its file
     * path, onPathReady receives the unpacked page path, and onSplashSkipped means nothing will be
     * shown.
     */
    public interface SplashCallback {
        void onSplashSkipped();

        void onItemReady(SplashItem item, String path);

        void onPathReady(String path, SplashItem item);
    }
}

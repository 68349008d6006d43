/*
 * Checks a remote service for a newer app build, downloads its APK and hands it to the system
 * installer, reporting each stage through UpdateCallback. All methods share static state.
 * requestUpdateInfo saves the server's JSON reply to the update-info file, loadUpdateInfo copies
 * its Data fields into versionCode, apkUrl, description, versionName and forceUpdate, and the
 * version checks and downloadUpdate read those fields, so the info must be loaded first. Network
 * work runs as ThreadPool tasks, and the downloading flag allows only one APK download at a time.
 */
package com.jaltelio.QDReader.component.update;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.network.qd.QDHttpClient;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;

import java.io.File;
import java.io.FileInputStream;

import org.json.JSONObject;

public class AppUpdater {
    /**
     * Client of the download in progress; both download outcomes reset it to null, so
     * cancelDownload does nothing when no download is running.
     */
    private static QDHttpClient httpClient;
    private static String apkUrl;
    private static int versionCode;
    public static String description;
    public static String versionName;
    /**
     * Set while an APK download is in flight; downloadUpdate returns early while it is true, and
     * the response listener clears it.
     */
    private static boolean downloading;
    public static boolean forceUpdate = false;

    /**
     * Receiver of download results. Each downloadUpdate call replaces it, even when the call
     * returns early because a download is already running, so progress and results go to the
     * latest caller.
     */
    private static UpdateCallback callback;

    public interface UpdateCallback {

        void onUpdateFound(Context activity, String description, boolean forceUpdate);

        void onUpdateInfo(String description, boolean forceUpdate);

        void onForceUpdate(boolean forceUpdate);

        void onUpToDate();

        void onNoUpdate();

        void onUpdateDismissed(String newVersion);

        void onInvalidApk();

        void onFailure(int errorCode, String errorMsg);

        void onReadyToInstall(String versionName);

        void onDownloadProgress(long readBytes, long totalBytes);

        boolean shouldDownload();
    }

    /**
     * Runs the check on a pool thread and delivers callbacks through handler. isActive marks a
     * user-requested check: it bypasses the stored notify time and enables the up-to-date and
     * no-update replies, which automatic checks leave out.
     */
    public static void checkForUpdate(final Activity activity, final UpdateCallback callback, final Handler handler, final boolean isActive) {
        Runnable check = new Runnable() {

            @Override
            public void run() {
                // Offline, only an APK downloaded earlier can be offered, and only when the cached
                // info file still parses and prompting is allowed by isActive, forceUpdate or a
                // notify time that has passed; isApkReadyToInstall runs first and may delete a
                // stale APK.
                if (!NetworkUtil.isNetworkAvailable()) {
                    if (isApkReadyToInstall() && loadUpdateInfo() && (isActive || forceUpdate || Long.valueOf(QDConfig.getInstance().GetSetting("SettingUpdateVersionNotifyTime", "0")) <= System.currentTimeMillis())) {
                        notifyUpdateReady(handler, callback);
                    }
                    return;
                }

                // A failed request is reported to a user-requested check as up to date, not as an
                // error.
                if (!requestUpdateInfo()) {
                    if (callback != null && isActive) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onUpToDate();
                            }
                        });
                    }
                    return;
                }

                // The return value is ignored; if the file does not parse, the fields keep
                // whatever an earlier load stored.
                loadUpdateInfo();
                boolean hasUpdateRes = isNewerVersion(versionCode, AppConfig.getInstance().getAppVersionCode());
                if (hasUpdateRes) {
                    // The stored notify time is compared with currentTimeMillis; while it lies in
                    // the future an automatic check does not prompt and only starts the silent
                    // Wi-Fi download in the else branch.
                    if (isActive || forceUpdate || Long.valueOf(QDConfig.getInstance().GetSetting("SettingUpdateVersionNotifyTime", "0")) <= System.currentTimeMillis()) {
                        if (isApkReadyToInstall()) {
                            notifyUpdateReady(handler, callback);
                        } else {
                            if (callback != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onUpdateFound(activity, description, forceUpdate);
                                    }
                                });
                            }
                            // Background downloads start only on Wi-Fi, with installAfter false,
                            // so on success the installer opens only if callback.shouldDownload()
                            // returns true.
                            if (NetworkUtil.isWifi()) {
                                downloadUpdate(activity, callback, false);
                            }
                        }
                    } else {
                        if (NetworkUtil.isWifi()) {
                            downloadUpdate(activity, callback, false);
                        }
                    }
                } else {
                    // No newer version, so any cached APK is removed.
                    File tempFile = new File(StoragePaths.getUpdateApkPath());
                    tempFile.delete();
                    if (callback != null && isActive) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onNoUpdate();
                            }
                        });
                    }
                }
            }
        };
        ThreadPool.getInstance(0).submit(check);
    }

    /**
     * Like checkForUpdate but without notify-time gating or a Handler: callbacks run on the pool
     * thread, and callback must be non-null. Without Wi-Fi the update is reported as dismissed.
     * With Wi-Fi it is downloaded with installAfter true, so success yields onReadyToInstall
     * instead of launching the installer. A failed request or no newer version produces no
     * callback.
     */
    public static void prepareUpdate(final Context context, final UpdateCallback callback) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                if (requestUpdateInfo()) {
                    loadUpdateInfo();
                    if (isNewerVersion(versionCode, AppConfig.getInstance().getAppVersionCode())) {
                        if (isApkReadyToInstall()) {
                            callback.onReadyToInstall(versionName);
                        } else {
                            if (NetworkUtil.isWifi()) {
                                downloadUpdate(context, callback, true);
                            } else {
                                callback.onUpdateDismissed(versionName);
                            }
                        }
                    }
                }
            }
        };
        ThreadPool.getInstance(0).submit(run);
    }

    public static void cancelDownload() {
        // Cancels only when not on Wi-Fi, so a download over Wi-Fi keeps running.
        if (!NetworkUtil.isWifi() && httpClient != null) {
            httpClient.cancelDownload();
        }
    }

    /**
     * Loading the info overwrites the shared static fields as a side effect; any exception yields
     * false.
     */
    public static boolean isLocalUpdateNewer() {
        try {
            File tempFile = new File(StoragePaths.getUpdateInfoPath());
            if (!tempFile.exists()) {
                return false;
            }
            loadUpdateInfo();
            return isNewerVersion(versionCode, AppConfig.getInstance().getAppVersionCode());
        } catch (Exception e) {
            Logger.exception(e);
        }
        return false;
    }

    /**
     * True only when the APK's package name matches this app and its versionCode is higher than
     * the installed one. An APK that parses but fails either test is deleted; one that cannot be
     * parsed is left in place. The local versionCode shadows the static field, so the cached info
     * is not consulted.
     */
    public static boolean isApkReadyToInstall() {
        try {
            Context ctx = AppContext.getContext();
            PackageManager mPackageManager = ctx.getPackageManager();
            PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(StoragePaths.getUpdateApkPath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                String packageName = packageInfo.applicationInfo.packageName;
                int versionCode = packageInfo.versionCode;
                if (ctx.getPackageName().equals(packageName) && isNewerVersion(versionCode, AppConfig.getInstance().getAppVersionCode())) {
                    return true;
                } else {
                    new File(StoragePaths.getUpdateApkPath()).delete();
                }
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return false;
    }

    public static boolean installPendingUpdate(UpdateCallback callback) {
        File tempFile = new File(StoragePaths.getUpdateApkPath());
        // With no file, launchInstaller is not called and no callback fires.
        return tempFile.exists() && launchInstaller(callback, tempFile);
    }

    public static void startUpdateCheck(Context context, UpdateCallback callback) {
        handleUpdateInfo(context, callback, true, "", "", null);
    }

    /**
     * With isForUpdateDialog true, a ready APK is installed at once. Otherwise the current
     * forceUpdate is reported, and the version and url arguments are ignored in favour of the
     * loaded fields. With false, version must be a decimal integer (parseInt throws otherwise) and
     * replaces versionCode, while url replaces apkUrl. Either way, a version not newer than the
     * installed one ends the call, and only the dialog path reports onNoUpdate.
     */
    public static void handleUpdateInfo(Context context, UpdateCallback callback,
                                                                                                                                                                        boolean isForUpdateDialog, String version, String url, String description) {
        if (isForUpdateDialog) {
            if (isApkReadyToInstall()) {
                installPendingUpdate(callback);
                return;
            }
            if (callback != null) {
                callback.onForceUpdate(forceUpdate);
            }
        } else {
            versionCode = Integer.parseInt(version);
            apkUrl = url;
        }

        if (!isNewerVersion(versionCode, AppConfig.getInstance().getAppVersionCode())) {
            if (callback != null && isForUpdateDialog) {
                callback.onNoUpdate();
            }
            return;
        }

        downloadUpdate(context, callback, false);
    }

    /**
     * Strictly greater, so an equal versionCode counts as no update.
     */
    private static boolean isNewerVersion(int newVersion, int currentVersion) {
        return newVersion > currentVersion;
    }

    private static void notifyUpdateReady(Handler handler, final UpdateCallback callback) {
        if (callback != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    callback.onUpdateInfo(description, forceUpdate);
                }
            });
        }
    }

    private static void downloadUpdate(final Context context, final UpdateCallback updateCallback, final boolean installAfter) {
        callback = updateCallback;
        if (downloading) {
            return;
        }
        downloading = true;

        // A fresh client for each download is kept in httpClient so cancelDownload can reach it.
        httpClient = new QDHttpClient.Builder().build();
        httpClient.enqueueDownload(context.toString(), apkUrl, null, StoragePaths.getUpdateApkPath(), false, new ResponseListener() {
            @Override
            public void onSuccess(QDHttpResp result) {
                downloading = false;
                httpClient = null;
                // installAfter true reports onReadyToInstall and keeps callback set. Otherwise the
                // installer opens only when shouldDownload() agrees, and callback is cleared
                // afterwards.
                if (installAfter && callback != null) {
                    callback.onReadyToInstall(versionName);
                } else {
                    if (callback != null && callback.shouldDownload()) {
                        File tempFile = new File(StoragePaths.getUpdateApkPath());
                        launchInstaller(callback, tempFile);
                    }
                    callback = null;
                }
            }

            @Override
            public void onFailure(QDHttpResp result) {
                downloading = false;
                httpClient = null;
                if (callback != null) {
	                callback.onFailure(result.getCode(), result.getErrorMessage());
                }
                callback = null;
            }

            @Override
            public void onProgress(long readBytes, long totalBytes) {
                super.onProgress(readBytes, totalBytes);
                if (callback != null) {
                    callback.onDownloadProgress(readBytes, totalBytes);
                }
            }
        });
    }

    /**
     * Reads the whole file with one read call sized by available(), then parses it as UTF-8 JSON;
     * missing numeric keys fall back to optInt's 0, and ForceUpdate counts only when it equals 1.
     * Returns true only when a Data object exists; a missing file or bad JSON is logged, returns
     * false and leaves the fields unchanged.
     */
    private static boolean loadUpdateInfo() {
        boolean isSuccess = false;
        String filePath = StoragePaths.getUpdateInfoPath();

        try {
            FileInputStream stream = new FileInputStream(filePath);
            byte[] buffer = new byte[stream.available()];
            stream.read(buffer);
            stream.close();
            String response = new String(buffer, "UTF-8");

            JSONObject jsonObj = new JSONObject(response);
            JSONObject dataObject = jsonObj.optJSONObject("Data");
            if (dataObject != null) {
                versionCode = dataObject.optInt("VersionCode");
                apkUrl = dataObject.optString("Apk");
                description = dataObject.optString("Description");
                forceUpdate = dataObject.optInt("ForceUpdate") == 1;
                versionName = dataObject.optString("VersionName");
                isSuccess = true;
            }
        } catch (Exception ex) {
            Logger.exception(ex);
        }
        return isSuccess;
    }

    /**
     * POSTs IsAutoCheck=1 and writes the reply to the update-info path for loadUpdateInfo to
     * parse; the result reflects only the HTTP response, not whether the body holds Data.
     */
    private static boolean requestUpdateInfo() {
        ContentValues params = new ContentValues();
        params.put("IsAutoCheck", "1");

        QDHttpClient okHttpHelper = new QDHttpClient.Builder().build();
        QDHttpResp httpResp = okHttpHelper.downloadSyncPost(Urls.getApkUpdateUrl(), params, StoragePaths.getUpdateInfoPath(), true);
        return httpResp.isSuccess();
    }

    /**
     * An APK the package manager cannot parse is deleted and reported through onInvalidApk.
     * Otherwise the installer is opened with FLAG_ACTIVITY_NEW_TASK, which is needed because it
     * starts from the application context. A true result means only that the installer was
     * launched.
     */
    private static boolean launchInstaller(UpdateCallback callback, File tempFile) {
        boolean success = true;

        PackageManager mPackageManager = AppContext.getContext().getPackageManager();
        PackageInfo packageInfo = mPackageManager.getPackageArchiveInfo(tempFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) {
            tempFile.delete();
            if (callback != null) {
                callback.onInvalidApk();
            }
            success = false;
        } else {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // From Android N, a file URI shared with another app raises FileUriExposedException,
            // so a FileProvider content URI with a read grant is used instead; its authority is
            // the package name plus .provider and must match a declared provider.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = AppContext.getContext().getPackageName() + ".provider";
                final Uri contentUri = FileProvider.getUriForFile(AppContext.getContext(), authority, tempFile);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(tempFile), "application/vnd.android.package-archive");
            }
            AppContext.getContext().startActivity(intent);

            // A forced update exits the app right after the installer opens.
            if (forceUpdate) {
                ToastUtil.exitApp();
            }
        }

        return success;
    }
}

/*
 * Sets up Firebase when an activity starts, reports the device's instance token to the app's own
 * server and loads Firebase Remote Config. initFirebase is the entry point: it gets the token
 * asynchronously, reports it only for a logged-in user, then always starts a remote config fetch.
 * That fetch activates the new values and may update the reader page-switch setting.
 * isProReadingUi reads the activated config later, and writeDebugLog is a debug-mode file logger
 * that the messaging service also uses.
 */
package com.jaltelio.QDReader.firebase;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.jaltelio.QDReader.component.setting.AbTestSetting;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.text.PreferenceUtil;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.storage.StoragePath;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.traditional.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * description:  初始化firebase代码 上传token代码
 */
public class FirebaseUtil {
    /**
     * Must be called with a live activity, because the success listener is registered against it
     * and Play Services drops the callback if the activity stops before the token arrives. Any
     * exception during setup is printed and swallowed, so Firebase features stay inactive without
     * affecting the caller.
     */
    public static void initFirebase(final Activity activity){
        try {
            FirebaseApp.initializeApp(activity);
            if (FirebaseInstanceId.getInstance() != null) {
                FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        String token = instanceIdResult.getToken();
                        Log.d("ywfirebase: newtoken:", token);
                        // A logged-out user gets no token report, but the remote config fetch
                        // below still runs.
                        if (QDUserManager.getInstance().isLogin()){
                            reportToken(activity, token);

                        }
                        fetchRemoteConfig(activity);
                    }
                });
            }
        } catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }
    }

    /**
     * firebase平台上传token
     * @param token token
     */
    private static void reportToken(final Activity activity, String token){
        // Only exceptions thrown while queuing the request are caught here; the callbacks run
        // later on their own.
        try{
            TokenReporter.sendToken(activity, token, new ResponseListener() {
                @Override
                public void onSuccess(QDHttpResp qdHttpResp) {
                    // Null or empty response bodies are ignored; otherwise the JSON body is mapped
                    // onto TokenReportResult, whose Result and Message fields are only logged.
                    if (qdHttpResp == null){
                        return;
                    }

                    if (TextUtils.isEmpty(qdHttpResp.getData())){
                        return;
                    }

                    Gson gson = new Gson();
                    TokenReportResult res = gson.fromJson(qdHttpResp.getData(), TokenReportResult.class);
                    if (res!= null){
                        Log.d("ywfirebase", "report token to firebase: code: " + res.getCode() +
                        ", message: " + res.getMessage()
                        );
                    }
                }

                @Override
                public void onFailure(QDHttpResp qdHttpResp) {
                    Log.d("ywfirebase", "report token error: " + qdHttpResp.getErrorMessage());
                }
            });

        } catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

    }

    /**
     * 获取远程配置文件
     */
    private static void fetchRemoteConfig(final Activity activity){

        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // With developer mode off, the library's normal fetch throttling stays in place.
        FirebaseRemoteConfigSettings remoteConfig1 = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        remoteConfig.setConfigSettings(remoteConfig1);
        // getString returns the defaults from the bundled XML resource for any key until fetched
        // values are activated.
        remoteConfig.setDefaults(R.xml.remote_config_defaults);

        // An expiry of zero seconds treats any cached values as stale, so each call asks the
        // server for fresh values, within the library's throttling limits.
        long cacheExpiration = 0;
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()){
                    // Fetched values are not visible to getString until activated, so activation
                    // must come before the reads below and before isProReadingUi can see new
                    // values.
                    remoteConfig.activateFetched();
                    Log.d("ywfirebase: book_shelf:", remoteConfig.getString("book_shelf_view_type"));
                    Log.d("ywfirebase: pro_ui", remoteConfig.getString("free_reading_ui_type"));
                    Log.d("ywfirebase: new_user", remoteConfig.getString("new_user"));
                    Log.d("ywfirebase: read_set", remoteConfig.getString("read_setting"));
                    Log.d("ywfirebase: api_host", remoteConfig.getString("api_host"));
                    Log.d("ywfirebase: share_type", remoteConfig.getString("share_type"));
                    Log.d("ywfirebase: main_page", remoteConfig.getString("main_page"));

                    boolean bookOpened = PreferenceUtil.getBoolean(activity, "pref_open_reader_activity");
                    Log.d("ywfirebase:", "book open." + bookOpened);
                    // The page-switch setting is overwritten only while the preference shows the
                    // reader has never been opened; once that flag is true, the stored value is
                    // left alone.
                    if (!bookOpened){
                        QDReaderUserSetting.getInstance().setPageSwitch(AbTestSetting.getPageSwitch());
                    }


                } else {
                    Log.d("ywfirebase:", "Fetch Failed, but task is success.");
                }

                // The listener is attached after completion, so on a failed task it fires right
                // away and logs the exception message.
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("ywfirebase:", "Fetch Failed:" + e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * 是否显示专业版阅读Ui
     * @return 是否显示专业版Ui
     */
    public static boolean isProReadingUi(){
        boolean isPro = false;
        try {
            // TextUtils.equals accepts null, so a missing value gives false; any exception from
            // Remote Config also leaves the result false.
            isPro = TextUtils.equals(FirebaseRemoteConfig.getInstance().getString("free_reading_ui_type"), "pro");
        } catch (Exception ex){
            ThrowableExtension.printStackTrace(ex);
        }

        return isPro;
    }

    /**
     * log文件记录
     * @param log 日志
     */
    public static void writeDebugLog(String log){
        // Nothing is written outside debug mode.
        if (AppConfig.getInstance().isDebugMode()){
            Date nowDate = new Date();
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
            // Each file is named by the current month, day and time to the millisecond, so calls
            // normally land in separate files; two calls within the same millisecond share one
            // name.
            String logName =  format.format(nowDate);
            String logDirPath = StoragePath.getRootPath() + "firebase" + File.separator;
            File logDir = new File(logDirPath);
            if (!logDir.exists()) {
                // Creates the firebase folder under the storage root if it does not exist yet,
                // before writing.
                logDir.mkdirs();
            }
            String logPath = logDirPath + logName + ".txt";
            FileUtil.writeToFile(new File(logPath), "firebase util:" + log);
        }
    }
}

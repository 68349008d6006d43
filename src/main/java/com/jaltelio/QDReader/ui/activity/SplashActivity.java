/*
 * Entry screen that loads the device id, checks storage and phone-state permissions, and then
 * decides where the app goes next: a guide screen, a bundled web page of new features, a
 * downloaded web or image splash, or the main screen. onCreate finishes at once when it is
 * relaunched from the launcher onto an existing task. Otherwise the fetchUuid callback calls
 * checkStoragePermissions; if no request is pending, it starts background setup through showHeader
 * and routing through showLoadingMore, and onRequestPermissionsResult resumes that routing after a
 * prompt. Routing is posted 600 ms later on a main-looper handler, and each route ends by starting
 * another activity and finishing this one. QDConfig settings such as SettingFirstOpenApp,
 * SettingNewVersionFlag and SettingLastOpenAppTime carry state from one launch to the next.
 */
package com.jaltelio.QDReader.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.QDApplication;
import com.jaltelio.QDReader.bll.splash.SplashManager;
import com.jaltelio.QDReader.component.api.RequestTimeHelper;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.SplashItem;
import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.component.upgrade.SettingsMigrator;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.config.StoragePaths;
import com.jaltelio.QDReader.core.text.LocaleUtil;
import com.jaltelio.QDReader.firebase.FirebaseUtil;
import com.jaltelio.QDReader.firebase.MyFirebaseMessagingService;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;
import com.jaltelio.QDReader.framework.core.util.PermissionHelper;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.util.SystemUiHelper;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.PermissionRequestDialog;
import com.jaltelio.QDReader.util.DeviceUuidLoader;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class SplashActivity extends BaseActivity {
    /**
     * Badge views bound by onNoticeClick after setContentView; applyChannelVisibility only ever
     * makes them visible and null-checks them first.
     */
    private TextView cepingtuanText;
    private ImageView yingyongbaoImage;
    private ImageView baiduImage;
    private PermissionRequestDialog permissionDialog;
    /**
     * Bound to the main looper so the delayed routing runnables posted in showLoadingMore run on
     * the UI thread, where activities are started and this one is finished.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle outState) {
        getWindow().setFormat(PixelFormat.OPAQUE);
        super.onCreate(outState);

        FirebaseUtil.initFirebase(this);
        LocaleUtil.applyLocale(this);
        setSwipeBackEnabled(false);
        // A non-empty "data" extra is passed to the messaging service's click handler before any
        // routing; a missing or empty extra skips this.
        if (getIntent() != null && getIntent().getExtras() != null) {
            String data = getIntent().getExtras().getString("data");
            if (!TextUtils.isEmpty(data)) {
                MyFirebaseMessagingService.handleMessageClick(this, data);
            }
        }

        // 已有任务栈时从桌面再次启动，直接关闭
        boolean relaunchedFromLauncher = false;
        // When this activity is not the task root but was started with MAIN and LAUNCHER, the app
        // already has a task, so finishing here returns the user to it. The flag then skips layout
        // and startup work, but withParams below still runs.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    relaunchedFromLauncher = true;
                }
            }
        }

        if (!relaunchedFromLauncher) {
            setContentView(R.layout.splash_new_layout);
            onNoticeClick();
            applyChannelVisibility();

            // Routing continues only when checkStoragePermissions returns false, meaning
            // permissions are granted or not required. On true a request is pending, and
            // onRequestPermissionsResult picks up the same path.
            DeviceUuidLoader.fetchUuid(this, done -> {
                if (!checkStoragePermissions()) {
                    showHeader();
                    showLoadingMore();
                    // SettingFirstOpenApp moves one step per launch that reaches here and then
                    // stays put: a missing or "0" value becomes "1", then "2", and "2" is left
                    // unchanged.
                    if ("0".equals(QDConfig.getInstance().GetSetting("SettingFirstOpenApp", "0"))) {
                        QDConfig.getInstance().SetSetting("SettingFirstOpenApp", "1");
                    } else if ("1".equals(QDConfig.getInstance().GetSetting("SettingFirstOpenApp", "0"))) {
                        QDConfig.getInstance().SetSetting("SettingFirstOpenApp", "2");
                    }
                }
            });
        }

        withParams(this, new HashMap<>());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SystemUiHelper.setFullScreenView(getWindow().getDecorView(), true);
    }

    /**
     * Must run after setContentView, because findViewById needs the inflated layout, and before
     * applyChannelVisibility, which reads these fields.
     */
    private void onNoticeClick() {
        cepingtuanText = (TextView) findViewById(R.id.splash_cepingtuan);
        yingyongbaoImage = (ImageView) findViewById(R.id.splash_yingyongbao);
        baiduImage = (ImageView) findViewById(R.id.splash_baidu);
    }

    /**
     * Chooses the next screen. Errors from the splash cache refresh are logged and do not stop
     * routing. Nothing happens once the activity is finishing, for example after the relaunch case
     * in onCreate.
     */
    private void showLoadingMore() {
        if (isFinishing()) {
            return;
        }

        try {
            SplashManager.getInstance().refreshSplashCache();
        } catch (Exception e) {
            Logger.exception(e);
        }


        // The sort type is set to "1" only while it is still unset ("-1") and the traditional data
        // file is absent.
        if ("-1".equals(QDConfig.getInstance().GetSetting("SettingSortType", "-1")) && !isTraditionalVersion()) {
            QDConfig.getInstance().SetSetting("SettingSortType", "1");
        }

        // isActiveAdd compares as "NO", ignoring case, when the setting is missing. This path
        // opens the guide and marks the new-version flag as "2", so the new-feature page is not
        // offered on later launches.
        if ("NO".equalsIgnoreCase(QDConfig.getInstance().GetSetting("isActiveAdd", "NO"))) {
            QDConfig.getInstance().SetSetting("SettingNewVersionFlag", "2");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openGuide();
                }
            }, 600);
        } else {
            // For example, a flag of "0" with a top-level "websrc" asset leads to showFooter,
            // while a flag of "2", or no such asset, leads to the splash flow in
            // notifyLanguageChanged.
            boolean isNeedShowNewFeature = !QDConfig.getInstance().GetSetting("SettingNewVersionFlag", "0").equalsIgnoreCase("2");
            boolean isExistLocalZipFile = hasAssetFile("websrc");

            if (isNeedShowNewFeature && isExistLocalZipFile) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFooter();
                    }
                }, 600);
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyLanguageChanged();
                    }
                }, 600);
            }

        }
    }

    /**
     * Submits startup work to a pool thread: the open-time record, settings migration, shelf data
     * upgrade and font init. Each step is guarded separately so that one failure does not skip the
     * rest. Routing does not wait for this work.
     */
    private void showHeader() {

        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                recordAppOpenTime();
                try {
                    SettingsMigrator.migrateSettings();
                } catch (Exception e) {
                    Logger.exception(e);
                }

                try {
                    BookShelfManager.getInstance().upgradeShelfData();
                } catch (Exception e) {
                    Logger.exception(e);
                }
                refreshData();
            }
        });
    }

    /**
     * When offline, goes straight to the main screen. When online, opens the bundled feature page
     * with needSkipBtn false, so SplashH5Activity shows no skip button or countdown. The flag is
     * set to "2" only after startActivity succeeds, so a failed launch offers the page again next
     * time. The fallback reuses the same intent and its extras, retargeted to MainGroupActivity.
     */
    private void showFooter() {
        if (!NetworkUtil.isOnline()) {
            initRiskHandler();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, SplashH5Activity.class);
            intent.putExtra("isShowTop", false);
            intent.putExtra("Url", "file:///android_asset/websrc/src/index.html");
            intent.putExtra("needSkipBtn", false);

            try {
                overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
                startActivity(intent);
                QDConfig.getInstance().SetSetting("SettingNewVersionFlag", "2");
            } catch (Exception e) {
                Logger.exception(e);
                intent.setClass(this, MainGroupActivity.class);
                startActivity(intent);
            }

            finish();
        }
    }

    /**
     * Shows the guide screen and removes the splash from the back stack.
     */
    private void openGuide() {
        Intent intent = new Intent();
        intent.setClass(this, GuidActivity.class);

        overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        startActivity(intent);

        finish();
    }

    /**
     * Common exit to the main screen, used when offline, when the splash is skipped, and when
     * splash data is blank or fails to launch.
     */
    private void initRiskHandler() {
        Intent intent = new Intent();
        intent.setClass(this, MainGroupActivity.class);
        overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
        startActivity(intent);
        finish();
    }

    /**
     * Logs event qd_O04, then lets SplashManager pick a splash. A web splash arrives through
     * onPathReady and an image splash through onItemReady; note that the two callbacks take their
     * arguments in opposite order.
     */
    private void notifyLanguageChanged() {
        trackEvent("qd_O04", false);
        SplashManager.getInstance().showSplash(this, new SplashManager.SplashCallback() {

            @Override
            public void onPathReady(String absolutePath, SplashItem splashItem) {
                if (FormatUtils.isBlank(absolutePath) || splashItem == null) {
                    initRiskHandler();
                    return;
                }

                try {
                    // SplashH5Activity.launch already falls back to the main screen when
                    // startActivity throws, so this catch only covers other exceptions raised
                    // while launching.
                    SplashH5Activity.launch(SplashActivity.this, absolutePath, splashItem.splashId);
                    finish();
                } catch (Exception e) {
                    Logger.exception(e);
                    initRiskHandler();
                }
            }

            @Override
            public void onItemReady(SplashItem splashItem, String absolutePath) {
                // A null item or a blank path cannot be shown, so the user goes to the main screen
                // instead.
                if (splashItem == null || FormatUtils.isBlank(absolutePath)) {
                    initRiskHandler();
                    return;
                }

                SplashImageActivity.launch(SplashActivity.this, absolutePath, splashItem.actionUrl, splashItem.splashId);
                finish();
            }

            @Override
            public void onSplashSkipped() {
                initRiskHandler();
            }
        });
    }

    /**
     * Only request code 1 is handled, and both permission requests in this class use it. When
     * permission is still required, storage permission is checked again with the last argument
     * false. If granted, init and routing run; otherwise a dialog is shown that outside touches
     * cannot dismiss. The dialog is created once and reused on later results.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 1) {
            return;
        }
        if (ScreenUtil.isPermissionRequired()) {
            if (PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1, false)) {
                showPrepare();
                showLoadingMore();
            } else {
                if (permissionDialog == null) {
                    permissionDialog = new PermissionRequestDialog(this);
                    permissionDialog.setCanceledOnTouchOutside(false);
                    permissionDialog.setCameraPermissionVisible(false);
                }
                permissionDialog.show();
            }
        } else {
            showPrepare();
            showLoadingMore();
        }
    }

    /**
     * initCore runs on the calling thread before initDeferred starts on a new plain thread.
     * Nothing runs when the application object is not a QDApplication.
     */
    private void showPrepare() {
        Application app = AppContext.getApplication();
        if (null != app && app instanceof QDApplication) {
            final QDApplication qdApp = (QDApplication) app;

            qdApp.initCore();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    qdApp.initDeferred();
                }
            }).start();
        }
    }

    /**
     * A blank channel changes nothing. Otherwise "cepingtuan" or "qq", compared ignoring case,
     * each reveal their own badge.
     */
    private void applyChannelVisibility() {
        String channel = AppConfig.getInstance().getChannel();

        if (!TextUtils.isEmpty(channel)) {
            if ("cepingtuan".equalsIgnoreCase(channel) && cepingtuanText != null) {
                cepingtuanText.setVisibility(View.VISIBLE);
            }

            if ("qq".equalsIgnoreCase(channel) && yingyongbaoImage != null) {
                yingyongbaoImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * Dismissing here keeps the permission dialog from outliving the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionDialog != null)
            permissionDialog.dismiss();
    }

    /**
     * Turns off the exit animation for every finish call, including those that follow the
     * startActivity calls above.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Returns true when a permission request was issued and routing must wait for its result. When
     * it returns false, it has already run showPrepare. WRITE_EXTERNAL_STORAGE and
     * READ_PHONE_STATE are requested together under code 1.
     */
    private boolean checkStoragePermissions() {
        if (ScreenUtil.isPermissionRequired()) {
            String[] permissions =
                    {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
            boolean granted = PermissionHelper.requestPermissions(this, permissions, 1, true);
            if (!granted) {
                return true;
            }
        }
        showPrepare();
        return false;
    }

    /**
     * 记录打开app的时间
     * 用于判断是否当天首次打开app
     */
    private void recordAppOpenTime() {
        try {
            QDConfig.getInstance().SetSetting("SettingReOpenApp", "true");
            // An unparseable stored value is logged and treated as 0. Time 0 formats to a
            // different day than now, so the launch counts as the first one today.
            String lastOpenTimeStr = QDConfig.getInstance().GetSetting("SettingLastOpenAppTime", "0");
            long nLastTime = 0;
            try {
                nLastTime = Long.parseLong(lastOpenTimeStr);
            } catch (Exception ex) {
                Logger.exception(ex);
            }
            long nNowTime = System.currentTimeMillis();
            String strLastTime = RequestTimeHelper.formatDay(nLastTime);
            String strNowTime = RequestTimeHelper.formatDay(nNowTime);
            // Days are compared as formatted strings. For example, a last open at 09:00 and a new
            // one at 21:00 on the same day write "0"; a last open on the day before writes "1".
            if (strLastTime.equalsIgnoreCase(strNowTime)) {
                Logger.e("非当天首次打开App");
                QDConfig.getInstance().SetSetting("SettingFirstDailyReadingRequestToday", "0");
            } else {
                Logger.e("当天首次打开App");
                QDConfig.getInstance().SetSetting("SettingFirstDailyReadingRequestToday", "1");
            }
            // Written after the comparison, so the next launch compares against this one.
            QDConfig.getInstance().SetSetting("SettingLastOpenAppTime", Long.toString(nNowTime));
        } catch (Exception ex) {
            Logger.exception(ex);
        }
    }

    /**
     * 判断assets根目录下是否存在指定文件
     */
    private boolean hasAssetFile(String strFileName) {
        // Only top-level asset names are listed, so a directory such as "websrc" matches as well
        // as a file. The argument is trimmed, but the listed names are not.
        AssetManager assetManager = getAssets();
        try {
            String[] names = assetManager.list("");
            for (String name : names) {
                if (name.equals(strFileName.trim())) {
                    return true;
                }
            }
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            Logger.exception(e);
        }

        return false;
    }

    private boolean isTraditionalVersion() {
        return hasTraditionalDataFile();
    }

    /**
     * The file name is appended directly to the root-dir string. Any exception while checking
     * counts as the file being absent.
     */
    private boolean hasTraditionalDataFile() {
        String traditionalVersionDataFileName = StoragePaths.getRootDir() + "QDReaderHant";
        try {
            File file = new File(traditionalVersionDataFileName);
            if (file.exists()) {
                return true;
            }
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Runs on the pool thread submitted by showHeader, as its last step.
     */
    private void refreshData() {

        TypefaceManager.getInstance().initFonts();
    }
}

package com.jaltelio.QDReader;

import android.app.Application;
import android.content.Context;

import com.jaltelio.QDReader.bll.helper.ReaderEngineHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * The app's Application, named by the manifest. It sets up what the code expects to exist once the app
 * has started; SplashActivity calls initCore on the main thread and initDeferred on a worker thread.
 */
public class QDApplication extends Application {
    private RefWatcher refWatcher;

    public static RefWatcher getRefWatcher(Context context) {
        QDApplication application = (QDApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setApplication(this);
        refWatcher = LeakCanary.install(this);
    }

    /**
     * Settings, logging, the server URL table and the reader engine's listeners: what the first screen reads.
     */
    public void initCore() {
        QDConfig.getInstance().init();
        Logger.init(AppConfig.getInstance().isDebugMode(), "QDReader");
        String server = System.getProperty("qd.server.url");           // e.g. "http://127.0.0.1:PORT/"
        if (server != null) {
            Urls.apiTestBaseUrl = Urls.h5BaseUrl = Urls.webBaseUrl = Urls.accountBaseUrl
                    = Urls.acsBaseUrl = Urls.wowPayBaseUrl = server;
            Urls.init(true);
        } else {
            Urls.init(false);
        }
        ReaderEngineHelper.getInstance().registerListeners();
    }

    /**
     * Network work that must not run on the main thread: the device's UID and the cloud settings.
     */
    public void initDeferred() {
        UedasUidLoader.init();
        UedasUidLoader.syncUid();
        CloudConfig.getInstance().update(this, null);
    }
}

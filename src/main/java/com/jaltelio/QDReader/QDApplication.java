/*
 * Sets up the app in three stages. onCreate registers the application and installs leak watching,
 * initCore configures settings, servers and both SDKs, and initDeferred does the startup work that
 * needs the network. getRefWatcher reads the watcher that onCreate stored on the application
 * instance.
 */
package com.jaltelio.QDReader;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;

import com.ixlefen.pay.IxlefenPayUser;
import com.ixlefen.pay.core.PayManager;
import com.ixlefen.ywlogin.ApiUrls;
import com.ixlefen.ywlogin.HostType;
import com.ixlefen.ywlogin.LoginConfig;
import com.jaltelio.QDReader.bll.helper.ReaderEngineHelper;
import com.jaltelio.QDReader.component.api.Urls;
import com.jaltelio.QDReader.component.setting.CloudConfig;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.network.CookieHelper;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.imageloader.CoverUrlBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.network.common.NetworkBase;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

/**
 * The app's Application, named by the manifest. It sets up what the code expects to exist once the app
 * has started; SplashActivity calls initCore on the main thread and initDeferred on a worker thread.
 */
public class QDApplication extends Application {
    private RefWatcher refWatcher;

    public static RefWatcher getRefWatcher(Context context) {
        // The cast relies on the application context being this class, as the manifest names it.
        QDApplication application = (QDApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application is registered first, so later code that reaches it through AppContext
        // finds it.
        AppContext.setApplication(this);
        // The returned watcher is kept for getRefWatcher.
        refWatcher = LeakCanary.install(this);
    }

    /**
     * Settings, logging, the server URL table, the login and pay SDKs and the reader engine's listeners: what the
     * first screen reads. The system property qd.server.url, when set, points the app's and both SDKs' servers at it.
     */
    public void initCore() {
        QDConfig.getInstance().init();
        // QDConfig is initialised before this, and the logger's debug flag then comes from
        // AppConfig.
        Logger.init(AppConfig.getInstance().isDebugMode(), "QDReader");
        AppConfig config = AppConfig.getInstance();
        String server = System.getProperty("qd.server.url");
        if (server != null) {
            // One chained assignment points every base URL, including ApiUrls.host,
            // PayManager.host and CoverUrlBuilder.host, at the same server string. Because
            // ApiUrls.host is set, the login SDK uses that server whatever host type is passed
            // below.
            Urls.apiTestBaseUrl = Urls.h5BaseUrl = Urls.webBaseUrl = Urls.accountBaseUrl = Urls.acsBaseUrl
                    = Urls.wowPayBaseUrl = ApiUrls.host = PayManager.host = CoverUrlBuilder.host = server;
        }
        // Urls.init learns whether an override was applied, so it runs after the assignments.
        Urls.init(server != null);
        // Network requests take their headers from the cookie helper from here on.
        NetworkBase.getHeaderHolder().setHeaderProvider(CookieHelper.getInstance());
        ContentValues login = new ContentValues();
        login.put("appid", config.getAppId());
        login.put("areaid", config.getAreaId());
        // ONLINE takes effect only when no override set ApiUrls.host, since getHost checks host
        // first.
        LoginConfig.startLogin(this, login, HostType.ONLINE);
        // The pay SDK is initialised with the same app and area ids as the login SDK.
        IxlefenPayUser.init(this, config.getAppId(), config.getAreaId(), config.getImei(), config.getSource(), 0, null);
        ReaderEngineHelper.getInstance().registerListeners();
    }

    /**
     * Network work that must not run on the main thread: the device's UID and the cloud settings.
     */
    public void initDeferred() {
        // The loader is initialised before the sync that uses it.
        UedasUidLoader.init();
        UedasUidLoader.syncUid();
        CloudConfig.getInstance().update(this, null);
    }
}

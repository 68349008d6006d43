package com.jaltelio.QDReader;

import android.app.Application;
import android.content.Context;

import com.jaltelio.QDReader.framework.core.AppContext;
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

    public void initCore() {
    }

    public void initDeferred() {
    }
}

/*
 * Answers whether a package is installed by asking the package manager for its info. A lazily
 * created shared instance holds no state.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether another app, such as a share target, is installed on the device.
 */
public class AppInstallChecker {
    private static AppInstallChecker instance;

    public static synchronized AppInstallChecker getInstance() {
        if (instance == null) {
            instance = new AppInstallChecker();
        }
        return instance;
    }

    public boolean isAppInstalled(Context context, String packageName) {
        // A null context, or a null or empty name, answers false without asking the package
        // manager.
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

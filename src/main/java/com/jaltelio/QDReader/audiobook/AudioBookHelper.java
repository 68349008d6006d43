/*
 * Exposes a static Application reference through a single getter.
 */
package com.jaltelio.QDReader.audiobook;

import android.app.Application;

public class AudioBookHelper {
    private static Application application;

    public static Application getApplication() {
        return application;
    }
}

package com.jaltelio.QDReader.framework.core;

import android.app.Application;

/**
 * Holds the process-wide Application; getApplication returns null until setApplication has been
 * called.
 */
public class AppContext {
    public static void setApplication(Application app) {
        m_app = app;
    }

    public static Application getApplication() {
        return m_app;
    }

    private static Application m_app;
}

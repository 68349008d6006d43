/*
 * Keeps one process-wide Application reference in a static field. setApplication or init stores
 * it, and every getter returns that same field. Getters return null until a store call runs, and a
 * later store replaces the value.
 */
package com.jaltelio.QDReader.framework.core;

import android.app.Application;

public class AppContext {
    public static void setApplication(Application app) {
        m_app = app;
    }

    public static Application getApplication() {
        return m_app;
    }

    // Callers name the same holder in several ways; each returns the Application set above.
    public static void init(Application app) {
        setApplication(app);
    }

    public static Application getContext() {
        return m_app;
    }

    public static Application getInstance() {
        return m_app;
    }

    public static Application get() {
        return m_app;
    }

    public static Application getApplicationContext() {
        return m_app;
    }

    public static Application getApp() {
        return m_app;
    }

    public static Application getAppContext() {
        return m_app;
    }

    private static Application m_app;
}

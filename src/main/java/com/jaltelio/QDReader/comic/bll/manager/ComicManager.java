/*
 * Process-wide holder of the one ComicAppContext, read by downloads, purchases and managers.
 */
package com.jaltelio.QDReader.comic.bll.manager;

import com.jaltelio.QDReader.comic.app.ComicAppContext;

/**
 * Holds the comic app that the host set up, for every part of the reader.
 */
public class ComicManager {

    private static final ComicManager instance = new ComicManager();

    /**
     * Volatile so a context set on one thread is seen on others; null until setAppContext runs.
     */
    private volatile ComicAppContext appContext;

    public static ComicManager getInstance() {
        return instance;
    }

    public ComicAppContext getAppContext() {
        return appContext;
    }

    public void setAppContext(ComicAppContext appContext) {
        this.appContext = appContext;
    }
}

/*
 * Keeps one process-wide worker for EPUB chapter work. The first getInstance call starts a
 * HandlerThread at priority 10, binds a Handler to its looper and creates a Vector of chapter ids.
 * reset() removes every pending callback and message from that handler and empties the id list.
 */
package com.jaltelio.QDReader.readerengine.paging;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.Vector;

/**
 * Singleton holding the background handler thread for EPUB chapter loading.
 */
public class EpubChapterPreloader {

    private static volatile EpubChapterPreloader instance;

    private Vector<Long> loadingChapterIds;
    private EpubPreloadThread thread;
    private Handler handler = null;

    public static EpubChapterPreloader getInstance() {
        synchronized (EpubChapterPreloader.class) {
            if (instance == null) {
                instance = new EpubChapterPreloader();
            }
            return instance;
        }
    }

    private EpubChapterPreloader() {
        if (thread == null) {
            thread = new EpubPreloadThread("EpubChapterLoadHandlerThread", 10);
            thread.start();
            handler = new Handler(thread.getLooper(), thread);
            loadingChapterIds = new Vector<>();
        }
    }

    /**
     * Vector methods lock on the Vector itself, so clear() needs no separate synchronized block
     * here, unlike ChapterPreloader's ArrayList.
     */
    public void reset() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.loadingChapterIds != null) {
            this.loadingChapterIds.clear();
        }
    }

    private class EpubPreloadThread extends HandlerThread implements Handler.Callback {
        public EpubPreloadThread(String name, int pri) {
            super(name, pri);
        }

        @Override
        public boolean handleMessage(Message message) {
            Logger.d("preload handleMessage CurrentThread = " + Thread.currentThread().getName());
            return false;
        }
    }
}

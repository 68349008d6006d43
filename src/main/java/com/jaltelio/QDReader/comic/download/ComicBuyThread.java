/*
 * A worker thread that takes section ids from a queue fed by autoBuy, skips those already paid,
 * and buys each through the data loader, recording successes in the shared reader state. Callers
 * start it, feed it ids and call notifyPayResult once the pay page answers. They end it with quit,
 * which breaks any blocking take or wait.
 */
package com.jaltelio.QDReader.comic.download;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.bll.BuyCallback;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;

import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Buys the sections that auto-buy asks for, one at a time, for one opened comic. After a failed
 * buy it waits for the pay page's answer (notifyPayResult) before buying the next.
 */
public class ComicBuyThread extends Thread {

    /**
     * After a failed buy the thread waits at most this long; with no answer it goes on to the next
     * queued id.
     */
    private static final long PAY_WAIT_MS = 60000L;

    private final ComicReaderContext readState;
    private final BuyCallback callback;
    private final LinkedBlockingQueue<String> sectionIds = new LinkedBlockingQueue<>();
    private final Object payLock = new Object();
    private volatile boolean quit;

    public ComicBuyThread(ComicReaderContext readState, BuyCallback callback) {
        super("ComicBuyThread");
        this.readState = readState;
        this.callback = callback;
    }

    public void autoBuy(String sectionId) {
        // An id still waiting in the queue is not added twice; once taken, it can be queued again.
        if (sectionId != null && !sectionIds.contains(sectionId)) {
            sectionIds.offer(sectionId);
        }
    }

    public void notifyPayResult() {
        synchronized (payLock) {
            payLock.notifyAll();
        }
    }

    public void quit() {
        quit = true;
        // The interrupt wakes a blocked take or wait, so the thread ends without needing another
        // id or pay answer.
        interrupt();
    }

    @Override
    public void run() {
        while (!quit) {
            String sectionId;
            try {
                sectionId = sectionIds.take();
            } catch (InterruptedException e) {
                return;
            }
            // Paid ids are checked again at take time, so an id bought meanwhile costs no request.
            if (readState.paidSectionIds.contains(sectionId)) {
                continue;
            }
            ComicAppContext app = ComicManager.getInstance().getAppContext();
            ComicDataLoader loader = (ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA);
            try {
                QDBuyComicSectionResult result = loader.buySections(readState.comicId, Collections.singletonList(sectionId));
                for (String id : result.sectionIdListSuccess) {
                    if (!readState.paidSectionIds.contains(id)) {
                        readState.paidSectionIds.add(id);
                    }
                }
                readState.buyRequestDone = true;
                if (!quit && callback != null) {
                    callback.onBuySuccess(result);
                }
            } catch (ComicDataLoader.BuyFailException e) {
                // Only BuyFailException is handled; after quit, or with no one to tell, the thread
                // ends and any queued ids stay unbought.
                if (quit || callback == null) {
                    return;
                }
                callback.onBuyFailed(e.info);
                synchronized (payLock) {
                    try {
                        // notifyPayResult wakes only a thread already waiting here; the failed id
                        // is not queued again.
                        payLock.wait(PAY_WAIT_MS);
                    } catch (InterruptedException ie) {
                        return;
                    }
                }
            }
        }
    }
}

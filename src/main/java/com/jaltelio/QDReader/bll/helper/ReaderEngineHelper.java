/*
 * Holds one pair of default reader-engine listeners and hands them to the ReaderEngine singleton
 * when registerListeners is called. Nothing is registered until that call.
 */
package com.jaltelio.QDReader.bll.helper;

public class ReaderEngineHelper {

    private static ReaderEngineHelper instance;

    /**
     * Typed as ReadDurationTracker and passed to setPageListener; the paired field below goes to
     * setRenderer.
     */
    private com.jaltelio.QDReader.readerengine.session.ReadDurationTracker readerListener = new com.jaltelio.QDReader.listener.DefaultReaderListener();
    private com.jaltelio.QDReader.readerengine.session.AuthHelper chapterListener = new com.jaltelio.QDReader.listener.DefaultChapterListener();

    public static ReaderEngineHelper getInstance() {
        if (instance == null) {
            synchronized (ReaderEngineHelper.class) {
                if (instance == null) {
                    instance = new ReaderEngineHelper();
                }
            }
        }
        return instance;
    }

    private ReaderEngineHelper() {
    }

    public void registerListeners() {
        com.jaltelio.QDReader.readerengine.ReaderEngine.getInstance().setPageListener(readerListener);
        com.jaltelio.QDReader.readerengine.ReaderEngine.getInstance().setRenderer(chapterListener);
    }
}

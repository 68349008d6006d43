package com.jaltelio.QDReader.readerengine.callback;

/**
 * 章节回调
 */
public interface ChapterCallback extends BaseCallback {

    /**
     * 章节就绪
     */
    public void onChapterReady();

    /**
     * The retry button of an error page was pressed.
     */
    void onRetry();
}

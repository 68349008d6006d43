package com.jaltelio.QDReader.readerengine.callback;

/**
 * 页面状态回调
 */
public interface PageCallback {

    /**
     * 页面内容变化
     */
    void onPageStart();

    /**
     * @param chapterId 章节ID
     */
    void onPageLoaded(long chapterId);

    /**
     * 翻页加载中
     */
    void onPageEnd();

    /**
     * @param chapterId 章节ID
     */
    void onPageUnloaded(long chapterId);

    /**
     * 非翻页加载中
     */
    void onPageError();
}

package com.jaltelio.QDReader.readerengine.callback;

/**
 * 分页加载
 */
public interface LoadCallback {

    /**
     * 加载完成
     * @param chapterId    章节ID
     */
    void onLoadStart(long chapterId);

    /**
     * 页面加载中。
     * @param chapterId     章节ID
     * @param chapterText   章节名称
     */
    void onLoadText(long chapterId, String chapterText);

    /**
     * 页面加载失败
     * @param text      状态说明文字
     * @param type      状态类型
     * @param chapterId 章节ID
     * @param chapter   章节名称
     */
    void onLoadError(String text, int type, long chapterId, String chapter);
}

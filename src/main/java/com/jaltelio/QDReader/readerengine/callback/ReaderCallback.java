package com.jaltelio.QDReader.readerengine.callback;

/**
 * 阅读器回调接口定义。
 */
public interface ReaderCallback extends BaseCallback {

    /**
     * 加载完毕回调
     */
    void onLoaded();

    /**
     * 进度回调
     *
     * @param progress  进度
     */
    void onProgress(int progress);

    /**
     * 进度变化
     *
     * @param progress  进度
     * @param scrolling 是否滚动
     */
    void onProgressChanged(final int progress, final boolean scrolling);

    /**
     * 文本回调
     *
     * @param text 文本
     */
    void onTitle(String text);

    /**
     * 章节变化
     *
     * @param id 章节ID
     */
    void onChapterChanged(long id);

    /**
     * 标题变化
     *
     * @param title     标题
     * @param scrolling 是否滚动
     */
    void onTitleChanged(final String title, final boolean scrolling);

    /**
     * 标记变化
     *
     * @param marked 标记
     */
    void onFlagChanged(boolean marked);

    /**
     * 重置回调
     */
    void onReset();

    /**
     * 消息回调
     *
     * @param message 消息
     */
    void onMessage(String message);

    /**
     * 警告回调
     *
     * @param warning 信息
     */
    void onWarning(String warning);
}

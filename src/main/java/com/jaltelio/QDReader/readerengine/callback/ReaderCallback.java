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

    // Buy page events (view.pager.BuyPageView, BuyChapterPager)

    void goToCharge(String from);

    void requestLogin(boolean batchBuy);

    void openUrl(String url);

    void onChapterBought(long chapterId);

    /**
     * The text that the buy request returned for the bought chapter.
     */
    void onChapterContentLoaded(String content);

    void onBuyStateChanged(boolean autoBuy);

    void showToast(int resId, boolean success);

    void showToast(String message, boolean success);

    /**
     * Told once, the first time a new user's balance is too low to buy.
     */
    void showNoBalanceNotify();

    /**
     * Told on the first purchase after showNoBalanceNotify.
     */
    void onFirstBuySuccess();

    void setAutoBuyButtonTop(int top);
}

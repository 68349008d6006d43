/*
 * Reports a page operation starting, then ending in success or cancellation.
 */
package com.jaltelio.QDReader.comic.bll;

public interface PageLifecycle {
    /**
     * 表明页面开始操作
     */
    void onBegin();

    /**
     * 表明页面操作成功
     */
    void onEnd();

    /**
     * 表明页面操作已取消
     */
    void onCancel();
}

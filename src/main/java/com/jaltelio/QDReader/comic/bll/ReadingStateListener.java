/*
 * Notified as reading starts, pauses, resumes and stops.
 */
package com.jaltelio.QDReader.comic.bll;

public interface ReadingStateListener {
    /**
     * 开始阅读
     */
    void onStart();

    /**
     * 停止阅读
     */
    void onStop();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 继续阅读
     */
    void onResume();
}

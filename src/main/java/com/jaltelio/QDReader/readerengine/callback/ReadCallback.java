package com.jaltelio.QDReader.readerengine.callback;

/**
 * 文本朗读回调。
 */
public interface ReadCallback {
    /**
     * 朗读开始回调
     */
    void onReadStart();

    /**
     * 文本内容回调
     * @param text  文本内容
     */
    void onReadText(String text);
}

package com.jaltelio.QDReader.readerengine.callback;

/**
 * 回调基类。
 */
public interface BaseCallback {
}

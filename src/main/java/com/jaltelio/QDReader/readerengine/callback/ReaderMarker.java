package com.jaltelio.QDReader.readerengine.callback;

/**
 * 阅读位置标记接口
 */
public interface ReaderMarker extends BaseCallback {

}

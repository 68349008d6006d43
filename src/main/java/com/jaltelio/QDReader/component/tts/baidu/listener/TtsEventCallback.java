/*
 * Receives engine status events as an integer code and message text.
 */
package com.jaltelio.QDReader.component.tts.baidu.listener;

public interface TtsEventCallback {
    void onEvent(int type, String message);
}

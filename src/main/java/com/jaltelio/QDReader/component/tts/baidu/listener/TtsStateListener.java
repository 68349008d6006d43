/*
 * Receives synthesis and playback start, progress, finish and error notifications, which
 * SpeechEventDispatcher delivers on the main thread.
 */
package com.jaltelio.QDReader.component.tts.baidu.listener;

public interface TtsStateListener {
    void onSynthesizeStart(String query);
    void onSynthesizeProgress(int progress);
    void onSynthesizeFinish(String query);
    void onSpeechProgress(int progress);
    void onSpeechStart(String query);
    void onSpeechFinish(String query);
    void onError(String query);
}

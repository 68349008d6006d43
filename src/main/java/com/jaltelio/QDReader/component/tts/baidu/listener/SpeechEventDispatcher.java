/*
 * Adapts Baidu SDK synthesis callbacks to TtsStateListener. Each callback logs and posts an event
 * code from 1 to 7 with a text to a main-looper Handler. That Handler maps the code back to the
 * matching listener method, so the listener runs on the main thread. Progress values travel as
 * decimal strings and are parsed back to int.
 */
package com.jaltelio.QDReader.component.tts.baidu.listener;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;

public class SpeechEventDispatcher implements SpeechSynthesizerListener {

    private TtsStateListener engine;

    /**
     * Codes: 1 synthesis start, 2 synthesis progress, 3 synthesis finish, 4 speech start, 5 speech
     * progress, 6 speech finish, 7 error; other codes are ignored.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            String message = (String) msg.obj;
            if (type == 1) {
                engine.onSynthesizeStart(message);
            } else if (type == 2) {
                // Parsing cannot fail because codes 2 and 5 are only posted with
                // String.valueOf(int); for example, progress 37 travels as "37" and returns as 37.
                engine.onSynthesizeProgress(Integer.parseInt(message));
            } else if (type == 3) {
                engine.onSynthesizeFinish(message);
            } else if (type == 4) {
                engine.onSpeechStart(message);
            } else if (type == 5) {
                engine.onSpeechProgress(Integer.parseInt(message));
            } else if (type == 6) {
                engine.onSpeechFinish(message);
            } else if (type == 7) {
                engine.onError(message);
            }
        }
    };

    public SpeechEventDispatcher(TtsStateListener engine) {
        super();
        this.engine = engine;
    }

    @Override
    public void onSynthesizeStart(String s) {
        // The listener's query argument receives this fixed status text, not the sequence id s,
        // which is only logged.
        postEvent(1, "准备开始合成");
        Log.d("baidu_tts", "准备开始合成,序列号:" + s);
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
        // The audio bytes are ignored; only the progress value i is forwarded.
        postEvent(2, String.valueOf(i));
        Log.d("baidu_tts", "合成进度回调, progress：" + i + ";序列号:" + s);
    }

    @Override
    public void onSynthesizeFinish(String s) {
        postEvent(3, "合成结束回调");
        Log.d("baidu_tts", "合成结束回调, 序列号:" + s);
    }

    @Override
    public void onSpeechStart(String s) {
        postEvent(4, "播放开始回调");
        Log.d("baidu_tts", "播放开始回调, 序列号:" + s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {
        postEvent(5, String.valueOf(i));
        Log.d("baidu_tts", "播放进度回调, progress：" + i + ";序列号:" + s);
    }

    @Override
    public void onSpeechFinish(String s) {
        postEvent(6, "播放结束回调");
        Log.d("baidu_tts", "播放结束回调, 序列号:" + s);
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        // Combines the SDK description, error code and sequence id into the single string passed
        // to onError.
        postEvent(7, "错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + s);
        Log.d("baidu_tts", "错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + s);
    }

    protected void postEvent(int type, String message) {
        if (messageHandler != null) {
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = message;
            messageHandler.sendMessage(msg);
        }
    }
}

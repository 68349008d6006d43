/*
 * Wraps a Baidu SpeechSynthesizer: initialize configures it from a SpeechConfig, authorizes in MIX
 * mode, applies parameters and starts the engine, reporting each stage as an integer event code
 * with text. Events go through dispatchMessage to a main-looper Handler that calls the
 * TtsEventCallback, so the callback runs on the main thread whatever thread initialize ran on. The
 * playback methods forward to the synthesizer and return a default without acting when it is null,
 * as after release. The static active flag is raised by the constructor and cleared by release.
 */
package com.jaltelio.QDReader.component.tts.baidu.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.jaltelio.QDReader.component.tts.baidu.listener.TtsEventCallback;
import com.jaltelio.QDReader.framework.core.util.NetworkUtil;

import java.util.Map;

public class BaseSpeechEngine {

    /**
     * Static, so it is shared by every engine instance; ThreadedSpeechEngine drops queued commands
     * while it is false.
     */
    public static boolean active = false;

    protected SpeechSynthesizer synthesizer;
    protected Context context;
    protected TtsEventCallback listener;

    protected Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            String message = (String) msg.obj;
            // listener must be non-null, since the constructor stores it unchecked and every
            // dispatched event reaches here.
            listener.onEvent(type, message);
        }
    };

    protected BaseSpeechEngine(Context context, TtsEventCallback ttsEventCallback) {
        this.context = context;
        this.listener = ttsEventCallback;

        active = true;
    }

    /**
     * Event codes: 1 start, 5 authorization passed, 4 authorization failed with the SDK message, 3
     * initTts failed with its result code, 2 success. Returns true only when initTts returns 0; an
     * authorization failure returns false before any parameters are set.
     */
    protected boolean initialize(SpeechConfig config) {
        boolean success = false;
        dispatchMessage(1, "初始化开始");
        // Only MIX mode goes through online authorization.
        boolean isOnlineSucess = config.getTtsMode().equals(TtsMode.MIX);
        if (synthesizer == null) {
            synthesizer = SpeechSynthesizer.getInstance();
        }

        synthesizer.setContext(this.context);
        synthesizer.setSpeechSynthesizerListener(config.getListener());
        synthesizer.setAppId(config.getAppId());
        synthesizer.setApiKey(config.getApiKey(), config.getSecretKey());

        if (isOnlineSucess) {
            if (NetworkUtil.isNetworkAvailable()) {
                AuthInfo authInfo = synthesizer.auth(config.getTtsMode());
                if (authInfo.isSuccess()) {
                    dispatchMessage(5, "授权验证通过");
                } else {
                    dispatchMessage(4, authInfo.getTtsError().getDetailMessage());
                    return success;
                }
            } else {
                // With no network the auth call is skipped and reported as passed, leaving initTts
                // to decide the outcome.
                dispatchMessage(5, "授权验证通过");
            }
        }

        // 参数设置
        setParams(config.getParams());

        // 初始化tts
        int result = synthesizer.initTts(config.getTtsMode());
        if (result != 0) {
            dispatchMessage(3, String.valueOf(result));
        } else {
            dispatchMessage(2, "初始化成功");
            success = true;
        }

        return success;
    }

    /**
     * 发声
     */
    public int speak(String text) {
        Log.i("baidu_tts", "speak text:" + text);
        // Returns 0 without speaking when the synthesizer is null, whereas pause, resume and stop
        // return -1 in that case.
        int result = 0;
        if (synthesizer != null) {
            result = synthesizer.speak(text);
        }
        return result;
    }

    /**
     * 批量设置参数
     */
    public void setParams(Map<String, String> map) {
        if (map == null) {
            return;
        }
        if (synthesizer == null) {
            return;
        }

        for(Map.Entry<String ,String> entry : map.entrySet()){
            synthesizer.setParam(entry.getKey(), entry.getValue());
        }
    }

    /**
     * 设置参数
     */
    public void setParam(String params, String value) {
        if (synthesizer == null) {
            return;
        }
        synthesizer.setParam(params, value);
    }

    /**
     * 暂停播放
     */
    public int pause() {
        int result = -1;
        if (synthesizer != null) {
            result = synthesizer.pause();
        }
        return result;
    }

    /**
     * 继续播放
     */
    public int resume() {
        int result = -1;
        if (synthesizer != null) {
            result = synthesizer.resume();
        }
        return result;
    }

    /**
     * 停止合成引擎
     */
    public int stop() {
        int result = -1;
        if (synthesizer != null) {
            result = synthesizer.stop();
        }
        return result;
    }


    public int loadModel(String model, String speechLicensePath) {
        int result = 0;
        if (synthesizer != null) {
            result = synthesizer.loadModel(model, speechLicensePath);
        }
        return result;
    }

    /**
     * 释放资源。
     */
    public void release() {
        if (synthesizer != null) {
            // Stops playback before releasing; the field is then nulled so later calls do nothing.
            synthesizer.stop();
            synthesizer.release();
        }
        synthesizer = null;
        active = false;
    }

    protected void dispatchMessage(int type, String message) {
        if (messageHandler != null) {
            // Delivery is asynchronous, so the callback sees events in posting order but after the
            // posting code has moved on.
            Message msg = Message.obtain();
            msg.what = type;
            msg.obj = message;
            messageHandler.sendMessage(msg);
        }
    }
}

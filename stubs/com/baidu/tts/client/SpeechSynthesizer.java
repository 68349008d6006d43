// Stand-in for the Baidu speech synthesis SDK (not served by a public registry). The speech engine
// and the vendor's licence server are not part of this build: authorization is always refused,
// initTts reports that no engine is present, and speaking fails with the same code. Parameters and
// settings are kept so callers can read back what they set.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.auth.TtsError;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    /** Returned by every call that needs the engine. */
    public static final int ERROR_NO_ENGINE = -1;

    private static SpeechSynthesizer instance;

    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private final Map<String, String> params = new HashMap<>();

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public int setContext(Context context) {
        this.context = context;
        return 0;
    }

    public int setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
        return 0;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(new TtsError("speech engine licence server not available"));
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public String getParam(String key) {
        return params.get(key);
    }

    public int initTts(TtsMode mode) {
        return ERROR_NO_ENGINE;
    }

    public int speak(String text) {
        if (listener != null) {
            listener.onError("0", new SpeechError(ERROR_NO_ENGINE, "speech engine not available"));
        }
        return ERROR_NO_ENGINE;
    }

    public int pause() {
        return ERROR_NO_ENGINE;
    }

    public int resume() {
        return ERROR_NO_ENGINE;
    }

    public int stop() {
        return 0;
    }

    public int loadModel(String model, String licensePath) {
        return ERROR_NO_ENGINE;
    }

    public void release() {
        listener = null;
        context = null;
        params.clear();
    }
}

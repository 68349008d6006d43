/*
 * Holds the synthesizer settings; the constructor takes all of them at once and only getters
 * follow, so changing any value means building a new instance. No argument is checked, so a null
 * passes straight through to its getter.
 */
package com.jaltelio.QDReader.component.tts.baidu.engine;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * Settings that BaseSpeechEngine hands to the synthesizer: app credentials, mode, listener and
 * extra parameters.
 */
public class SpeechConfig {
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode ttsMode;
    /**
     * Kept as the caller's map, not copied: later changes to that map show through getParams.
     */
    private Map<String, String> params;
    private SpeechSynthesizerListener listener;

    public SpeechConfig(String appId, String apiKey, String secretKey, TtsMode ttsMode,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }
}

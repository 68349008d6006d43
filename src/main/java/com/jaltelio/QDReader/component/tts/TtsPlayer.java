/*
 * Reads texts aloud through a speech engine and advances on its own from one text to the next.
 * start() builds the engine once, with the saved voice, speed and pitch, and a dispatcher that
 * routes engine events back into this object. When the engine reports that it is ready, onStart
 * tells the listener to supply text through speak(). Each finished utterance either fires the
 * sleep event or asks the listener for the next text, unless stop() or pause() came first. start()
 * must come before speak(), because speak() drops text while no engine exists.
 */
package com.jaltelio.QDReader.component.tts;

import android.text.TextUtils;

import com.baidu.tts.client.TtsMode;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.component.tts.baidu.engine.BaseSpeechEngine;
import com.jaltelio.QDReader.component.tts.baidu.engine.SpeechConfig;
import com.jaltelio.QDReader.component.tts.baidu.engine.ThreadedSpeechEngine;
import com.jaltelio.QDReader.component.tts.baidu.listener.SpeechEventDispatcher;
import com.jaltelio.QDReader.component.tts.baidu.listener.TtsEventCallback;
import com.jaltelio.QDReader.component.tts.baidu.listener.TtsStateListener;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads text aloud through the speech engine and reports to its TtsCallback: onStart once the
 * engine is ready, onResumeOrNext when a text has been spoken, onEvent(1) when the sleep time has
 * passed and onEvent(3) when the engine fails. Speed, voice and pitch come from the user settings.
 */
public class TtsPlayer implements TtsEventCallback, TtsStateListener {

    /**
     * The player calls onStart, onResumeOrNext, onEvent and onRelease itself. play() and
     * playCurrent() forward to onToggle and onSpeakCurrent, so the listener picks the text it
     * passes back to speak().
     */
    public interface TtsCallback {
        void onEvent(int code);

        TtsContent getContent();

        void onRelease();

        void onToggle();

        void onSpeakCurrent();

        void onStart();

        void onResumeOrNext();
    }

    /** Engine parameter names for the voice, speed and pitch. */
    public static final String PARAM_SPEAKER = "spd_speaker";
    public static final String PARAM_SPEED = "spd_speed";
    public static final String PARAM_PITCH = "spd_pitch";

    /** Close-time values that stand for "after this chapter" and "after ten chapters". */
    private static final String CLOSE_AFTER_CHAPTER = "1000000";
    private static final String CLOSE_AFTER_CHAPTERS = "1000001";

    /**
     * This is null after destroy(), so every callback use checks it first.
     */
    private TtsCallback listener;
    private QDReaderUserSetting setting;
    private BaseSpeechEngine engine;

    /**
     * start() sets this and release() clears it; initialized is set only when the engine reports
     * event 2.
     */
    private boolean running;
    private boolean initialized;
    private boolean speaking;
    private boolean paused;
    /**
     * When set, onSpeechFinish does not advance, so speech that ends because of stop() does not
     * pull in the next text.
     */
    private boolean stopped;

    /**
     * This is cleared once it fires, so the sleep event is sent a single time per setting.
     */
    private String closeTime;
    private int closeChapterCount;

    public TtsPlayer(TtsCallback listener, QDReaderUserSetting setting) {
        this.listener = listener;
        this.setting = setting;
    }

    public void setListener(TtsCallback listener) {
        this.listener = listener;
    }

    /**
     * Starts the engine; onStart follows once it has initialized.
     */
    public void start() {
        // Later start() calls reuse the same engine and only reset the flags. Settings changed
        // afterwards reach the engine through prepare(), setSpeed() or setVoice().
        if (engine == null) {
            Map<String, String> params = new HashMap<>();
            params.put(PARAM_SPEAKER, setting.getTtsVoicer());
            params.put(PARAM_SPEED, String.valueOf(setting.getTtsSpeed()));
            params.put(PARAM_PITCH, setting.getTtsPitch());
            // The dispatcher wraps this player, so engine events reach onEvent and the speech
            // callbacks below.
            SpeechConfig config = new SpeechConfig("", "", "", TtsMode.MIX, params, new SpeechEventDispatcher(this));
            engine = new ThreadedSpeechEngine(AppContext.getContext(), config, this);
        }
        running = true;
        stopped = false;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isSpeaking() {
        return speaking;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void speak(String text) {
        // Text is ignored silently if it is empty, before start() or after release().
        if (engine == null || TextUtils.isEmpty(text)) {
            return;
        }
        stopped = false;
        // This is set before the engine confirms, so isSpeaking() is true at once; onSpeechStart
        // sets it again.
        speaking = true;
        engine.speak(text);
    }

    public void stop() {
        // The flag is set before engine.stop(), so a finish callback raised by the stop sees it
        // and does not advance.
        stopped = true;
        speaking = false;
        if (engine != null) {
            engine.stop();
        }
    }

    public void pause() {
        paused = true;
        if (engine != null) {
            engine.pause();
        }
    }

    public void resume() {
        paused = false;
        if (engine != null) {
            engine.resume();
        }
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Applies the saved speed, voice and pitch again before playing on.
     */
    public void prepare() {
        stopped = false;
        setSpeed(setting.getTtsSpeed());
        setVoice(setting.getTtsVoicer(), setting.getTtsPitch());
    }

    /** Plays on from the next text. */
    public void play() {
        stopped = false;
        if (listener != null) {
            listener.onToggle();
        }
    }

    /** Speaks the current text again. */
    public void playCurrent() {
        stopped = false;
        if (listener != null) {
            listener.onSpeakCurrent();
        }
    }

    public void setSpeed(int speed) {
        if (engine != null) {
            engine.setParam(PARAM_SPEED, String.valueOf(speed));
        }
    }

    /**
     * The second argument is written to the pitch parameter, the same setting that getSpeedId()
     * and saveSpeedId() read and write.
     */
    public void setVoice(String voiceId, String speedId) {
        if (engine != null) {
            engine.setParam(PARAM_SPEAKER, voiceId);
            engine.setParam(PARAM_PITCH, speedId);
        }
    }

    public int getSpeed() {
        return setting.getTtsSpeed();
    }

    /**
     * This only persists the value; the live engine keeps its speed until setSpeed() or prepare()
     * runs.
     */
    public void saveSpeed(int speed) {
        setting.setTtsSpeed(speed);
    }

    public String getVoiceId() {
        return setting.getTtsVoicer();
    }

    public void saveVoiceId(String voiceId) {
        setting.setTtsVoicer(voiceId);
    }

    public String getSpeedId() {
        return setting.getTtsPitch();
    }

    public void saveSpeedId(String speedId) {
        setting.setTtsPitch(speedId);
    }

    /**
     * Milliseconds since the epoch at which reading stops, or one of the chapter values.
     */
    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseChapterCount(int count) {
        this.closeChapterCount = count;
    }

    /**
     * Stops the engine for good; a later start() builds a new one.
     */
    public void release() {
        // The field is nulled before released.release(), so speak(), pause() or the setters called
        // during the release or from onRelease do nothing. onRelease fires only when an engine
        // existed, so a second release() does not notify twice.
        BaseSpeechEngine released = engine;
        engine = null;
        running = false;
        initialized = false;
        speaking = false;
        stopped = true;
        if (released != null) {
            released.release();
            if (listener != null) {
                listener.onRelease();
            }
        }
    }

    public void destroy() {
        release();
        listener = null;
    }

    private boolean isCloseTimeReached() {
        // Empty values and the two chapter markers never count as reached here. For example, with
        // closeTime set to now plus 60000 ms, a text that finishes 30 s later gives false, and one
        // that finishes after 60 s gives true.
        if (TextUtils.isEmpty(closeTime) || CLOSE_AFTER_CHAPTER.equals(closeTime) || CLOSE_AFTER_CHAPTERS.equals(closeTime)) {
            return false;
        }
        try {
            return System.currentTimeMillis() >= Long.parseLong(closeTime);
        } catch (NumberFormatException e) {
            Logger.exception(e);
            return false;
        }
    }

    /**
     * Engine events: 2 initialized, 3 initialization error, 4 authorization refused.
     */
    @Override
    public void onEvent(int type, String message) {
        // Event types other than 2, 3 and 4 are ignored.
        if (type == 2) {
            initialized = true;
            if (listener != null) {
                listener.onStart();
            }
        } else if (type == 3 || type == 4) {
            Logger.d("TtsPlayer", "engine error " + type + ": " + message);
            if (listener != null) {
                listener.onEvent(3);
            }
        }
    }

    @Override
    public void onSynthesizeStart(String query) {
    }

    @Override
    public void onSynthesizeProgress(int progress) {
    }

    @Override
    public void onSynthesizeFinish(String query) {
    }

    @Override
    public void onSpeechProgress(int progress) {
    }

    @Override
    public void onSpeechStart(String query) {
        speaking = true;
    }

    @Override
    public void onSpeechFinish(String query) {
        speaking = false;
        // The player advances only when nothing asked it to halt; a pause in effect when speech
        // ends skips the advance.
        if (listener == null || stopped || paused) {
            return;
        }
        if (isCloseTimeReached()) {
            // closeTime is cleared before the listener hears event 1, so a speak() made from that
            // callback cannot trigger the sleep event again.
            closeTime = null;
            listener.onEvent(1);
        } else {
            listener.onResumeOrNext();
        }
    }

    @Override
    public void onError(String query) {
        speaking = false;
        if (listener != null) {
            listener.onEvent(3);
        }
    }
}

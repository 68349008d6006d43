/*
 * Drives TtsPlayer through its engine callbacks (onEvent, onError, onSpeechFinish) and its play,
 * pause, resume and stop controls. Each call the player makes back into TtsCallback is recorded as
 * a string in calls. The tests assert on the order of these strings, so the stub must add exactly
 * one entry per callback.
 */
package com.jaltelio.QDReader.component.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TtsPlayerTest {

    private final List<String> calls = new ArrayList<>();
    private TtsPlayer player;

    @Before
    public void setUp() {
        player = new TtsPlayer(new TtsPlayer.TtsCallback() {
            @Override
            public void onEvent(int code) {
                calls.add("event" + code);
            }

            @Override
            public TtsContent getContent() {
                return null;
            }

            @Override
            public void onRelease() {
                calls.add("release");
            }

            @Override
            public void onToggle() {
                calls.add("toggle");
            }

            @Override
            public void onSpeakCurrent() {
                calls.add("current");
            }

            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onResumeOrNext() {
                calls.add("next");
            }
        }, null);
    }

    @Test
    public void engineReadyStartsReadingAndEngineFailureEndsIt() {
        // Event 2 after event 1 marks the player initialized and calls onStart once. Event 4 and
        // onError each then lead to onEvent(3), which gives the list start, event3, event3.
        player.onEvent(1, "init");
        player.onEvent(2, "ok");
        assertTrue(player.isInitialized());
        player.onEvent(4, "refused");
        player.onError("1");
        assertEquals(Arrays.asList("start", "event3", "event3"), calls);
    }

    @Test
    public void finishedTextMovesOnUntilTheSleepTimeHasPassed() {
        // A close time one minute ahead lets a finished text move on through onResumeOrNext.
        player.setCloseTime(String.valueOf(System.currentTimeMillis() + 60000));
        player.onSpeechFinish("1");
        // With "1000000" the player still moves on.
        player.setCloseTime("1000000");
        player.onSpeechFinish("2");
        // A close time just behind now makes the next finish call onEvent(1) instead. The finish
        // after that moves on again, so the passed sleep time takes effect only once.
        player.setCloseTime(String.valueOf(System.currentTimeMillis() - 1));
        player.onSpeechFinish("3");
        player.onSpeechFinish("4");
        assertEquals(Arrays.asList("next", "next", "event1", "next"), calls);
    }

    @Test
    public void stoppedOrPausedPlayerDoesNotMoveOn() {
        player.pause();
        // While the player is paused, a finished text calls nothing back.
        player.onSpeechFinish("1");
        player.resume();
        // After stop, a finish also calls nothing, and isStopped stays true until play, which
        // calls onToggle once.
        player.stop();
        player.onSpeechFinish("2");
        assertTrue(calls.isEmpty());
        assertTrue(player.isStopped());
        player.play();
        assertFalse(player.isStopped());
        assertEquals(Arrays.asList("toggle"), calls);
    }
}

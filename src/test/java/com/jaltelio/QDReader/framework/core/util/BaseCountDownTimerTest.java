/*
 * Runs a BaseCountDownTimer subclass on Robolectric's paused main looper and moves fake time
 * forward with idleFor. It checks the number of ticks, that the remaining time falls, that the
 * timer finishes once, that cancel stops it, and that a zero duration finishes at once.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseCountDownTimerTest {

    /**
     * Records each onTick value and counts the onFinish calls, so the tests can assert on their
     * order and number.
     */
    static class RecordingTimer extends BaseCountDownTimer {
        final List<Long> ticks = new ArrayList<>();
        int finishes;

        RecordingTimer(long millisInFuture, long interval) {
            super(millisInFuture, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ticks.add(millisUntilFinished);
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    }

    @Test
    public void ticksEveryIntervalThenFinishesOnce() {
        RecordingTimer timer = new RecordingTimer(3000, 1000);
        timer.start();
        // 5000 ms of looper time runs past the 3000 ms end, so every tick and the finish have
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, timer.finishes);
        // With 3000 ms and a 1000 ms interval there are three ticks. The first has more than 2000
        // ms and at most 3000 ms left, and each later tick has less.
        assertEquals(3, timer.ticks.size());
        for (int i = 1; i < timer.ticks.size(); i++) {
            assertTrue(timer.ticks.get(i) < timer.ticks.get(i - 1));
        }
        assertTrue(timer.ticks.get(0) <= 3000 && timer.ticks.get(0) > 2000);
    }

    @Test
    public void cancelStopsTicksAndFinish() {
        RecordingTimer timer = new RecordingTimer(3000, 1000);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1500 ms some ticks have fired. None may be added once cancel is called, and the
        // finish never comes.
        int ticksSoFar = timer.ticks.size();
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(ticksSoFar, timer.ticks.size());
        assertEquals(0, timer.finishes);
    }

    @Test
    public void nothingLeftFinishesAtStart() {
        RecordingTimer timer = new RecordingTimer(0, 1000);
        timer.start();
        // A duration of 0 calls onFinish inside start, before any looper time passes, and never
        // ticks.
        assertEquals(1, timer.finishes);
        assertEquals(0, timer.ticks.size());
    }
}

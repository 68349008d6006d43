/*
 * start records the end time against elapsedRealtime, which wall-clock changes do not move, and
 * posts one message to a Handler on the main looper. Each handled message either finishes the
 * count or ticks and posts the next message. The lock on the timer object guards cancelled and
 * stopTimeInFuture across start, cancel and the handler, and onTick and onFinish run on the main
 * thread while that lock is held.
 */
package com.jaltelio.QDReader.framework.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Counts down to a time in the future on the main thread: onTick every countDownInterval with the
 * time left, then onFinish once. A timer can be cancelled and started again.
 */
public abstract class BaseCountDownTimer {
    private static final int MSG = 1;

    private final long millisInFuture;
    private final long countDownInterval;
    private long stopTimeInFuture;
    /**
     * Checked by the handler, so a message that cancel could not remove in time does nothing.
     */
    private boolean cancelled = false;

    /**
     * @param millisInFuture    millis from {@link #start()} until {@link #onFinish()} is called
     * @param countDownInterval millis between {@link #onTick(long)} callbacks
     */
    public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public synchronized final void cancel() {
        cancelled = true;
        handler.removeMessages(MSG);
    }

    public synchronized final BaseCountDownTimer start() {
        cancelled = false;
        // A zero or negative duration finishes at once on the calling thread, with no tick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }
        stopTimeInFuture = SystemClock.elapsedRealtime() + millisInFuture;
        // The first message is sent without delay, so the first onTick gets nearly the full
        // duration.
        handler.sendMessage(handler.obtainMessage(MSG));
        return this;
    }

    public void onTick(long millisUntilFinished) {
    }

    public abstract void onFinish();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (BaseCountDownTimer.this) {
                if (cancelled) {
                    return;
                }
                // With a duration of 10,000 ms and an interval of 1,000 ms, ticks report about
                // 10,000, 9,000 and so on down to 1,000 ms left.
                final long millisLeft = stopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                } else {
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);
                    // time taken by onTick is taken off the delay to the next tick
                    long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                    long delay;
                    if (millisLeft < countDownInterval) {
                        // the last tick: wait until the end
                        delay = millisLeft - lastTickDuration;
                        if (delay < 0) {
                            delay = 0;
                        }
                    } else {
                        delay = countDownInterval - lastTickDuration;
                        // an onTick longer than the interval skips to the next interval
                        while (delay < 0) {
                            // An onTick taking 2,300 ms with a 1,000 ms interval gives -1,300,
                            // which is raised to 700, so ticks stay on the interval grid.
                            delay += countDownInterval;
                        }
                    }
                    sendMessageDelayed(obtainMessage(MSG), delay);
                }
            }
        }
    };
}

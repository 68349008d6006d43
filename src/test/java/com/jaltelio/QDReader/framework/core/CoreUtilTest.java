/*
 * Covers three framework helpers. The event bus delivers posts from any thread on the main looper.
 * FileUtil.readInt reads a four-byte big-endian length. TextConverter converts between simplified
 * and traditional Chinese in both directions.
 */
package com.jaltelio.QDReader.framework.core;

import android.os.Looper;

import com.jaltelio.QDReader.framework.core.bus.EventBus;
import com.jaltelio.QDReader.framework.core.file.FileUtil;
import com.jaltelio.QDReader.framework.core.util.TextConverter;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreUtilTest {

    /**
     * An Otto subscriber that records the thread of each String event, so the test can tell where
     * delivery ran.
     */
    public static class Receiver {
        final List<Thread> threads = new ArrayList<Thread>();

        @Subscribe
        public void onEvent(String event) {
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void eventPostedOnWorkerThreadIsDeliveredOnMainThread() throws Exception {
        Receiver receiver = new Receiver();
        // Both names of the bus reach the same subscribers.
        com.jaltelio.QDReader.framework.core.event.EventBus.getInstance().register(receiver);
        try {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getInstance().post("login");
                }
            });
            worker.start();
            worker.join();
            // Nothing has arrived right after the worker finishes, because delivery waits on the
            // main looper, which Robolectric runs only when told to.
            assertEquals(0, receiver.threads.size());

            // Running the queued main-looper work delivers the event exactly once.
            ShadowLooper.idleMainLooper();

            assertEquals(1, receiver.threads.size());
            assertSame(Looper.getMainLooper().getThread(), receiver.threads.get(0));
        } finally {
            // Unregistering through the other name of the bus works because both reach the same
            // subscribers. Without this step the receiver would stay on the shared bus for later
            // tests.
            EventBus.getInstance().unregister(receiver);
        }
    }

    @Test
    public void cacheLengthsAreReadBigEndian() throws IOException {
        // The bytes 0, 0, 1, 2, read high byte first, give 1*256 + 2 = 258.
        int value = FileUtil.readInt(new ByteArrayInputStream(new byte[]{0, 0, 1, 2}));

        assertEquals(258, value);
    }

    @Test(expected = IOException.class)
    public void truncatedLengthIsAnError() throws IOException {
        // Two bytes are fewer than the four a length needs, so readInt throws instead of returning
        // a partial value.
        FileUtil.readInt(new ByteArrayInputStream(new byte[]{0, 1}));
    }

    @Test
    public void convertsSimplifiedToTraditionalAndBack() {
        TextConverter converter = new TextConverter(RuntimeEnvironment.getApplication());

        assertEquals("書籍閱讀", converter.convert("书籍阅读"));
        assertEquals("书籍阅读", converter.convertToSimplified("書籍閱讀"));
    }
}

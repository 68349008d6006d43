/*
 * Runs DownloadRequest2 against a local HttpServer that serves a fixed 50000-byte body and honours
 * an open-ended Range header, and records every listener callback in order as a string. The tests
 * idle the Robolectric main looper to deliver callbacks. That lets them choose when queued events
 * arrive: waitFor idles while polling, and the removal test idles only after remove.
 */
package com.ixlefen.download.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadRequest2Test {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each byte depends on its index (i * 31, cut to a byte), so a chunk written at the wrong
     * offset shows up in the file comparison.
     */
    private final byte[] body = new byte[50000];
    private HttpServer server;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) (i * 31);
        }
        // Port 0 lets the system choose a free port, which the tests read back with getAddress to
        // build their URLs.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Takes the bytes=N- form and cuts off the trailing dash. For example, bytes=20000-
            // gives from 20000 and a 206 reply carrying the last 30000 bytes; with no Range header
            // the reply is 200 with all 50000.
            int from = range == null ? 0 : Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            exchange.sendResponseHeaders(from == 0 ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, from, body.length - from);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private DownloadRequest2 newRequest(File dir) {
        DownloadRequest2 request = new DownloadRequest2();
        request.setSavePath(dir.getPath());
        // The total size passed is the full body length, and the listener adds each callback to
        // events as a string.
        request.init(RuntimeEnvironment.getApplication(), dir.getPath(), "com.example.game", 1, 1, body.length,
                new DownloadListener() {
                    public void onStart(long taskid) { events.add("start"); }
                    public void onPause(long taskid) { events.add("pause"); }
                    public void onProgress(long taskid, int progress) { events.add("progress " + progress); }
                    public void onComplete(long taskid) { events.add("complete"); }
                    public void onFailed(long taskid) { events.add("failed"); }
                });
        return request;
    }

    private void waitFor(String event) throws InterruptedException {
        // Polls at most 500 times at 10 ms, about five seconds, idling the main looper each round
        // so posted callbacks run. On timeout, the assert message shows every event seen.
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }

    @Test
    public void resumesAPartialFileAndReportsCompletion() throws Exception {
        File dir = folder.newFolder();
        // Writes the first 20000 bytes in advance, so the request, started with true, faces a
        // partial file and the server answers its Range request with the rest.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "game.apk"))) {
            out.write(body, 0, 20000);
        }
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";

        newRequest(dir).start("game", url, true);
        waitFor("complete");

        // A byte-for-byte match with the whole body means the tail landed right after the existing
        // 20000 bytes.
        assertArrayEquals(body, Files.readAllBytes(new File(dir, "game.apk").toPath()));
        assertEquals("start", events.get(0));
        assertTrue(events.contains("progress 100"));
    }

    @Test
    public void removedTaskDropsTheEventsStillQueued() throws Exception {
        File dir = folder.newFolder();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        File file = new File(dir, "game.apk");

        DownloadRequest2 request = newRequest(dir);
        request.start("game", url, false);
        // Waits on the file size, not on events, and never idles the looper, so every callback is
        // still queued when remove runs.
        for (int i = 0; i < 500 && file.length() < body.length; i++) {
            Thread.sleep(10);
        }
        request.remove();
        // Idling after remove delivers nothing, so events stays empty even though the whole file
        // was written.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(body.length, file.length());
        assertTrue(events.toString(), events.isEmpty());
    }

    @Test
    public void reportsFailureForAMissingFile() throws Exception {
        File dir = folder.newFolder();
        // No context is registered for this path, so the server answers 404.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.apk";

        newRequest(dir).start("game", url, false);
        waitFor("failed");

        // Failure must be the only event, with no start or progress reported before it.
        assertEquals(Arrays.asList("failed"), events);
    }
}

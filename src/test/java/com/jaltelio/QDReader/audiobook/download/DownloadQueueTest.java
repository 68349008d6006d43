/*
 * Checks DownloadQueue's run order and cancelling with a recording downloader that writes nothing,
 * and DefaultDownloader's copy of a local file into a book folder. The queue tests use one worker
 * and a request named gate that blocks it. While gate runs, later requests can only wait, so the
 * test controls what is queued before any of them starts. Workers record into the synchronized
 * events list from their own threads. CountDownLatches carry the hand-offs: started when gate
 * runs, release to let it go, and done for each final report.
 */
package com.jaltelio.QDReader.audiobook.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.jaltelio.QDReader.audiobook.SongInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Synchronized because workers and listener callbacks add to it from threads other than the
     * test's.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final CountDownLatch started = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    /** Records each download; the one named "gate" holds its worker until released. */
    private final Downloader recording = new Downloader() {
        @Override
        public void download(DownloadRequest request) throws DownloadException {
            // The request's Uri is just the name given to request(), so events read as "run gate",
            // "done high" and so on.
            String name = request.getUri().toString();
            events.add("run " + name);
            if (name.equals("gate")) {
                started.countDown();
                try {
                    // Waits at most 5 s, so a test that never releases cannot hold the worker for
                    // good.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // An interrupt is reported as a network failure.
                    throw new DownloadException(DownloadQueue.ERROR_NETWORK, "interrupted");
                }
            }
        }
    };

    private DownloadRequest request(String name, DownloadRequest.Priority priority, final CountDownLatch done) {
        // Each request reports once, as done or as failed, and counts down the shared latch either
        // way, so a test waits for exactly the number of requests it added.
        return new DownloadRequest(Uri.parse(name)).setPriority(priority).setDownloader(recording)
                .setDownloadListener(new DownloadStatusListener() {
                    @Override
                    public void onProgress(DownloadRequest r, long total, long downloaded, int progress) {
                    }

                    @Override
                    public void onComplete(DownloadRequest r) {
                        events.add("done " + r.getUri());
                        done.countDown();
                    }

                    @Override
                    public void onFailure(DownloadRequest r, int errorCode, String errorMsg) {
                        events.add("fail " + r.getUri() + " " + errorCode);
                        done.countDown();
                    }
                });
    }

    @Test
    public void waitingRequestsRunByPriorityThenByOrderAdded() throws Exception {
        // One worker, so requests run one at a time.
        DownloadQueue queue = DownloadQueue.create(1);
        CountDownLatch done = new CountDownLatch(5);
        queue.add(request("gate", DownloadRequest.Priority.NORMAL, done));
        // The others are added only after gate holds the worker, so all four wait together and the
        // queue decides their order, not timing.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        queue.add(request("low", DownloadRequest.Priority.LOW, done));
        queue.add(request("normal1", DownloadRequest.Priority.NORMAL, done));
        queue.add(request("high", DownloadRequest.Priority.HIGH, done));
        queue.add(request("normal2", DownloadRequest.Priority.NORMAL, done));
        release.countDown();
        // Five reports: gate plus the four waiting requests.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        List<String> runs = new ArrayList<>();
        // done events interleave with the runs, so only run events are kept to compare the order.
        for (String event : events) {
            if (event.startsWith("run ")) {
                runs.add(event);
            }
        }
        // HIGH runs first, then the two NORMAL requests in the order added, then LOW.
        assertEquals(java.util.Arrays.asList("run gate", "run high", "run normal1", "run normal2", "run low"), runs);
    }

    @Test
    public void cancelledRequestsFailWithCancelCodeAndNeverRun() throws Exception {
        DownloadQueue queue = DownloadQueue.create(1);
        CountDownLatch done = new CountDownLatch(3);
        queue.add(request("gate", DownloadRequest.Priority.NORMAL, done));
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // add returns the id that cancel takes.
        int waiting = queue.add(request("waiting", DownloadRequest.Priority.NORMAL, done));
        queue.add(request("other", DownloadRequest.Priority.NORMAL, done));
        // cancel returns true for a request that is still waiting.
        assertTrue(queue.cancel(waiting));
        // cancelAll reaches the other waiting request and the running gate.
        queue.cancelAll();
        release.countDown();
        // Three reports, one per request, all failures with the cancel code 1008 the test expects.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(events.contains("fail waiting 1008"));
        assertTrue(events.contains("fail other 1008"));
        // the running one was cancelled as well: it finishes its call but is not reported done
        assertTrue(events.contains("fail gate 1008"));
        // Cancelled requests are dropped before any worker picks them up.
        assertFalse(events.contains("run waiting"));
        assertFalse(events.contains("run other"));
    }

    @Test
    public void defaultDownloaderWritesSongUnderItsIdAndLeavesNothingOnError() throws Exception {
        // 20000 zero bytes, so the copy can be checked by length.
        File source = tmp.newFile("chapter.mp3");
        FileOutputStream out = new FileOutputStream(source);
        out.write(new byte[20000]);
        out.close();
        // The folder does not exist yet, so download has to create it.
        File bookDir = new File(tmp.getRoot(), "user/42");
        SongInfo song = new SongInfo(source.toURI().toString(), 7);
        DefaultDownloader downloader = new DefaultDownloader();

        // The source is a file Uri. The destination is a folder, and the song's id 7 names the
        // file written in it.
        DownloadRequest ok = new DownloadRequest(Uri.parse(source.toURI().toString()))
                .setDestinationUri(Uri.parse(bookDir.getPath())).setSongInfo(song);
        downloader.download(ok);
        // All 20000 bytes land in user/42/7.
        assertEquals(20000, new File(bookDir, "7").length());

        File missing = new File(tmp.getRoot(), "missing.mp3");
        // No SongInfo here; the destination path itself is the file checked afterwards.
        DownloadRequest bad = new DownloadRequest(Uri.parse(missing.toURI().toString()))
                .setDestinationUri(Uri.parse(new File(bookDir, "partial").getPath()));
        try {
            downloader.download(bad);
            // AssertionError is not a DownloadException, so it passes the catch and fails the test
            // when no error was thrown.
            throw new AssertionError("no error for a missing source");
        } catch (Downloader.DownloadException e) {
            // A missing source is reported with ERROR_NETWORK in the exception's code field.
            assertEquals(DownloadQueue.ERROR_NETWORK, e.code);
        }
        // No partial file is left behind after the failed copy.
        assertFalse(new File(bookDir, "partial").exists());
    }
}

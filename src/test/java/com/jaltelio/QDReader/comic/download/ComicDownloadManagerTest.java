/*
 * Runs ComicDownloadManager on a single-thread executor over FakeComicSource's three sections,
 * with s1's pictures made to fail, and records listener events in a synchronized list. Listeners
 * are told on the main looper, so the test keeps idling Robolectric's main looper until
 * onAllFinished counts the latch down. It then checks the event order and that a picture file was
 * written under ComicDownloadPaths. It also checks the per-comic progress counts and that the
 * stored download history marks s1 as failed.
 */
package com.jaltelio.QDReader.comic.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.FakeComicSource;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.ComicSection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class ComicDownloadManagerTest {

    @Test
    public void sectionsDownloadInOrderAndAFailedOneDoesNotStopTheRest() throws Exception {
        FakeComicSource source = new FakeComicSource();
        // Only pictures of s1 fail to open. s0 and s2 download normally.
        source.failPicOfSection = "s1";
        ComicAppContext app = new ComicAppContext();
        app.init(RuntimeEnvironment.getApplication(), source.loader());
        ComicManager.getInstance().setAppContext(app);
        // There is one worker thread, and the exact event order asserted below relies on the
        // sections running one at a time.
        ComicDownloadManager manager = new ComicDownloadManager(Executors.newSingleThreadExecutor());
        // Events are written on the main looper and read by the test thread, so the list is
        // synchronized.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch done = new CountDownLatch(1);
        manager.addListener(new ComicDownloadListener() {
            @Override
            public void onSectionsAdded(HashMap<String, ComicSection> sections, boolean onlyWifi) {
            }

            @Override
            public void onSectionQueued(ComicSection section, boolean onlyWifi) {
            }

            @Override
            public void onSectionStart(ComicSection section) {
                events.add("start " + section.sectionId);
            }

            @Override
            public void onSectionProgress(ComicSection section, int percent, long current, long total) {
            }

            @Override
            public void onSectionFinished(ComicSection section, long size) {
                events.add("done " + section.sectionId + " " + size);
            }

            @Override
            public void onSectionFailed(ComicSection section, int code, String message) {
                events.add("fail " + section.sectionId + " " + code);
            }

            @Override
            public void onAllFinished() {
                done.countDown();
            }
        });
        List<ComicSection> sections = source.loadSections("1");
        manager.addSections(sections, false);
        // The listeners are told on the main thread.
        for (int i = 0; i < 500 && done.getCount() > 0; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, done.getCount());

        // Each finished section reports 200 bytes, two pictures of 100 bytes each. s1 fails with
        // code 1, yet s2 still starts after it.
        assertEquals(java.util.Arrays.asList("start s0", "done s0 200", "start s1", "fail s1 1", "start s2", "done s2 200"), events);
        // The last picture of s2 is saved as a file named by its picture id inside that section's
        // folder.
        assertTrue(new File(ComicDownloadPaths.getSectionPath(null, "1", "s2"), "s2-p1").isFile());
        DownloadProgress progress = manager.getDownloadProgress("1");
        // totalCount 3 equals 2 finished plus 1 failed.
        assertEquals(3, progress.totalCount);
        assertEquals(2, progress.finishedCount);
        assertEquals(1, progress.failedCount);
        DalsaTorManager store = (DalsaTorManager) app.getManager(ComicAppContext.MANAGER_COMIC);
        // The failure is also stored as STATE_FAILED in the download history of s1 for the current
        // uin.
        assertEquals(ComicDownloadManager.STATE_FAILED, store.getDownloadHistory("1", "s1", app.getUin()).status);
    }
}

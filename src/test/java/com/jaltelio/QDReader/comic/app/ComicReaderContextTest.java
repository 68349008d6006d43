/*
 * Drives ComicReaderContext.loadData and section navigation against FakeComicSource, where comic 1
 * has s0 free, s1 paid and s2 free, with two pictures each. Results are read from the Observable
 * notifications the context emits. Each notification argument is an Object[] whose first element
 * is a result code and whose second is a nested Object[] of details. An observer puts them on a
 * blocking queue, and next() takes them off one at a time. setUp builds a fresh ComicAppContext
 * for every test and points the ComicManager singleton at it.
 */
package com.jaltelio.QDReader.comic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ComicReaderContextTest {

    private final FakeComicSource source = new FakeComicSource();
    /**
     * Capacity is 20, and add throws if more than 20 notifications pile up unread.
     */
    private final BlockingQueue<Object[]> notifications = new ArrayBlockingQueue<>(20);
    private ComicAppContext app;
    private DalsaTorManager manager;

    @Before
    public void setUp() {
        app = new ComicAppContext();
        app.init(RuntimeEnvironment.getApplication(), source.loader());
        // ComicManager is a singleton that outlives single tests, so it is pointed at this test's
        // context on every run.
        ComicManager.getInstance().setAppContext(app);
        manager = (DalsaTorManager) app.getManager(ComicAppContext.MANAGER_COMIC);
    }

    /**
     * Each call makes a new context for comic "1" and attaches the observer before any load, so no
     * notification is missed. The empty entrySectionId used later asks the context to open at the
     * saved progress.
     */
    private ComicReaderContext open(String entrySectionId) {
        ComicReaderContext state = new ComicReaderContext();
        state.comicId = "1";
        state.entrySectionId = entrySectionId;
        state.addObserver(new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                notifications.add((Object[]) arg);
            }
        });
        return state;
    }

    /**
     * Waits for the next notification other than the comic type (16) and returns it.
     */
    private Object[] next() throws InterruptedException {
        while (true) {
            // Waits up to five seconds for each notification. A timeout fails the test with "no
            // notification" instead of blocking forever.
            Object[] n = notifications.poll(5, TimeUnit.SECONDS);
            if (n == null) {
                throw new AssertionError("no notification");
            }
            if ((Integer) n[0] != ComicReaderContext.CODE_COMIC_TYPE) {
                return n;
            }
        }
    }

    @Test
    public void unboughtPaidSectionIsReportedInsteadOfLoadedUntilBought() throws Exception {
        ComicReaderContext state = open("s1");
        state.loadData(app, manager, false);
        // Opening paid s1 without a purchase yields CODE_NEED_BUY with detail 1, which is s1's
        // position, and picList stays unset.
        Object[] n = next();
        assertEquals(ComicReaderContext.CODE_NEED_BUY, n[0]);
        assertEquals(1, ((Object[]) n[1])[1]);
        assertNull(state.picList);

        // Records the purchase of s1 for the current uin. A fresh context then loads s1 fully and
        // starts on its first picture, s1-p0.
        manager.saveBuyResult(false, app.getUin(), "1", Collections.singletonList("s1"));
        ComicReaderContext again = open("s1");
        again.loadData(app, manager, false);
        assertEquals(ComicReaderContext.CODE_ALL_DATA_IS_READY, next()[0]);
        assertEquals("s1", again.currentSectionId);
        assertEquals("s1-p0", again.currentPicId);
    }

    @Test
    public void opensAtTheSavedProgressWhenNoSectionIsAsked() throws Exception {
        // The saved progress points at s2 (section index 2) and at picture s2-p1 (picture index
        // 1).
        manager.saveReadProgress(app.getUin(), "1", "comic 1", "s2", 2, "section 2", "s2-p1", 0, 5L, 1, 0, false);
        ComicReaderContext state = open("");
        state.loadData(app, manager, false);
        assertEquals(ComicReaderContext.CODE_ALL_DATA_IS_READY, next()[0]);
        assertEquals(2, state.currentSectionIndex);
        assertEquals(1, state.currentPicIndex);
        // prevSection is the section at index 1, the one just before s2.
        assertSame(state.sectionsByIndex.get(1), state.prevSection);
    }

    @Test
    public void adjacentSectionsStopAtTheEndsAndAtAPaidSection() throws Exception {
        ComicReaderContext state = open("s0");
        state.loadData(app, manager, false);
        assertEquals(ComicReaderContext.CODE_ALL_DATA_IS_READY, next()[0]);

        // From s0 there is no previous section, so CODE_NO_MORE_SECTION comes back with detail 0.
        state.loadPrevSection(ReadPageOptions.newBuilder().build(), null);
        Object[] none = next();
        assertEquals(ComicReaderContext.CODE_NO_MORE_SECTION, none[0]);
        assertEquals(0, ((Object[]) none[1])[1]);

        // The section after s0 is s1, which is paid and not yet bought here, so the pay page is
        // requested with s1's section object as the detail.
        state.loadNextSection(ReadPageOptions.newBuilder().build(), null);
        Object[] pay = next();
        assertEquals(ComicReaderContext.CODE_OPEN_PAY_PAGE, pay[0]);
        assertSame(state.sectionsByIndex.get(1), ((Object[]) pay[1])[1]);

        // Marking s1 in paidSectionIds lets the next load go through. Then withSwitchSection plus
        // switchSection(1) moves the position to s1's first picture.
        state.paidSectionIds.add("s1");
        state.loadNextSection(ReadPageOptions.newBuilder().withSwitchSection().build(), null);
        assertEquals(ComicReaderContext.CODE_SLICE_LOADED, next()[0]);
        state.switchSection(1);
        state.notifySliceLoaded();
        assertEquals("s1", state.currentSectionId);
        assertEquals("s1-p0", state.currentPicId);

        // Going back loads s0 again. After switchSection(0) the position is s0's last picture,
        // index 1 of 0..1.
        state.loadPrevSection(ReadPageOptions.newBuilder().build(), null);
        assertEquals(ComicReaderContext.CODE_SLICE_LOADED, next()[0]);
        state.switchSection(0);
        assertEquals("s0", state.currentSectionId);
        assertEquals(1, state.currentPicIndex);
    }
}

/*
 * Tests ComicDataLoader, taken from a fresh ComicAppContext, for two behaviours, using
 * FakeComicSource's switches. The first is falling back to stored data when the source fails. The
 * second is handling purchases. One test shows that a successful load is kept and reused after the
 * source starts failing, except when a network load is forced. The other shows an empty purchase
 * answer raised as BuyFailException, and a successful purchase recorded locally apart from the
 * server's bought list.
 */
package com.jaltelio.QDReader.comic.bll.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.FakeComicSource;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ComicDataLoaderTest {

    private final FakeComicSource source = new FakeComicSource();
    private ComicAppContext app;
    private ComicDataLoader loader;

    @Before
    public void setUp() {
        app = new ComicAppContext();
        app.init(RuntimeEnvironment.getApplication(), source.loader());
        ComicManager.getInstance().setAppContext(app);
        loader = (ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA);
    }

    @Test
    public void aFailingSourceFallsBackToTheStoredComicUnlessTheNetworkIsForced() throws Exception {
        // This first load succeeds and stores comic 1, which gives the later failing load
        // something to fall back on.
        loader.loadComic("1", false);
        source.failComic = true;
        assertEquals("comic 1", loader.loadComic("1", false).comicName);
        try {
            // With true as the second argument, the stored copy is not used and the source's
            // IOException reaches the caller.
            loader.loadComic("1", true);
            fail("forced load used the stored comic");
        } catch (IOException expected) {
        }
    }

    @Test
    public void aPurchaseThatBuysNothingFailsAndABoughtOneIsKept() throws Exception {
        // An empty success list counts as a failed purchase, and the exception carries the
        // requested ids.
        source.buyAnswer = Collections.emptyList();
        try {
            loader.buySections("1", Arrays.asList("s1"));
            fail("an empty purchase passed");
        } catch (ComicDataLoader.BuyFailException e) {
            assertEquals(Arrays.asList("s1"), e.info.sectionIds);
        }
        // A failed purchase leaves the bought list empty.
        assertTrue(loader.loadBoughtSectionIds("1").isEmpty());

        source.buyAnswer = Arrays.asList("s1");
        loader.buySections("1", Arrays.asList("s1"));
        source.boughtOnServer = Arrays.asList("s1", "s2");
        // loadBoughtSectionIds returns the server's list s1, s2. The manager's local record keeps
        // only s1, the section bought through buySections.
        assertEquals(Arrays.asList("s1", "s2"), loader.loadBoughtSectionIds("1"));
        DalsaTorManager manager = (DalsaTorManager) app.getManager(ComicAppContext.MANAGER_COMIC);
        assertEquals(Arrays.asList("s1"), manager.getBoughtSectionIds(app.getUin(), "1"));
    }
}

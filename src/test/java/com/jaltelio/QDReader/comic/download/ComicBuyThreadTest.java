/*
 * Runs ComicBuyThread, a background thread fed with autoBuy requests, against FakeComicSource and
 * records each BuyCallback outcome on a blocking queue. A successful purchase must add the section
 * to the reader context's paidSectionIds and set buyRequestDone. After a failed purchase the
 * thread holds back later requests until notifyPayResult is called.
 */
package com.jaltelio.QDReader.comic.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.app.FakeComicSource;
import com.jaltelio.QDReader.comic.bll.BuyCallback;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ComicBuyThreadTest {

    @Test
    public void boughtSectionsBecomeReadableAndAFailureWaitsForThePayPage() throws Exception {
        FakeComicSource source = new FakeComicSource();
        ComicAppContext app = new ComicAppContext();
        app.init(RuntimeEnvironment.getApplication(), source.loader());
        ComicManager.getInstance().setAppContext(app);
        ComicReaderContext state = new ComicReaderContext();
        state.comicId = "1";
        // Callbacks arrive on the buy thread, so results go on a thread-safe queue that the test
        // polls with a timeout.
        final BlockingQueue<String> results = new ArrayBlockingQueue<>(10);
        ComicBuyThread thread = new ComicBuyThread(state, new BuyCallback() {
            @Override
            public void onBuyFailed(ComicDataLoader.BuyFailInfo buyInfo) {
                results.add("failed " + buyInfo.sectionIds);
            }

            @Override
            public void onBuySuccess(QDBuyComicSectionResult result) {
                results.add("bought " + result.sectionIdListSuccess);
            }
        });
        // The thread is started before any request and stopped with quit at the end.
        thread.start();

        // buyAnswer is set before each autoBuy, because the fake answers with whatever it holds at
        // the moment the purchase runs.
        source.buyAnswer = Arrays.asList("s1");
        thread.autoBuy("s1");
        assertEquals("bought [s1]", results.poll(5, TimeUnit.SECONDS));
        assertTrue(state.paidSectionIds.contains("s1"));
        assertTrue(state.buyRequestDone);

        source.buyAnswer = Collections.emptyList();
        // The empty answer for s2 triggers onBuyFailed with the requested id.
        thread.autoBuy("s2");
        assertEquals("failed [s2]", results.poll(5, TimeUnit.SECONDS));
        source.buyAnswer = Arrays.asList("s3");
        thread.autoBuy("s3");
        // the next buy waits until the pay page has answered for the failed one
        assertEquals(null, results.poll(300, TimeUnit.MILLISECONDS));
        // This releases the held thread, and the queued s3 purchase then completes.
        thread.notifyPayResult();
        assertEquals("bought [s3]", results.poll(5, TimeUnit.SECONDS));
        thread.quit();
    }
}

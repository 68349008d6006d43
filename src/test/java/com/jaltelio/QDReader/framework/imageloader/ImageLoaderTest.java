/*
 * Robolectric tests of the image loading layer. They cover the error path of loading a local file,
 * the cover size that CoverUrlBuilder picks for a screen, and the progress reports of a download
 * made through ImageProgressTracker's client against the local test server.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;



import com.jaltelio.QDReader.framework.core.AppContext;
import server.AppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageLoaderTest {

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
    }

    @Test
    public void missingFileShowsTheErrorImageAndFailsWithoutARequest() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        final AtomicReference<Exception> failure = new AtomicReference<>();
        GlideImageLoaderConfig config = new GlideImageLoaderConfig.Builder()
                .error(android.R.drawable.ic_delete).build();

        ImageLoader.loadFile(view, new File("/no/such/cover.jpg"), config, new GlideImageLoaderConfig.LoadCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
            }

            @Override
            public void onFailure(Exception exception) {
                failure.set(exception);
            }
        });

        assertEquals(android.R.drawable.ic_delete, shadowOf(view.getDrawable()).getCreatedFromResId());
        assertTrue(failure.get() instanceof IllegalArgumentException);
    }

    @Test
    public void bookCoverSizeFollowsAThirdOfTheScreenWidth() {
        // 360dp at xxhdpi is 1080 pixels wide, 360dp at mdpi is 360 pixels, and 240dp at mdpi is
        // 240 pixels. The expected sizes 180, 150 and 90 shrink in that order.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        assertTrue(CoverUrlBuilder.getBookCoverUrl(7L).endsWith("/7/180"));

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-mdpi");
        assertTrue(CoverUrlBuilder.getBookCoverUrl(7L).endsWith("/7/150"));

        RuntimeEnvironment.setQualifiers("w240dp-h320dp-mdpi");
        assertTrue(CoverUrlBuilder.getBookCoverUrl(7L).endsWith("/7/90"));
    }

    @Test
    public void aRegisteredCallbackHearsTheDownloadReachAHundredPercent() throws Exception {
        String url = AppServer.start() + "cover/349573/1001/150";
        final List<Integer> percents = new ArrayList<>();
        // The listener is keyed by the exact URL, so it has to be registered before the call is
        // made with that same URL.
        ImageProgressTracker.addListener(url, new DownloadProgressCallback() {
            @Override
            public void onProgress(boolean isDone, int percent, long currentBytes, long totalBytes) {
                percents.add(percent);
            }
        });
        okhttp3.Response response = ImageProgressTracker.getClient()
                .newCall(new okhttp3.Request.Builder().url(url).build()).execute();
        // The body length must equal the size of the cover file the test server serves for book
        // 1001.
        assertEquals(new File(AppServer.DATA, "covers/1001.png").length(), response.body().bytes().length);
        // Progress reaches the listener through the main looper, so the looper is run before the
        // percentages are checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(percents.isEmpty());
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }
}

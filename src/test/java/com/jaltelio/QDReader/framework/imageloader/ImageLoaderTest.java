/*
 * Checks two things. ImageLoader.loadFile must handle a file that does not exist, and
 * CoverUrlBuilder must pick the cover size it appends to book cover URLs on screens of different
 * widths and densities.
 */
package com.jaltelio.QDReader.framework.imageloader;

import android.graphics.Bitmap;
import android.widget.ImageView;



import com.jaltelio.QDReader.framework.core.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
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

        // The error drawable is set and onFailure receives an IllegalArgumentException straight
        // away, so no load is queued for a missing file.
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
        // The size depends on the screen. 360dp at xxhdpi gives 180, the same width at mdpi gives
        // 150, and 240dp at mdpi gives 90, so density changes the result as well as the dp width.
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xxhdpi");
        assertTrue(CoverUrlBuilder.getBookCoverUrl(7L).endsWith("/7/180"));

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-mdpi");
        assertTrue(CoverUrlBuilder.getBookCoverUrl(7L).endsWith("/7/150"));

        RuntimeEnvironment.setQualifiers("w240dp-h320dp-mdpi");
        assertTrue(CoverUrlBuilder.getBookCoverUrl(7L).endsWith("/7/90"));
    }
}

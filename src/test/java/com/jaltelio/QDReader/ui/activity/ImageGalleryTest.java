/*
 * Opens a comic's detail through ComicJobsTest.openDetail, taps the second of its two pictures and
 * checks that the gallery opens with both pictures, showing the one tapped.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.traditional.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** A comic's pictures on its detail open full screen in the gallery, at the one tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageGalleryTest {
    @Test
    public void aComicsPictureOpensInTheGallery() throws Exception {
        DalsaTorDetailActivity detail = ComicJobsTest.openDetail();
        RecyclerView pictures = detail.findViewById(R.id.horizontal_pic);
        // Both pictures must be laid out before one is tapped, so getChildAt(1) is the second
        // picture.
        assertTrue(AppRun.waitFor(() -> pictures.isShown() && pictures.getChildCount() == 2));
        pictures.getChildAt(1).performClick();
        QDImageGalleryActivity gallery = AppRun.next(QDImageGalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the tapped second picture; the gallery keeps the position it was opened at.
        assertEquals(1, pager.getCurrentItem());
        AppRun.waitFor(() -> false == gallery.isFinishing() && pager.getChildCount() > 0);
        AppRun.screenshot(gallery, "image-gallery");
    }
}

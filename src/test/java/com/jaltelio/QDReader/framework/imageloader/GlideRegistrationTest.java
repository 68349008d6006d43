/*
 * Checks that Glide.with on the application context returns an instance of ImageRequestManager, so
 * Glide is set up to hand out the app's own request manager type.
 */
package com.jaltelio.QDReader.framework.imageloader;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GlideRegistrationTest {

    @Test
    public void glideHandsOutTheAppsRequestManager() {
        assertTrue(Glide.with(RuntimeEnvironment.getApplication()) instanceof ImageRequestManager);
    }
}

/*
 * Checks that PrefsStore keeps a String, an int, a boolean and a long under their keys in the
 * Robolectric app context. Each value is read back with a default of the same type.
 */
package com.ixlefen.ywlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoreTest {
    @Test
    public void storesEachTypeUnderItsKeyAndFallsBackToTheDefault() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsStore.put(context, "name", "reader");
        PrefsStore.put(context, "count", 3);
        PrefsStore.put(context, "seen", true);
        PrefsStore.put(context, "time", 42L);

        assertEquals("reader", PrefsStore.get(context, "name", ""));
        assertEquals(3, PrefsStore.get(context, "count", 0));
        assertEquals(true, PrefsStore.get(context, "seen", false));
        assertEquals(42L, PrefsStore.get(context, "time", 0L));
        // A key that was never written returns the default.
        assertEquals(7, PrefsStore.get(context, "missing", 7));
        // A key stored as a String and read with a Double default gives null, not the default.
        assertNull(PrefsStore.get(context, "name", 1.0d));
    }
}

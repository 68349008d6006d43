/*
 * Builds stat events with Robolectric's application context, turns each into a string with toJson
 * and parses that back into a JSONObject to check its short keys. Some fields come from state
 * shared between events, so two page views built one after the other share "ui" and get
 * consecutive "idx" values.
 */
package com.tencent.acstat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatEventTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void pageViewCarriesCommonFieldsAndItsOwn() throws Exception {
        JSONObject first = new JSONObject(new PageViewEvent(context, "home", "reader", 3, 12L, null).toJson());
        // A null referrer and duration leave the "rf" and "du" keys out of the JSON entirely,
        // rather than writing them as null.
        JSONObject second = new JSONObject(new PageViewEvent(context, null, "shelf", 3, null, null).toJson());

        assertEquals(EventType.PAGE_VIEW.getValue(), first.getInt("et"));
        assertEquals("reader", first.getString("pi"));
        assertEquals("home", first.getString("rf"));
        assertEquals(12L, first.getLong("du"));
        assertEquals(3, first.getInt("si"));
        assertEquals("0", first.getString("mid"));
        assertEquals(first.getString("ui"), second.getString("ui"));
        assertEquals(first.getInt("idx") + 1, second.getInt("idx"));
        assertFalse(second.has("rf"));
        assertFalse(second.has("du"));
    }

    @Test
    public void detectorUsesItsOwnKeyAndNoSequenceNumber() throws Exception {
        JSONObject json = new JSONObject(new NetworkDetectorEvent(context).toJson());

        assertEquals("YOUR_APP_KEY", json.getString("ky"));
        assertEquals(-EventType.NETWORK_DETECTOR.getValue(), json.getInt("idx"));
        assertEquals(0, json.getInt("si"));
    }

    @Test
    public void errorTextIsCutToTheLimitAndEnvironmentAddedForCrashes() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            text.append('x');
        }
        // 250 characters of text go in with 100 as the fifth argument, which caps "er", while the
        // fourth argument, 2, shows up as "ea". The current thread is passed so that its name
        // appears under "tn".
        JSONObject json = new JSONObject(new ErrorEvent(context, 1, text.toString(), 2, 100, Thread.currentThread(), null).toJson());

        assertEquals(100, json.getString("er").length());
        assertEquals(2, json.getInt("ea"));
        assertEquals(Thread.currentThread().getName(), json.getString("tn"));
        assertTrue(json.has("sr"));
    }
}

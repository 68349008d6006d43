/*
 * Tests how the DailyReadingManager singleton loads its stored reply from the QDConfig setting
 * SettingDailyReadingData and steps through the items with nextItem. AppContext is given the
 * application first, and the singleton is released before and after each test so no items carry
 * over between tests. The callback records each outcome as a string, so the order of errors and
 * successes can be compared in one assertion.
 */
package com.jaltelio.QDReader.component.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltelio.QDReader.component.entity.DailyReadingItem;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.framework.core.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyReadingManagerTest {

    private final List<String> results = new ArrayList<>();
    private final DailyReadingManager.DailyReadingCallback callback = new DailyReadingManager.DailyReadingCallback() {
        @Override
        public void onSuccess(ArrayList<DailyReadingItem> items) {
            results.add("ok" + items.size());
        }

        @Override
        public void onError(int code, String message) {
            results.add("error");
        }
    };

    @Before
    public void setUp() {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        DailyReadingManager.getInstance().release();
    }

    @After
    public void tearDown() {
        DailyReadingManager.getInstance().release();
    }

    @Test
    public void storedReplyIsShownAndTheCardStepsThroughTheFirstSix() {
        DailyReadingManager manager = DailyReadingManager.getInstance();
        // An empty stored reply makes loadLocalData report an error, and nextItem then has nothing
        // to return.
        QDConfig.getInstance().SetSetting("SettingDailyReadingData", "");
        manager.loadLocalData(callback);
        assertNull(manager.nextItem(null));

        // Builds eight items with BookId 1..8 and names b1..b8.
        StringBuilder data = new StringBuilder("[");
        for (int i = 1; i <= 8; i++) {
            data.append(i > 1 ? "," : "").append("{\"BookId\":").append(i).append(",\"BookName\":\"b").append(i).append("\"}");
        }
        QDConfig.getInstance().SetSetting("SettingDailyReadingData", data.append("]").toString());
        manager.loadLocalData(callback);
        assertEquals("[error, ok8]", results.toString());

        long[] shown = new long[7];
        for (int i = 0; i < shown.length; i++) {
            shown[i] = manager.nextItem(null).BookId;
        }
        // Only the first six items cycle. Starting after the first, the card returns 2..6, wraps
        // to 1, then 2, and items 7 and 8 never show.
        assertEquals("[2, 3, 4, 5, 6, 1, 2]", java.util.Arrays.toString(shown));
    }
}

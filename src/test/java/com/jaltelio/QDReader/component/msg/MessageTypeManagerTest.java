/*
 * Loads notice types from a JSON array into the shared MessageTypeManager instance and reads back
 * the notice mode for each TypeId.
 */
package com.jaltelio.QDReader.component.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTypeManagerTest {

    @Test
    public void noticeModeComesFromTheLastUiTypeWithThatId() throws Exception {
        MessageTypeManager manager = MessageTypeManager.getInstance();
        // TypeId 5 appears twice, and its later NoticeMode of 2 wins over the earlier 1.
        manager.loadTypes(new JSONArray("[{\"TypeId\":5,\"NoticeMode\":1},{\"TypeId\":7,\"NoticeMode\":2},"
                + "{\"TypeId\":5,\"NoticeMode\":2}]"));
        assertTrue(manager.hasUiTypes());
        assertEquals(2, manager.getNoticeMode(5));
        assertEquals(2, manager.getNoticeMode(7));
        // An id that was never loaded gives 0.
        assertEquals(0, manager.getNoticeMode(9));
    }
}

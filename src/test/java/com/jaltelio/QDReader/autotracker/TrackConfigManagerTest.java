/*
 * Checks how the shared TrackConfigManager reads fields from org.json objects and builds tracking
 * parameters from them. extractField is expected to split a path on underscores, ignore
 * surrounding spaces and empty segments, and return null when a segment is missing. buildParams is
 * expected to turn each configured key/field pair into a map entry.
 */
package com.jaltelio.QDReader.autotracker;

import com.google.gson.JsonParser;
import com.jaltelio.QDReader.autotracker.bean.PointConfigItem;
import com.jaltelio.QDReader.autotracker.util.JsonHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TrackConfigManagerTest {

    @Test
    public void extractFieldWalksTrimmedPathAndSkipsEmptyParts() throws Exception {
        JSONObject target = new JSONObject("{\"book\":{\"info\":{\"id\":42}}}");
        // The path " book__info_ id" is trimmed and its empty parts are dropped, which leaves
        // book, info and id, and these reach the value 42.
        assertEquals(42, TrackConfigManager.getInstance().extractField(target, " book__info_ id"));
        // "name" is not a key under book, so the walk stops there and yields null rather than
        // throwing.
        assertNull(TrackConfigManager.getInstance().extractField(target, "book_name_id"));
    }

    @Test
    public void buildParamsEncodesLinkDidAndDropsMissingFields() throws Exception {
        // The config item is parsed with Gson through JsonHelper. "did" reads the target's url
        // field, while "col" names a field the target lacks.
        PointConfigItem item = JsonHelper.fromJson(new JsonParser().parse(
                "{\"params\":[{\"key\":\"did\",\"field\":\"url\"},{\"key\":\"col\",\"field\":\"none\"}]}"),
                PointConfigItem.class);
        JSONObject target = new JSONObject("{\"url\":\"qdreader://book?id=1\"}");

        Map<String, Object> params = TrackConfigManager.getInstance().buildParams(item, target);

        // The did value is percent-encoded, so ':' '/' '?' '=' become %3A %2F %3F %3D.
        assertEquals("qdreader%3A%2F%2Fbook%3Fid%3D1", params.get("did"));
        // A missing field drops the key entirely rather than mapping it to null.
        assertFalse(params.containsKey("col"));
    }
}

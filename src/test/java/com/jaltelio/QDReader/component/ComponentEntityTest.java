/*
 * Robolectric tests of small entity parsers and helpers. Each one builds an object from a fixed
 * string or JSON and checks the fields or values that come out, including what happens on null,
 * malformed or partly wrong input.
 */
package com.jaltelio.QDReader.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.Gson;
import com.jaltelio.QDReader.component.entity.AudioDetailItem;
import com.jaltelio.QDReader.component.entity.QDRecomActionItem;
import com.jaltelio.QDReader.component.entity.RecommentItem;
import com.jaltelio.QDReader.component.entity.recharge.Result;
import com.jaltelio.QDReader.component.entity.search.SearchFilterItem;
import com.jaltelio.QDReader.component.entity.search.SearchOrderItem;
import com.jaltelio.QDReader.component.util.ColorUtil;
import com.jaltelio.QDReader.component.util.DateUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentEntityTest {

    @Test
    public void alipayResultIsSplitIntoItsParts() {
        // Each part's value is the text inside its braces: resultStatus={9000} gives "9000".
        Result result = new Result("resultStatus={9000};memo={ok};result={partner=1}");
        assertEquals("9000", result.resultStatus);
        assertEquals("ok", result.memo);
        assertEquals("partner=1", result.result);

        // Without braces the part is not parsed and stays null. A null string leaves every field
        // null instead of throwing.
        Result broken = new Result("resultStatus=9000");
        assertNull(broken.resultStatus);
        assertNull(new Result(null).memo);
    }

    @Test
    public void searchFilterGroupReadsItsChoices() throws Exception {
        // The non-object "x" in Childs is skipped, so the three entries give two choices, and the
        // second of them is the one with Id 5.
        SearchFilterItem filter = new SearchFilterItem(new JSONObject(
                "{\"Name\":\"Words\",\"KeyName\":\"words\",\"SelectType\":1,"
                        + "\"Childs\":[{\"Id\":3,\"Name\":\"short\"},\"x\",{\"Id\":5,\"Name\":\"long\"}]}"));
        assertEquals("words", filter.KeyName);
        assertEquals(1, filter.SelectType);
        assertEquals(2, filter.Childs.size());
        assertEquals(5L, filter.Childs.get(1).Id);

        SearchOrderItem order = new SearchOrderItem(new JSONObject("{\"Id\":2,\"Name\":\"hot\",\"KeyName\":\"order\"}"));
        assertEquals(2, order.Id);
        assertEquals("order", order.KeyName);
        // A null JSON object gives an empty choice list, not a null one.
        assertEquals(0, new SearchFilterItem(null).Childs.size());
    }

    @Test
    public void dayKeysRoundTrip() {
        // The day key format is yyyyMMdd HH:mm:ss.
        long time = DateUtils.parseDate("20161023 00:00:00");
        assertEquals("20161023", DateUtils.formatDate(time));
        // Midnight plus 23 hours is still the same day, while plus 24 hours is the next day.
        assertTrue(DateUtils.isSameDay(time, time + 23 * 3600 * 1000L));
        assertFalse(DateUtils.isSameDay(time, time + 24 * 3600 * 1000L));
        // A string in another format parses to 0 instead of throwing.
        assertEquals(0, DateUtils.parseDate("2016-10-23"));
    }

    @Test
    public void mixColorsLaysTheSecondColourOverTheFirst() {
        // An opaque top colour hides the bottom one, and a fully transparent top colour leaves the
        // bottom one unchanged.
        assertEquals(Color.RED, ColorUtil.mixColors(Color.BLUE, Color.RED));
        assertEquals(Color.BLUE, ColorUtil.mixColors(Color.BLUE, 0x00ff0000));
        // White at alpha 0x80 (about half) over opaque black gives an opaque colour whose red
        // channel is near 128, checked as strictly between 120 and 135.
        int half = ColorUtil.mixColors(Color.BLACK, 0x80ffffff);
        assertEquals(255, Color.alpha(half));
        assertTrue(Color.red(half) > 120 && Color.red(half) < 135);
        assertTrue(ColorUtil.isLightColor(Color.WHITE));
        assertTrue(ColorUtil.isDarkColor(Color.BLACK));
    }

    @Test
    public void anAudioDetailWithItsRecommendationsSerializes() throws Exception {
        // Gson fills the object, then Java serialization writes and reads it back. This only works
        // if the nested recommendation items are serializable too.
        AudioDetailItem detail = new Gson().fromJson(
                "{\"AudioName\":\"a\",\"RelatedAutioPageList\":[{\"Adid\":4002,\"AudioName\":\"b\"}]}", AudioDetailItem.class);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(detail);
        AudioDetailItem read = (AudioDetailItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("b", read.getRelatedAutioPageList().get(0).getAudioName());
    }

    @Test
    public void aBookListEntryKeepsItsCommentCount() throws Exception {
        // The book list entry is read from lower-case keys, and both counts survive as longs.
        QDRecomActionItem action = new QDRecomActionItem(new JSONObject(
                "{\"bookList\":[{\"id\":7,\"bookCount\":5,\"commentCount\":3}]}"));
        assertEquals(3L, action.bookListItems.get(0).mCommentCount);
        assertEquals(5L, action.bookListItems.get(0).mBookCount);
    }

    @Test
    public void aRecommendationWithoutANameIsRemovedFromItsList() throws Exception {
        RecommentItem named = new RecommentItem(new JSONObject("{\"BookId\":1001,\"BookName\":\"x\"}"));
        RecommentItem unnamed = new RecommentItem(new JSONObject("{\"BookId\":1002}"));
        List<RecommentItem> list = new ArrayList<>(Arrays.asList(named, unnamed));
        // List.remove goes through equals, so the unnamed item must match itself and not the named
        // one for only the named item to remain.
        assertTrue(list.remove(unnamed));
        assertEquals(Arrays.asList(named), list);
    }
}

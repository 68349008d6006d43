/*
 * Robolectric tests, run on a 360x640 dp xhdpi screen, that drive the app from the audio store
 * page into its limited-free list, latest-updates list and topic screen, and one that tests
 * AudioBookListAdapter on its own in a bare host activity. Each screen test starts from
 * AudioJobsTest.openSquare, taps a visible text or view, takes the next started activity with
 * AppRun.next, waits for the expected book texts and saves a screenshot. showRow is
 * package-visible and scrolls the store's RecyclerView one position at a time until a given text
 * is found.
 */
package com.jaltelio.QDReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.jaltelio.QDReader.AppRun;
import com.jaltelio.QDReader.component.entity.AudioBookItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.AudioBookListAdapter;
import com.jaltelio.QDReader.ui.adapter.AudioStoreAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The audio lists that the 有声 page leads to: the week's limited-free books, the latest updated, a topic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioScreensTest {
    /**
     * The audio title that every test here expects to find, whether on a list, on a topic or in an
     * adapter row.
     */
    private static final String BOOK = "星河剑途（有声版）";

    @Test
    public void theLimitedFreeListOpensFromItsRow() throws Exception {
        MainGroupActivity main = AudioJobsTest.openSquare();
        // The row may lie below the first screen, so showRow scrolls it into view first; the tap
        // that follows needs a found view to hit.
        showRow(main, "本周限免");
        AppRun.tap(main, "本周限免");
        AudioLimitListActivity list = AppRun.next(AudioLimitListActivity.class);
        // Both texts are checked inside one waited condition, so the screenshot is taken only once
        // the list has its loaded rows.
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, BOOK) != null && AppRun.findText(list, " ~ ") != null));
        AppRun.screenshot(list, "audio-limit-list");
    }

    @Test
    public void theLatestUpdatesOpenFromTheirButton() throws Exception {
        MainGroupActivity main = AudioJobsTest.openSquare();
        AppRun.tap(main, "最近更新");
        AudioUpdateListActivity list = AppRun.next(AudioUpdateListActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(list, BOOK) != null));
        AppRun.screenshot(list, "audio-latest-updates");
    }

    /** The topics row shows a topic's picture and name; the picture opens the topic with its albums. */
    @Test
    public void aTopicOpensFromItsPicture() throws Exception {
        MainGroupActivity main = AudioJobsTest.openSquare();
        RecyclerView rows = showRow(main, "仙侠夜听");
        // findViewById searches the whole subtree of the store list, so this returns the first
        // laid-out view with that id, which is the pager of the row that showRow brought into
        // view.
        ViewPager topics = (ViewPager) rows.findViewById(R.id.viewPager);
        assertNotNull(topics);
        topics.getChildAt(0).performClick();
        // Idling runs the work the click posted, so the topic activity has been started before
        // AppRun.next looks for it.
        AppRun.idle();
        AudioTopicActivity topic = AppRun.next(AudioTopicActivity.class);
        assertTrue(AppRun.waitFor(() -> AppRun.findText(topic, BOOK) != null && AppRun.findText(topic, "少年修行") != null));
        AppRun.screenshot(topic, "audio-topic");
    }

    /** A list of audio books handed to its adapter shows a row for each; a row opens its book's detail. */
    @Test
    public void anAudioBookListShowsTheBooksItIsGiven() throws Exception {
        // A plain Activity hosts the list, so the adapter is tested apart from the store screens
        // and their server data.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        AudioBookListAdapter adapter = new AudioBookListAdapter(host, false);
        list.setAdapter(adapter);
        host.setContentView(list);
        ArrayList<AudioBookItem> books = new ArrayList<>();
        // Only the first book carries an AnchorName; the second row must still show its title
        // without one.
        books.add(new AudioBookItem(new JSONObject("{\"Adid\":1001,\"AudioName\":\"" + BOOK + "\",\"AnchorName\":\"夜听\"}")));
        books.add(new AudioBookItem(new JSONObject("{\"Adid\":1002,\"AudioName\":\"长街灯火（有声版）\"}")));
        adapter.setAudioItems(books);
        // The test calls notifyDataSetChanged itself after setAudioItems and does not rely on
        // setAudioItems to refresh the list.
        adapter.notifyDataSetChanged();
        assertTrue(AppRun.waitFor(() -> AppRun.findText(host, BOOK) != null && AppRun.findText(host, "长街灯火（有声版）") != null));
        AppRun.screenshot(host, "audio-book-list");
        AppRun.tap(host, "长街灯火（有声版）");
        // The shadow application records started intents; this takes the one the row tap started,
        // and the checks read its target class and its SHOW_AUDIO_DETAIL_ADID extra, whose default
        // of 0 makes a missing extra fail against 1002.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QDAudioDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1002L, detail.getLongExtra("SHOW_AUDIO_DETAIL_ADID", 0));
    }

    /** Scrolls the 有声 page down, as a user does, until a row with the text shows; returns the page's list. */
    static RecyclerView showRow(MainGroupActivity main, String text) {
        // ComicScreensTest.list walks the window's views and returns the RecyclerView whose
        // adapter is an AudioStoreAdapter.
        RecyclerView rows = ComicScreensTest.list(main.getWindow().getDecorView(), AudioStoreAdapter.class);
        // The text is checked before each scroll, so the loop stops at the first found position or
        // after itemCount positions. For example, if the text appears once position 5 is laid out,
        // the loop scrolls 0 through 5 and the check at i = 6 ends it.
        for (int i = 0; i < rows.getAdapter().getItemCount() && AppRun.findText(main, text) == null; i++) {
            rows.scrollToPosition(i);
            AppRun.idle();
        }
        // The text is the assertion's message, so a failure names the row that never showed.
        assertNotNull(text, AppRun.findText(main, text));
        return rows;
    }
}

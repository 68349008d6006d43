/*
 * Robolectric tests for the hourly red-packet square adapter, each built on a fresh adapter around
 * the test application. The first two tests feed item lists through setItems and check the row
 * count, the view types and the ad lookup. The third binds one header holder twice and advances
 * the main looper. The fourth clicks the footer's reminder checkbox and then builds a second
 * footer.
 */
package com.jaltelio.QDReader.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareAdItem;
import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoSquareHeaderItem;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.traditional.R;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The hourly red-packet square: one header row, the mixed ad and received rows, one settings footer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HourHongBaoSquareAdapterTest {

    @Test
    public void rowsAreHeaderItemsAndFooterAndOnlyAdRowsGiveAnAdItem() {
        HourHongBaoSquareAdapter adapter = new HourHongBaoSquareAdapter(RuntimeEnvironment.getApplication(), null);
        ArrayList<HourHongBaoBaseItem> items = new ArrayList<>();
        items.add(new HourHongBaoSquareAdItem(null, 0));
        items.add(new HourHongBaoBaseItem());
        adapter.setItems(items);

        // One header, two items and one footer give 4.
        assertEquals(4, adapter.getItemCount());
        // Header types run 0-999, footer types 1000-1999, content types 2000 + the item's type.
        assertEquals(0, adapter.getItemViewType(0));
        // The ad item sits at adapter position 1, so its view type is 2000 plus its own type.
        assertEquals(2000 + HourHongBaoBaseItem.TYPE_RECOMMEND_HB, adapter.getItemViewType(1));
        assertEquals(2000 + HourHongBaoBaseItem.TYPE_RECEIVED_HB, adapter.getItemViewType(2));
        assertEquals(1000, adapter.getItemViewType(3));
        // getAdItem takes an index into the item list, not an adapter position: index 0 is the ad,
        // and index 1, a plain item, gives null.
        assertSame(items.get(0), adapter.getAdItem(0));
        assertNull(adapter.getAdItem(1));
    }

    @Test
    public void adListReplacesTheRows() {
        // Uses the one-argument constructor.
        HourHongBaoSquareAdapter adapter = new HourHongBaoSquareAdapter(RuntimeEnvironment.getApplication());
        ArrayList<HourHongBaoBaseItem> mixed = new ArrayList<>();
        mixed.add(new HourHongBaoBaseItem());
        mixed.add(new HourHongBaoBaseItem());
        adapter.setItems(mixed);

        ArrayList<HourHongBaoSquareAdItem> ads = new ArrayList<>();
        ads.add(new HourHongBaoSquareAdItem(null, 0));
        // A second setItems replaces the two earlier rows rather than adding to them: one header,
        // one ad and one footer give 3.
        adapter.setItems(ads);

        assertEquals(3, adapter.getItemCount());
        assertSame(ads.get(0), adapter.getAdItem(0));
    }

    @Test
    public void aNewOpenTimeRestartsTheCountdownSoTheGrabLabelShowsWhenItComes() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        HourHongBaoSquareAdapter adapter = new HourHongBaoSquareAdapter(RuntimeEnvironment.getApplication(), null);
        // With no items set, only the header and footer rows remain.
        assertEquals(2, adapter.getItemCount());
        // The same holder is bound twice, so the second header item's countdown runs on the view
        // the first one used.
        RecyclerView.ViewHolder header = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(0));
        adapter.setHeaderItem(new HourHongBaoSquareHeaderItem(new JSONObject().put("StartTime", System.currentTimeMillis() + 60000)));
        adapter.onBindViewHolder(header, 0);
        // The next round opens in two seconds.
        adapter.setHeaderItem(new HourHongBaoSquareHeaderItem(new JSONObject().put("StartTime", System.currentTimeMillis() + 2000)));
        adapter.onBindViewHolder(header, 0);

        // Three seconds pass the 2-second start time but not the 60-second one, so the grab label
        // can only come from the second bind.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        TextView label = header.itemView.findViewById(R.id.tvOpenButtonTxt);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.qiang), label.getText().toString());
    }

    @Test
    public void theReminderTurnedOnAndOffIsOffWhenTheSquareShowsAgain() throws Exception {
        AppContext.setApplication(RuntimeEnvironment.getApplication());
        HourHongBaoSquareAdapter adapter = new HourHongBaoSquareAdapter(RuntimeEnvironment.getApplication(), null);
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // 1000 is the footer view type, per the ranges in the first test.
        android.widget.CompoundButton remind = adapter.onCreateViewHolder(parent, 1000).itemView.findViewById(R.id.cbxRedPacketRemind);
        remind.performClick();
        // The second click turns the reminder back off.
        remind.performClick();
        // A newly created footer must show the reminder as unchecked.
        remind = adapter.onCreateViewHolder(parent, 1000).itemView.findViewById(R.id.cbxRedPacketRemind);
        assertFalse(remind.isChecked());
    }
}

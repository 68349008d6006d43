/*
 * Puts three URL items, two with url type 0 and one with type 1, into one list and hands that same
 * list to both a DebugUrlAdapter and a DebugUrlViewHolder. After the holder gets its mode, type
 * and index, a click on its itemView runs the holder's click handling. The test then reads
 * mChecked straight from the item objects, because holder and adapter keep references to those
 * same objects.
 */
package com.jaltelio.QDReader.ui.viewholder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDDebugUrlItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.DebugUrlAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Tapping an address row of the debug URL list checks it and unchecks the other addresses of its
 * url type only.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DebugUrlViewHolderTest {

    @Test
    public void tapChecksTheRowAndUnchecksOnlyItsOwnUrlType() {
        Context context = RuntimeEnvironment.getApplication();
        List<QDDebugUrlItem> items = new ArrayList<>();
        QDDebugUrlItem first = new QDDebugUrlItem("http://a.example/", "a", QDDebugUrlItem.DATA_ITEM, 0, "0");
        QDDebugUrlItem second = new QDDebugUrlItem("http://b.example/", "b", QDDebugUrlItem.DATA_ITEM, 0, "0");
        // Differs from the other two only in its fourth argument, 1 rather than 0, and starts
        // checked, so it shows whether a tap reaches past the tapped row's type.
        QDDebugUrlItem otherType = new QDDebugUrlItem("http://c.example/", "c", QDDebugUrlItem.DATA_ITEM, 1, "0");
        first.mChecked = true;
        otherType.mChecked = true;
        items.add(first);
        items.add(second);
        items.add(otherType);
        DebugUrlAdapter adapter = new DebugUrlAdapter(context, null);
        adapter.setUrlItems(items);

        DebugUrlViewHolder holder = new DebugUrlViewHolder(context, row(context), adapter, items);
        // These are set before the click, which acts on them: index 1 points at second in the
        // list, and url type 0 is the type of first and second.
        holder.setAddMode(false);
        holder.setUrlType(0);
        holder.setSelectedIndex(1);
        holder.itemView.performClick();

        assertFalse(first.mChecked);
        assertTrue(second.mChecked);
        assertTrue(otherType.mChecked);
    }

    /**
     * Builds a bare row with views under the title, description and add-icon ids, so the holder
     * can be built without inflating a layout.
     */
    private static View row(Context context) {
        LinearLayout row = new LinearLayout(context);
        TextView address = new TextView(context);
        address.setId(R.id.tvTitle);
        TextView comments = new TextView(context);
        comments.setId(R.id.tvDesc);
        View add = new View(context);
        add.setId(R.id.icon_add);
        row.addView(address);
        row.addView(comments);
        row.addView(add);
        return row;
    }
}

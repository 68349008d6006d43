/*
 * Wires a SearchFilterAdapter to a DataChangeListener, makes the adapter the change listener of a
 * SearchOrderHolder bound to an order item with Id 3, then clicks the holder's row. The click goes
 * from the holder to the adapter and on to the listener, whose onUpdate receives the adapter's
 * values. The test expects the item's id under the "order" key.
 */
package com.jaltelio.QDReader.ui.viewholder.searchfilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.DataChangeListener;
import com.jaltelio.QDReader.component.entity.search.SearchOrderItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.adapter.SearchFilterAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/**
 * Tapping a sort-order row hands its id to the filter adapter, which stores it as the "order"
 * value and reports the update.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SearchOrderHolderTest {

    @Test
    public void tapOnOrderRowUpdatesTheOrderValue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SearchFilterAdapter adapter = new SearchFilterAdapter(context);
        // Starts the adapter from empty values and an empty list, so the order value asserted
        // below can only come from the tap.
        adapter.bindOptions(new ContentValues(), new ArrayList(), 0);
        // A one-element array lets the anonymous listener hand a value back, since it can only
        // capture effectively final locals.
        final ContentValues[] updated = new ContentValues[1];
        adapter.setChangeListener(new DataChangeListener() {
            @Override
            public void onDelete(ContentValues contentValues) {
            }

            @Override
            public void onInsert(ContentValues contentValues) {
            }

            @Override
            public void onUpdate(ContentValues contentValues) {
                updated[0] = contentValues;
            }
        });

        SearchOrderHolder holder = new SearchOrderHolder(context, row(context));
        holder.setChangeListener(adapter);
        // The JSON Id 3 is the number later expected under "order"; Name plays no part in the
        // assertions.
        holder.bind(new SearchOrderItem(new JSONObject("{\"Id\":3,\"Name\":\"hot\"}")), "1");
        holder.bind();
        holder.itemView.performClick();

        assertNotNull(updated[0]);
        // getAsInteger gives an Integer, so the expected value is boxed too and the two compare
        // with equals.
        assertEquals(Integer.valueOf(3), updated[0].getAsInteger("order"));
    }

    /**
     * Builds a bare row with views under the name, status and divider ids, so the holder can be
     * built without inflating a layout.
     */
    private static View row(Context context) {
        LinearLayout row = new LinearLayout(context);
        TextView name = new TextView(context);
        name.setId(R.id.group_name);
        ImageView status = new ImageView(context);
        status.setId(R.id.group_status);
        View divider = new View(context);
        divider.setId(R.id.dividing_line);
        row.addView(name);
        row.addView(status);
        row.addView(divider);
        return row;
    }
}

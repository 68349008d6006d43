/*
 * Adds selectable lists to the dialog that the base DialogHelper builds. Each list is a ListView
 * created by createList, placed in a vertical container and handed to the base class as a custom
 * view. A tap on a row calls that list's DialogInterface listener with the dialog and the row
 * position. It then refreshes the adapter so the rows redraw.
 */
package com.jaltelio.QDReader.framework.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Dialog with one or more lists to choose from. A tap on a row goes to that list's listener with
 * the row index; the dialog stays open, and its buttons close it as set by setKeepOpenOnClick.
 */
public class SimpleDialogHelper extends DialogHelper {

    public SimpleDialogHelper(Context context) {
        super(context);
    }

    /**
     * Text size, in sp, of the description line.
     */
    public void setTextStyle(int textSizeSp) {
        TextView desc = getDescView();
        // Does nothing when the base helper has no description view.
        if (desc != null) {
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
    }

    /**
     * Single untitled list; calling it again adds another container rather than replacing the
     * first.
     */
    public SimpleDialogHelper setChoiceAdapter(BaseAdapter adapter, DialogInterface.OnClickListener listener) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(createList(adapter, listener));
        addCustomView(container);
        return this;
    }

    /**
     * One titled list per entry; titles, adapters and listeners go together by index.
     */
    public SimpleDialogHelper setChoices(List<String> titles, List<BaseAdapter> adapters, List<DialogInterface.OnClickListener> listeners) {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // The number of lists follows adapters; titles and listeners may be null or shorter. With
        // 3 adapters and 2 titles, the third list has no title. A list without a listener still
        // refreshes its rows on a tap.
        for (int i = 0; i < adapters.size(); i++) {
            if (titles != null && i < titles.size()) {
                TextView title = new TextView(context);
                title.setText(titles.get(i));
                container.addView(title);
            }
            container.addView(createList(adapters.get(i), listeners != null && i < listeners.size() ? listeners.get(i) : null));
        }
        addCustomView(container);
        return this;
    }

    private ListView createList(final BaseAdapter adapter, final DialogInterface.OnClickListener listener) {
        ListView listView = new ListView(context);
        // Each list wraps its content height inside the vertical container.
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position is the row index within this list only, so with several lists
                    // each listener sees positions starting from 0.
                    listener.onClick(getDialog(), position);
                }
                // Runs after the listener, so rows reflect any change the listener made to the
                // adapter's data.
                adapter.notifyDataSetChanged();
            }
        });
        return listView;
    }
}

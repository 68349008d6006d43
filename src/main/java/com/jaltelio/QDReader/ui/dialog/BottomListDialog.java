/*
 * Shows a bottom sheet of text rows: when the content view is built, a subclass supplies the
 * strings through loadItems, an inner BaseAdapter puts each one in a row of a ListView, and a tap
 * passes the row index to the subclass's onItemSelected before the dialog closes.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.dialog.BaseDialogBuilder;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BottomListDialog extends BaseDialogBuilder {
    private LinearLayout rootLayout;
    private ListView listView;
    private List<String> items = new ArrayList<>();


    public BottomListDialog(Context context) {
        super(context);
    }

    @Override
    protected View createContentView() {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.view_bottom_listdialog,null);
        listView = (ListView) rootLayout.findViewById(R.id.listView);
        listView.setDividerHeight(0);

        // Replaces the initial empty list each time the content view is built; the adapter reads
        // this field on every call, so loadItems must not return null, because getCount calls size
        // on it.
        items = loadItems();

        BottomListAdapter adapter = new BottomListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        return rootLayout;
    }

    protected abstract List<String> loadItems();

    /**
     * onItemSelected runs before dismiss, so the subclass handles the choice while the dialog is
     * still open; position is the row index in items.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onItemSelected(position);
            dismiss();
        }
    };

    private class BottomListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, for example 0, 1 and 2 for three strings.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // A fresh row is tagged with itself, so a recycled convertView resolves through its
            // tag back to the same view; the TextView is looked up again on every call.
            if (convertView == null){
                view = inflater.inflate(R.layout.item_bottom_listdialog_view,null);
                view.setTag(view);
            }else {
                view = (View) convertView.getTag();
            }
            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(items.get(position));
            return view;
        }
    }
    protected abstract void onItemSelected(int position);

}

/*
 * Shows report reasons as a ListView of checkbox rows in which at most one row, the one at
 * selectedIndex, is checked. Rows are recycled through a holder stored in the view's tag.
 * setSelectedIndex redraws the list so the checkmark moves to the new row.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.List;

public class ReportReasonAdapter extends BaseAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();
    /**
     * -1 matches no position, so nothing is checked until a selection is made.
     */
    private int selectedIndex = -1;

    public ReportReasonAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.common_report_listview_item, null);
            holder = new ReportItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ReportItemViewHolder) convertView.getTag();
        }
        // Set on every bind, because a recycled row would otherwise keep its previous checked
        // state.
        holder.checkBox.setChecked(selectedIndex == position);
        holder.textView.setText(items.get(position));

        return convertView;
    }


    @Override
    public int getCount() {
        // A null list gives zero here instead of throwing.
        return hasNoItems() ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return hasNoItems() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the row id.
        return position;
    }

    public void setItems(List<String> items) {
        // Does not redraw; the new list appears on the next refresh, for example the one
        // setSelectedIndex triggers.
        this.items = items;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    private boolean hasNoItems() {
        return null == items || items.size() == 0;
    }

    private static class ReportItemViewHolder {
        CheckBox checkBox;
        TextView textView;

        ReportItemViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            textView = (TextView) view.findViewById(R.id.textview);
        }
    }
}

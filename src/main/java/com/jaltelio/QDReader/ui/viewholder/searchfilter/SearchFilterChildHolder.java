/*
 * Draws one selectable condition chip in a filter grid and passes taps to a ToggleListener by
 * adapter position. The chip's selected state lives on the TextView itself. The owner must hand in
 * the shared id list and the listener before bind runs.
 */
package com.jaltelio.QDReader.ui.viewholder.searchfilter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.ToggleListener;
import com.jaltelio.QDReader.component.entity.search.SearchFilterChildItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class SearchFilterChildHolder extends RecyclerView.ViewHolder {

    private Context context;

    private TextView nameView;
    private ArrayList<Long> selectedIds;
    private ToggleListener listener;

    public SearchFilterChildHolder(View v, Context c) {
        super(v);
        context = c;
        nameView = (TextView) v.findViewById(R.id.mFilterConditionName);
    }

    /**
     * The chip is highlighted when its Id is in the shared list, so selectedIds must already be
     * set because contains is called on it. The position is stored as the view's tag, so the click
     * handler reads the position from the latest bind rather than a captured one.
     */
    public void bind(SearchFilterChildItem item, int pos) {
        if (item != null) {
            long id=item.Id;
            applySelectedStyle(selectedIds.contains(id));
            nameView.setText(item.Name);
            nameView.setTag(pos);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    // A selected chip reports onDisabled and any other chip reports onEnabled. The
                    // view's selected flag is then inverted through applySelectedStyle.
                    if (v.isSelected()) {
                        listener.onDisabled(position);
                    } else {
                        listener.onEnabled(position);
                    }
                    applySelectedStyle(!v.isSelected());
                }
            });
        }
    }

    /**
     * Bold text, the selected flag, the background and the text color are set together. The
     * selected flag is what the click handler reads back as the chip's state. Any exception is
     * logged, not thrown.
     */
    private void applySelectedStyle(boolean isSelected) {
        try {
            Paint paint = nameView.getPaint();
            if (isSelected) {
                paint.setFakeBoldText(true);
                nameView.setSelected(true);
                nameView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_fff5f5));
                nameView.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            } else {
                paint.setFakeBoldText(false);
                nameView.setSelected(false);
                nameView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f5f7fa));
                nameView.setTextColor(ContextCompat.getColor(context, R.color.color_3b3f47));
            }
        } catch (Exception e) {
            Logger.exception(e);
        }
    }

    public void setSelectedIds(ArrayList<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }
}

/*
 * Draws the footer row of the search history list. Its text and its click handling depend on the
 * Type of the bound keyItem.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class ClearHistoryViewHolder extends SearchBaseViewHolder {

    private TextView clearView;

    public ClearHistoryViewHolder(View itemView) {
        super(itemView);
        clearView = (TextView) itemView.findViewById(R.id.txvClearHistory);
    }

    @Override
    public void bind() {
        // If no item is bound, the row keeps whatever text and listener it had before.
        if (keyItem == null) {
            return;
        }
        // Type 2 makes the row a red clear-history action that uses the shared clickListener. Type
        // 4 blanks the row and removes the listener. Any other Type leaves the earlier state in
        // place.
        if (keyItem.Type == 2) {//清空历史
            clearView.setText(this.rootView.getContext().getString(R.string.search_key_history_clear));
            clearView.setTextColor(ContextCompat.getColor(this.rootView.getContext(), R.color.color_ed424b));
            clearView.setOnClickListener(clickListener);
        } else if (keyItem.Type == 4) {
            clearView.setText("");
            clearView.setOnClickListener(null);
        }
    }
}

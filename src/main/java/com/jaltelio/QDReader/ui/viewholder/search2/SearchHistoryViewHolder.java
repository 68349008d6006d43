/*
 * Shows one past search keyword as a tappable row that uses the shared click listener.
 */
package com.jaltelio.QDReader.ui.viewholder.search2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class SearchHistoryViewHolder extends SearchBaseViewHolder {
    private TextView keyView;
    private LinearLayout layoutView;

    public SearchHistoryViewHolder(View itemView) {
        super(itemView);

        keyView = (TextView) itemView.findViewById(R.id.search_history_key);
        layoutView = (LinearLayout) itemView.findViewById(R.id.search_history_key_layout);
    }



    @Override
    public void bind() {
        // keyItem must already be set. A null item would fail here.
        keyView.setText(keyItem.Key);
        layoutView.setOnClickListener(clickListener);
        // The key is stored as the tag so that the shared listener can tell which history entry
        // was tapped.
        layoutView.setTag(keyItem.Key);
    }
}

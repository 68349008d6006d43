/*
 * Holds the icon, name and description views of one action row, looked up once from the item view,
 * and sends icon clicks to its own onClick, which switches on the clicked view's id.
 */
package com.jaltelio.QDReader.ui.viewholder.booklist;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class RecomActionHolder extends BaseViewHolder implements View.OnClickListener {

    public ImageView actionIcon;
    public TextView actionNameView;
    public TextView actionDescView;

    private Context context;

    public RecomActionHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        // Only the icon gets a click listener; the name and description views only display text.
        actionIcon = (ImageView) itemView.findViewById(R.id.imgAction);
        actionIcon.setOnClickListener(this);

        actionNameView = (TextView) itemView.findViewById(R.id.tvActionName);
        actionDescView = (TextView) itemView.findViewById(R.id.tvActionDesc);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgAction:

                break;
        }
    }
}

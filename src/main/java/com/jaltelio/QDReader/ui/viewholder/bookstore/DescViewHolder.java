/*
 * Shows the bound section's DynamicDesc in a single TextView. A null or empty description becomes
 * an empty string, so a reused view does not keep an older text.
 */
package com.jaltelio.QDReader.ui.viewholder.bookstore;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

/**
 * 动态区描述ViewHolder
 *
 */

public class DescViewHolder extends BookStoreBaseViewHolder {

    private TextView descView;


    public DescViewHolder(View rootView, String title) {
        super(rootView, title);
        descView = itemView.findViewById(R.id.tvDesc);
    }

    @Override
    public void bindContent(int position) {
        if (dynamicItem != null) {
            descView.setText(TextUtils.isEmpty(dynamicItem.DynamicDesc) ? "" : dynamicItem.DynamicDesc);
        }
    }
}

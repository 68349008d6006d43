/*
 * Shows a title row with an optional bottom spacer chosen in the constructor and switchable later
 * through setEmptyVisible.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;

public class TitleEmptyViewHolder extends BaseViewHolder {

    View emptyView;

    /**
     * content:文本内容 empty:底部是否有边距
     */
    public TitleEmptyViewHolder(View view, String content, boolean empty) {
        super(view);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(content);
        ((TextView) view.findViewById(R.id.tvTitle)).setLineSpacing(0f, 1f);
        emptyView = view.findViewById(R.id.view_empty);
        setEmptyVisible(empty);

    }

    /**
     * GONE, not INVISIBLE, so a hidden spacer takes up no height.
     */
    public void setEmptyVisible(boolean isVisible) {
        if (isVisible) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}

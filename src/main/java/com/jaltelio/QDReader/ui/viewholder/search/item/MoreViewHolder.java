/*
 * Renders a "more" row. It shows the item's mMoreTxt, shows the divider line for Type 5 and hides
 * it for Type 9. Taps on the inner more_layout go to a separate MoreClickListener, which receives
 * the item's Type instead of a position.
 */
package com.jaltelio.QDReader.ui.viewholder.search.item;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class MoreViewHolder extends SearchItemViewHolder {

    private TextView moreText;
    private View moreLayout; //真正响应视图
    private View dividerLine;

    /**
     * This listener is set by an overload of setListener taking MoreClickListener. bind() never
     * reads the base ItemClickListener.
     */
    private MoreClickListener listener2;

    public MoreViewHolder(View itemView) {
        super(itemView);
        moreText = (TextView) itemView.findViewById(R.id.more);
        moreLayout = itemView.findViewById(R.id.more_layout);
        dividerLine = itemView.findViewById(R.id.dividing_line);
    }

    @Override
    public void bind() {
        if (item != null) {
            moreText.setText(item.mMoreTxt);

            // Types other than 5 and 9 leave the divider's visibility as the layout or an earlier
            // bind left it.
            if (item.Type == 5) {
                dividerLine.setVisibility(View.VISIBLE);
            } else if (item.Type == 9) {
                dividerLine.setVisibility(View.GONE);
            }

            // Only moreLayout responds to taps, not the whole item view.
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener2 != null) {
                        // Reads item.Type at tap time, so the type reported is that of the item
                        // bound last.
                        listener2.onMoreClick(item.Type);
                    }
                }
            });
        }
    }

    public void setListener(MoreClickListener listener) {
        this.listener2 = listener;
    }

    public interface MoreClickListener {
        void onMoreClick(int type);
    }
}

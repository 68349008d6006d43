/*
 * Binds a column's title and an optional topic link that opens the topic's detail screen. Nothing
 * changes when the holder's item has no column item.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialColumnItem;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SpecialColumnTopicDetailsActivity;

public class SpecialColumnTitleViewHolder extends SpecialColumnDetailHolder{
    MessageTextView titleView;
    TextView topicView;

    public SpecialColumnTitleViewHolder(View rootView, Context context) {
        super(rootView, context);
        titleView = (MessageTextView) rootView.findViewById(R.id.tvTitle);
        topicView = (TextView) rootView.findViewById(R.id.tvTopicTitle);
    }

    @Override
    public void bindData() {
        final SpecialColumnItem columnItem = item.getSpecialColumnItem();
        if (columnItem != null) {
            titleView.setText(columnItem.title);
            // Title line spacing multiplier of 1.1.
            titleView.setLineSpacing(0, 1.1f);

            //话题选项
            if (null != columnItem.topicTitleName && columnItem.topicTitleName.length() > 0 && !columnItem.topicTitleName.equals("null")) {
                // The topic link shows only when topicTitleName is non-null, non-empty and not the
                // literal text "null"; otherwise it is hidden, so a recycled view does not keep an
                // old topic.
                topicView.setText(columnItem.topicTitleName);
                topicView.setVisibility(View.VISIBLE);
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (columnItem != null) {
                            // Starts SpecialColumnTopicDetailsActivity with the column's topicId
                            // only when the holder has a context.
                            if (context != null) {
                                Intent intent = new Intent(context, SpecialColumnTopicDetailsActivity.class);
                                intent.putExtra("topicId", columnItem.topicId);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            } else {
                topicView.setVisibility(View.GONE);
            }
        }
    }
}

/*
 * Renders an item's HTML-like text through RichTextHelper into one TextView, then sets its padding
 * and line spacing.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.widget.richtext.util.RichTextHelper;
import com.jaltelio.QDReader.traditional.R;

public class RichTextViewHolder extends SpecialColumnDetailHolder{
    TextView contentView;
    Context context12;

    public RichTextViewHolder(View rootView) {
        super(rootView);
        contentView = rootView.findViewById(R.id.retText);
        context12 = contentView.getContext();
    }

    @Override
    public void bindData() {
        // A null item leaves the view exactly as it was bound before.
        if (item != null) {
            String content = item.getText();
            contentView.setText(RichTextHelper.toRichText(content, contentView));
            if (context12 != null) {
                Resources re = context12.getResources();
                // Content that is empty or made only of "<br>" tags, e.g. "<br><br>", gets 0
                // bottom padding; any other text also gets length_12 at the bottom.
                if (content.replace("<br>", "").length() <= 0) {
                    contentView.setPadding(re.getDimensionPixelSize(R.dimen.length_16), re.getDimensionPixelSize(R.dimen.length_12), re.getDimensionPixelSize(R.dimen.length_16), 0);
                } else {
                    contentView.setPadding(re.getDimensionPixelSize(R.dimen.length_16), re.getDimensionPixelSize(R.dimen.length_12), re.getDimensionPixelSize(R.dimen.length_16), re.getDimensionPixelSize(R.dimen.length_12));
                }
            }

            // Uses a line spacing multiplier of 1.3 with no extra spacing.
            contentView.setLineSpacing(0, 1.3f);
        }
    }
}

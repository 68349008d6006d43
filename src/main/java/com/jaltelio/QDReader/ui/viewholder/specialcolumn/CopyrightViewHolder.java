package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SpecialColumnItem;
import com.jaltelio.QDReader.traditional.R;

public class CopyrightViewHolder extends SpecialColumnDetailHolder{
    TextView copyrightView;

    public CopyrightViewHolder(View rootView, Context context) {
        super(rootView, context);
        copyrightView = (TextView)rootView.findViewById(R.id.tvCopyright);
    }

    @Override
    public void bindData() {
        SpecialColumnItem specialColumnItem = item.getSpecialColumnItem();
        // A null column item leaves the view's visibility as it was before.
        if (specialColumnItem != null) {
            if (specialColumnItem.originalFlag == 1) {
                copyrightView.setVisibility(View.VISIBLE);
                // "<br>" is passed as a format argument, and Html.fromHtml turns it into a line
                // break.
                copyrightView.setText(Html.fromHtml(context.getString(R.string.special_column_copyright, specialColumnItem.authorName,"<br>")));
            } else {
                copyrightView.setVisibility(View.GONE);
            }
        }
    }
}

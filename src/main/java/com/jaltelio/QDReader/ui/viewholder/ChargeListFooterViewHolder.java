/*
 * Holds the footer of the charge-way list and fills its prompt once, at construction, by
 * formatting a string resource with the app name.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.AppInfoUtil;

public class ChargeListFooterViewHolder  extends BaseViewHolder {
    public LinearLayout footerLayout;

    public ChargeListFooterViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        footerLayout = (LinearLayout) itemView.findViewById(R.id.charge_list_footer);
        // The prompt view is only a local because its text never changes after this, so the holder
        // keeps just the enclosing layout.
        TextView text_prompt = (TextView) itemView.findViewById(R.id.text_prompt);
        String app_name = AppInfoUtil.getAppName(itemView.getContext());
        text_prompt.setText(String.format(itemView.getContext().getString(R.string.charge_way_list_footer_prompt),app_name));
    }
}

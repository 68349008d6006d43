/*
 * Header row of the discovery list that shows the item's display name in the group name view,
 * applying the regular font each time a non-null item is bound.
 */
package com.jaltelio.QDReader.ui.viewholder.discovery;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.traditional.R;

public class GroupNameViewHolder extends DiscoveryViewHolder {
    private TextView groupNameView;
    public GroupNameViewHolder(Context context, View itemView) {
        super(context, itemView);

        groupNameView = (TextView) itemView.findViewById(R.id.group_name);
    }

    @Override
    public void bind() {
        super.bind();
        if (item != null) {
            groupNameView.setText(item.ShowName);
            TextViewUtil.applyRegularFont(groupNameView);
        }
    }
}

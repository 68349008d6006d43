/*
 * Shows a one-line HongBao notice in the discussion area. The message is shortened when long and
 * placed in a TextViewForDisHB, whose tag click opens the HongBao through the activity footer.
 */
package com.jaltelio.QDReader.ui.viewholder.discuss;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.msg.MessageDiscuss;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DiscussAreaActivity;
import com.jaltelio.QDReader.ui.widget.TextViewForDisHB;

public class DiscussHongBaoTextViewHolder extends RecyclerView.ViewHolder {

    TextView timeView;
    TextViewForDisHB contentView;

    private DiscussAreaActivity discussActivity;

    public DiscussHongBaoTextViewHolder(Context context, View rootView) {
        super(rootView);

        // The context must be a DiscussAreaActivity. The time view is hidden for this row type.
        discussActivity = (DiscussAreaActivity) context;
        timeView = (TextView) rootView.findViewById(R.id.message_item_time);
        timeView.setVisibility(View.GONE);
        contentView = (TextViewForDisHB) rootView.findViewById(R.id.message_item_text);
    }

    public void bind(final MessageDiscuss discuss){
        // Only discuss itself is checked; its Message must be non-null.
        if (discuss == null) return;

        String content = discuss.Message;
        // Messages over 19 characters keep their first 9 and last 10 with "..." between. A
        // 25-character message gives characters 0 to 8, "...", then 15 to 24, which is 22
        // characters in all.
        if (discuss.Message.length() > 19) {
            content = discuss.Message.substring(0, 9) + "..." + discuss.Message.substring(discuss.Message.length() - 10, discuss.Message.length());
        }
        contentView.setContent(content);
        // Type 3 rows drop every compound drawable of the content view.
        if (discuss.Type == 3) {
            contentView.setCompoundDrawables(null, null, null, null);
        }

        // A new listener replaces the old one on each bind and captures this discuss, so a tap
        // opens this row's HongBaoId.
        contentView.setListener(new TextViewForDisHB.OnTagClickListener() {
            @Override
            public void onTagClick() {
                discussActivity.showFooter().openHongbao(discuss.HongBaoId);
            }
        });
    }
}

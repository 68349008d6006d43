/*
 * Shows a feed row with only an action name and its description. It replaces the parent's view
 * lookup, binding and click wiring with its own. A tap on the row passes the fast-click check
 * first, then opens the user post publish screen.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class ActionFeedViewHolder extends FeedViewHolder {
    private TextView actionDescText;

    public ActionFeedViewHolder(View v) {
        super(v);
    }

    @Override
    protected void initViews() {
        // Reuses the inherited actionText field. None of the parent's other views are looked up
        // here, so bindData below sets only these two and does not call super.
        actionText = rootView.findViewById(R.id.tvActionName);
        actionDescText = rootView.findViewById(R.id.tvActionDesc);
    }

    @Override
    protected void bindClicks(View.OnClickListener listener) {
        itemView.setOnClickListener(this);
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item) {
        if (item != null) {
            actionText.setText(item.getActionDesc());
            actionDescText.setText(item.getContentTxt());
        }
    }

    @Override
    public void onClick(View view) {
        if (ClickUtil.isFastClick()) return;
        if (view == itemView) {
            ActivityLauncher.openUserDynamicPublish((BaseActivity) getContext(), 7004, null);
        }
    }
}

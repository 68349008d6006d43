/*
 * Shows a list of DynamicBean entries in a QDUserStateView under a title. With isLatest set, the
 * title is the zuijingengxin string. Otherwise homePageItem.isMaster() chooses between
 * author_my_dynamic and author_ta_dynamic. bind hides the whole row when the item view is not a
 * QDUserStateView or the data list is empty.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.entity.homepage.DynamicBean;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.author.QDUserStateView;

import java.util.List;

public class DynamicListViewHolder extends BaseHomePageViewHolder<List<DynamicBean>> {

    private QDUserStateView userStateView;
    private boolean isLatest;
    private Context context;

    public DynamicListViewHolder(View itemView, boolean isLatest) {
        super(itemView);
        context = itemView.getContext();
        this.isLatest = isLatest;
        // Only a QDUserStateView item view can show the data; any other view leaves userStateView
        // null, and bind then hides the row.
        if (itemView instanceof QDUserStateView) {
            userStateView = (QDUserStateView)itemView;
        }else{
            userStateView=null;
        }
    }

    @Override
    public void bind() {
        // data.size() is read directly, so bind expects a non-null list; an empty one hides the
        // row.
        if (userStateView!=null && data.size() != 0) {
            if (isLatest) {
                userStateView.setTitle(context.getString(R.string.zuijingengxin));
            } else {
                userStateView.setTitle(context.getString(homePageItem.isMaster()
                        ? R.string.author_my_dynamic : R.string.author_ta_dynamic));
            }
            userStateView.setData(data);
        } else {
            rootView.setVisibility(View.GONE);
        }
    }
}

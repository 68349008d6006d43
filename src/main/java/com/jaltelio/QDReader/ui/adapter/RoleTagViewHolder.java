/*
 * Binds one role tag row and drives its like, dislike, report and delete actions. bind fills in
 * the name and like count and wires two buttons: the count forwards the tag to the hosting
 * activity, and the more icon opens a popup built by showPopup. From that popup the user can
 * switch a dislike through RoleTagApi, which updates the item in place and then calls the
 * activity's showLoadingMore. The tag's owner can instead delete the tag through confirmDelete.
 * The popup fields are replaced on each showPopup and read by the callbacks when they run, so the
 * callbacks always act on the last popup this holder opened.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.autotracker.widget.AutoTrackerPopupWindow;
import com.jaltelio.QDReader.component.api.RoleTagApi;
import com.jaltelio.QDReader.component.entity.RoleTagItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.RoleTagCreateActivity;
import com.jaltelio.QDReader.ui.activity.RoleTagListActivity;
import com.jaltelio.QDReader.ui.widget.ActionDialog;
import com.jaltelio.QDReader.util.CommentReportHelper;

import org.json.JSONObject;

public class RoleTagViewHolder extends RecyclerView.ViewHolder{
    private TextView likeCount;
    private ImageView moreButton;
    /**
     * Kept so that a confirmed delete can remove the row; only a RoleTagCreateAdapter does so.
     */
    private BaseRecyclerAdapter adapter;
    private TextView tagName;

    /**
     * Assigned from the BaseActivity passed to the constructor; the click handlers cast it back to
     * one of the activity types.
     */
    private Context context;
    private View popupView;
    private AutoTrackerPopupWindow popupWindow;

    public RoleTagViewHolder(BaseActivity context, View view, BaseRecyclerAdapter adapter) {
        super(view);
        this.context = context;
        this.adapter = adapter;
        tagName = (TextView) view.findViewById(R.id.tv_role_tag);
        likeCount = (TextView) view.findViewById(R.id.likeCount);
        moreButton = (ImageView) view.findViewById(R.id.iv_more);
    }

    public void bind(final RoleTagItem item, final int position){
        if(item != null){
            // A null or empty tag name shows as empty text.
            tagName.setText(!TextUtils.isEmpty(item.getTagName())? item.getTagName():"");
            likeCount.setText(NumberFormatUtil.formatCountCapped(item.getLikes(), String.valueOf(0)));

            // Like status 1 is drawn as liked, with the red icon and color; any other value gets
            // the grey pair.
            if(item.getLikeStatus() == 1){
                likeCount.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.v7_ic_zan2_hongse, 0, 0);
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            }else{
                likeCount.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.v7_ic_zan2_huise, 0, 0);
                likeCount.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
            }
            likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The count's click is passed to whichever of the two activities hosts the
                    // list; any other host ignores it.
                    if(context instanceof RoleTagCreateActivity){
                        ((RoleTagCreateActivity)context).onRoleTagSelected(v, item);
                    } else if (context instanceof RoleTagListActivity) {
                        ((RoleTagListActivity)context).onTagClick(v, item);
                    }
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only status -1 is passed through; every other like status, including 1,
                    // becomes 0. Example: a liked tag (1) opens the popup with status 0.
                    showPopup(item.getLikeStatus() == -1 ? item.getLikeStatus() : 0, item, view, moreButton, position);
                }
            });
        }
    }

    public void showPopup(final int status, final RoleTagItem item, View view, final ImageView moreIcon, final int position) {
        popupView = LayoutInflater.from(context).inflate(R.layout.v7_role_tag_pop_view, null);
        TextView disLikeText = (TextView) popupView.findViewById(R.id.tvDisLike);
        TextView reportText = (TextView) popupView.findViewById(R.id.tvReport);

        // Status 0 offers to dislike; -1 offers to cancel the dislike.
        if(status == 0){
            disLikeText.setText(context.getResources().getString(R.string.cai));
        }else{
            disLikeText.setText(context.getResources().getString(R.string.quxiao_cai));
        }
        // Both ids are turned into strings and compared ignoring case; a match means the tag is
        // the user's own, so the second action deletes instead of reporting.
        if(String.valueOf(QDUserManager.getInstance().getGUID()).equalsIgnoreCase(String.valueOf(item.getGuid()))){
            reportText.setText(context.getResources().getString(R.string.shanchu));
        }else{
            reportText.setText(context.getResources().getString(R.string.report));
        }

        disLikeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(item != null){
                    // The request is sent only when the activity's isRefreshing() returns true;
                    // otherwise showRewardDialog is called and nothing is sent.
                    if(!((BaseActivity)context).isRefreshing()){
                        ((BaseActivity)context).showRewardDialog();
                    }else {
                        // Sends -1 to set a dislike when status is 0, and 0 to clear it when
                        // status is -1.
                        RoleTagApi.postTagLike(context, item.getRoleId(), item.getTagId(), status == 0 ? -1 : 0, new ResponseListener() {
                            @Override
                            public void onSuccess(QDHttpResp resp) {
                                JSONObject object = resp.toJson();
                                popupWindow.dismiss();

                                if (object != null) {
                                    if (object.optInt("Result") == 0) {
                                        // Worked example: a liked tag with 5 likes and status 0
                                        // ends with 4 likes and like status -1; a tag at -1 with
                                        // status -1 ends at 0 with its count unchanged.
                                        if (item.getLikeStatus() == 1) {
                                            item.setLikes(status == -1 ? item.getLikes() : item.getLikes() - 1);
                                        }
                                        item.setLikeStatus(status == -1 ? 0 : -1);
                                        if(context instanceof RoleTagCreateActivity){
                                            ((RoleTagCreateActivity)context).showLoadingMore();
                                        }else if(context instanceof RoleTagListActivity){
                                            ((RoleTagListActivity)context).showLoadingMore();
                                        }

                                    } else {
                                        // A non-zero Result goes through onFailure, so it gets the
                                        // same toast and dismiss.
                                        onFailure(resp);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(QDHttpResp error) {
                                QDToast.show(context, error.getErrorMessage(), Toast.LENGTH_SHORT);
                                popupWindow.dismiss();
                            }
                        });
                    }
                }
            }
        });

        reportText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item != null) {
                    if(String.valueOf(QDUserManager.getInstance().getGUID()).equalsIgnoreCase(String.valueOf(item.getGuid()))){
                        confirmDelete(item,position);
                    }else {
                        // Reporting closes the popup first, then hands the tag and role ids to
                        // CommentReportHelper.
                        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                        new CommentReportHelper((BaseActivity) context).reportRoleTag(item.getTagId(), item.getRoleId());
                    }
                }
            }
        });

        // Worked example: an anchor at x 600, y 300, a popup of 200 by 80 and an icon 48 tall
        // place the popup at 400, 284.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Measuring with 0 specs, which means UNSPECIFIED, gives the popup's natural size before
        // it is shown, and the offsets below need that size.
        popupView.measure(0, 0);
        int width = popupView.getMeasuredWidth();
        int height = popupView.getMeasuredHeight();

        popupWindow = new AutoTrackerPopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setArrowStyle(1, R.drawable.v7_ic_arraw_right, R.drawable.v7_ic_arraw_right);
        popupWindow.setArrowMargin(DensityUtil.dp2px(4f), 1);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.initTracker();
        // A background drawable is set together with outside-touchable and focusable so that a tap
        // outside the popup dismisses it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Show to the left of the anchor, vertically centred on the more icon.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - width, location[1] + moreIcon.getHeight()/2 - height/2);
    }

    private void confirmDelete(final RoleTagItem item, final int position){
        if(item != null) {
            final ActionDialog.ActionDialogBuilder dialogBuilder = new ActionDialog.ActionDialogBuilder(context);
            // One dialog item confirms the deletion; the row is only removed after the server
            // reports Result 0.
            final ActionDialog dialog = dialogBuilder.addItem(context.getString(R.string.shanchucibiaoqian), false, true).setOnItemClickListener(new ActionDialog.ActionDialogBuilder.ActionDialogListener() {
                @Override
                public void onItemClick(final ActionDialog dialog, View ownView, int type, String tag) {
                    // The confirming request goes through RoleTagApi.addRoleTagById with the tag's
                    // role and tag ids.
                    RoleTagApi.addRoleTagById(context, item.getRoleId(), item.getTagId(), new ResponseListener() {
                        @Override
                        public void onSuccess(QDHttpResp resp) {
                            JSONObject object = resp.toJson();
                            if (object.optInt("Result") == 0) {
                                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                                dialog.dismiss();
                                // Only a RoleTagCreateAdapter removes the row; with other adapters
                                // the dialog and popup close and the row stays.
                                if(adapter instanceof RoleTagCreateAdapter){
                                    ((RoleTagCreateAdapter) adapter).removeRoleTag(position);
                                }
                            } else {
                                // A rejected request shows the server's Message text and leaves
                                // the dialog open.
                                QDToast.show(context, object.optString("Message"), Toast.LENGTH_SHORT);
                            }
                        }

                        @Override
                        public void onFailure(QDHttpResp error) {
                            QDToast.show(context, error.getErrorMessage(), Toast.LENGTH_SHORT);
                        }
                    });
                }
            }).build();
            dialog.show();
        }
    }
}

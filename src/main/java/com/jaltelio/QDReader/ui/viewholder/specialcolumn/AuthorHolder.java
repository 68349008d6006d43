/*
 * Renders an author header with avatar, name, a line of extra text, a verified mark and a follow
 * button. It fills these either from a special column's detail item (bindData) or from a diarist
 * item (bindDiarist). Both binders set authorId and followState, which the button's click handler
 * and the confirmation popup read later. toggleFollow sends the opposite of followState through
 * CommunityApi.followAuthor, and flips followState and the button only when the response's Result
 * is 0. In mode 1 every tap toggles at once; in other modes an unfollow goes through a
 * confirmation dialog first.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.entity.SpecialColumnItem;
import com.jaltelio.QDReader.component.entity.SpecialDiaristItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.framework.network.qd.ResponseListener;
import com.jaltelio.QDReader.framework.widget.dialog.DialogHelper;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.util.ActivityLauncher;

import org.json.JSONObject;

public class AuthorHolder extends SpecialColumnDetailHolder {

    QDCircleImageView headImageView;
    ImageView vIconView;
    TextView nameView;
    TextView extraView;

    /**
     * The author to follow or unfollow. It is set by bindData or bindDiarist and read when a tap
     * happens, not when the listener was created.
     */
    long authorId;
    View popupView;
    DialogHelper popupWindow;
    View attrLayout;

    /**
     * 1 when the current user follows this author, anything else otherwise. It starts at 0 and
     * changes only on bind or on a successful follow response.
     */
    int followState;

    private ImageView addIconView;
    private TextView attrTextView;

    /**
     * Chosen by the creator; only the value 1 changes behaviour, by skipping the unfollow
     * confirmation.
     */
    int mode;


    public AuthorHolder(View itemView, Context context,int mode) {
        super(itemView, context);

        this.followState = 0;
        this.mode = mode;
        headImageView = itemView.findViewById(R.id.ivHeadImg);
        // Draws a 1-unit border in a translucent colour around the circular avatar.
        headImageView.setBorderWidth(1);
        headImageView.setBorderColor(ContextCompat.getColor(context,R.color.color_19000000));
        vIconView = itemView.findViewById(R.id.ivIsV);
        nameView = itemView.findViewById(R.id.tvAuthorName);
        extraView = itemView.findViewById(R.id.tvExtra);
        attrLayout = itemView.findViewById(R.id.linAttrLayout);
        addIconView= itemView.findViewById(R.id.ivAddIcon);
        attrTextView = itemView.findViewById(R.id.tvAttrTxt);

        attrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // outside mode 1, unfollowing asks for confirmation first
                if(AuthorHolder.this.mode != 1 && AuthorHolder.this.followState == 1){
                    showAttentionPopup();
                }else {
                    toggleFollow(authorId);
                }
            }
        });
    }

    /**
     * Builds the confirmation dialog once, on the first call, and reuses it on later calls. Its
     * close button only dismisses it; its cancel-follow button calls toggleFollow with the current
     * authorId and then dismisses.
     */
    public void showAttentionPopup() {
        if(popupWindow == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.view_popwindow_attention,
                    null);
            popupWindow = new DialogHelper(context);
            popupView.findViewById(R.id.tvClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                }
            });
            popupView.findViewById(R.id.tvCancelAtt).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFollow(authorId);
                    if(popupWindow != null){
                        popupWindow.dismiss();
                    }
                }
            });
            popupWindow.addCustomViewNoMargins(popupView).show();
        }
        popupWindow.show();
    }

    @Override
    public void bindData() {
        // If columnItem is null, execution falls through to the isAuth check below, which hides
        // the icon.
        SpecialColumnItem columnItem = item.getSpecialColumnItem();
        if(columnItem != null) {
            authorId = columnItem.authorId;
            GlideLoaderUtil.loadCircle(headImageView, columnItem.authorHeadImg, R.drawable.user_default,R.drawable.user_default);
            headImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A positive corAuthorId opens ActivityLauncher.openBookReader with that id;
                    // otherwise openBookDetail gets the column's authorId.
                    if(columnItem.corAuthorId > 0){
                        ActivityLauncher.openBookReader(context,columnItem.corAuthorId);
                    }else {
                        ActivityLauncher.openBookDetail(context,columnItem.authorId);
                    }
                }
            });
            if (columnItem.authorName != null) {
                nameView.setText(columnItem.authorName.trim());
            }
            // The extra line shows the column's update time through DateFormatUtil2.formatTime.
            extraView.setText(DateFormatUtil2.formatTime(columnItem.updateTime));
            // The user's own column gets no follow button, and followState keeps its earlier value
            // in that case.
            if (columnItem.authorId == QDUserManager.getInstance().getUserId()) {
                attrLayout.setVisibility(View.GONE);
            } else {
                attrLayout.setVisibility(View.VISIBLE);
                followState = columnItem.isFavor;
                updateFollowState(followState);

            }
        }
        if(columnItem != null && columnItem.isAuth ==1){
            vIconView.setVisibility(View.VISIBLE);
        }else {
            vIconView.setVisibility(View.GONE);
        }
    }

    /**
     * The argument, not the authorId field, picks the author whose follow is toggled.
     */
    public void toggleFollow(long authorId) {

        // The tracking event fires before the BaseActivity check below, so it is sent even when no
        // request goes out.
        if(followState ==1){
            UedasUidLoader.track("qd_C227", false);
        }else {
            UedasUidLoader.track("qd_C226", false);
        }

        // When the context is a BaseActivity whose isRefreshing() returns false, its
        // showRewardDialog is shown and no request is sent.
        if(context!= null && context instanceof BaseActivity && !((BaseActivity)context).isRefreshing()){
            ((BaseActivity) context).showRewardDialog();
            return;
        }

        // Requests 0 when the author is currently followed and 1 otherwise.
        CommunityApi.followAuthor(context, authorId, followState ==1?0:1, new ResponseListener() {
            @Override
            public void onFailure(QDHttpResp qdHttpResp) {
                // A failed request leaves followState and the button unchanged.
                QDToast.show(context, context.getString(R.string.failure), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(QDHttpResp qdHttpResp) {
                if(context != null) {
                    JSONObject json = qdHttpResp.toJson();
                    // Success requires a JSON body whose Result is 0; a missing Result counts as
                    // -1 and so fails. Any other outcome shows the body's Message or, without a
                    // body, the generic failure text.
                    if (json != null && json.optInt("Result", -1) == 0) {
                        // The flip happens only here, after the server accepts, so a rejected
                        // request leaves the button as it was.
                        if (followState ==1) {
                            followState = 0;
                        } else {
                            followState = 1;
                        }
                        updateFollowState(followState);
                    } else {
                        QDToast.show(context, json != null ? json.optString("Message") : context.getString(R.string.failure), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Only restyles the button. The parameter shadows the field, so callers set followState
     * themselves first. The value 1 gives the grey followed style; anything else gives the red
     * follow style.
     */
    public void updateFollowState(int followState) {
        if (followState ==1) {
            addIconView.setBackgroundResource(R.drawable.v7_icon_gou_huise);
            attrTextView.setText(context.getString(R.string.yiguanzhu));
            attrTextView.setTextColor(context.getResources().getColor(R.color.color_a3abb8));
            attrLayout.setBackgroundResource(R.drawable.round_2_f5f7fa_bg);
        } else {
            addIconView.setBackgroundResource(R.drawable.v7_ic_tianjia_hongse);
            attrTextView.setText(context.getString(R.string.guanzhu));
            attrTextView.setTextColor(context.getResources().getColor(R.color.color_ed424b));
            attrLayout.setBackgroundResource(R.drawable.round_2_ed424b_bg);
        }
    }

    /**
     * Fills the header from a diarist: nickname, a column-count line, and the follow button from
     * item.follow. The button is hidden when the diarist is the current user.
     */
    public void bindDiarist(SpecialDiaristItem item) {
        authorId = item.userId;
        if(item != null) {
            GlideLoaderUtil.loadCircle(headImageView, item.headImage, R.drawable.user_default, R.drawable.user_default);
            nameView.setText(item.nickName);
            // The column count is inserted into the localised pianzhuanlan format string.
            extraView.setText(String.format(context.getString(R.string.pianzhuanlan),item.columnCount));
            if (item.userId == QDUserManager.getInstance().getUserId()) {
                attrLayout.setVisibility(View.GONE);
            } else {
                attrLayout.setVisibility(View.VISIBLE);
                followState = item.follow;
                updateFollowState(item.follow);

            }
            // Only flag == 1 shows the verified icon.
            if(item.flag ==1){
                vIconView.setVisibility(View.VISIBLE);
            }else {
                vIconView.setVisibility(View.GONE);
            }
        }
    }
}

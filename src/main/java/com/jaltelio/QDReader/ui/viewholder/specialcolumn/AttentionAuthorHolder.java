/*
 * Shows one author in a follow list with avatar, name, follower count, signature, a verified mark
 * and a follow button, and lets the user flip the follow. The follow state lives in the button
 * layout's tag as an int: bind and updateFollowState write it, and the click handler parses it
 * back. The handler asks the AttentionPresenter for the opposite state and passes this holder as
 * the callback. onCodeError then adjusts the follower count and flips the button from that same
 * tag, while onNetworkError only shows a toast.
 */
package com.jaltelio.QDReader.ui.viewholder.specialcolumn;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.AttentionAuthorItem;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.network.qd.QDHttpResp;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.contract.AttentionContract;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class AttentionAuthorHolder extends BaseViewHolder implements AttentionContract.AttentionCallback {
    ImageView avatarView;
    ImageView vIconView;
    TextView nameView;
    RelativeLayout contentLayout;
    TextView followCountView;
    TextView signView;
    LinearLayout attrLayout;

    /**
     * Last bound item. The click handlers and onCodeError read it at run time, so they act on
     * whatever bind stored most recently.
     */
    protected AttentionAuthorItem authorItem;
    Context context;
    AttentionContract.AttentionPresenter listener;
    ImageView addIconView;
    TextView attrTextView;
    int position;

    public AttentionAuthorHolder(View itemView, AttentionContract.AttentionPresenter listener) {
        super(itemView);
        this.listener = listener;
        this.context = itemView.getContext();
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        avatarView = itemView.findViewById(R.id.ivHead);
        nameView = itemView.findViewById(R.id.tvName);
        vIconView = itemView.findViewById(R.id.ivIsV);
        addIconView= itemView.findViewById(R.id.ivAddIcon);
        attrTextView = itemView.findViewById(R.id.tvAttrTxt);
        followCountView = itemView.findViewById(R.id.tvAttentionCount);
        signView = itemView.findViewById(R.id.tvContent);
        attrLayout = itemView.findViewById(R.id.linAttrLayout);
        contentLayout = itemView.findViewById(R.id.contentView);
    }

    public void bind(AttentionAuthorItem item, int position) {
        authorItem = item;
        this.position = position;
        if(authorItem != null) {
            // Circle-cropped avatar, with R.drawable.user_default passed for both fallback images.
            GlideLoaderUtil.loadCircle(avatarView, authorItem.avatar, R.drawable.user_default, R.drawable.user_default);

            nameView.setText(authorItem.userName);
            // The count is followed directly by the localised suffix string, so 12 becomes "12"
            // plus that text.
            followCountView.setText(authorItem.followerCount + context.getString(R.string.ren_guanzhu));
            String str = authorItem.sign;
            // A null sign, an empty one, or the literal text "null" all show as blank.
            if (str != null && !str.equals("null") && str.length() > 0) {
                signView.setText(authorItem.sign);
            } else {
                signView.setText("");
            }
            // Only isAuth == 1 shows the verified icon; any other value hides it.
            if(item.isAuth ==1){
                vIconView.setVisibility(View.VISIBLE);
            }else {
                vIconView.setVisibility(View.GONE);
            }

            updateFollowState(authorItem.isFavor);
            // the tag holds the current follow state
            attrLayout.setTag(authorItem.isFavor);
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the author's userId to ActivityLauncher.openBookDetail.
                    ActivityLauncher.openBookDetail(context, authorItem.userId);
                }
            });
            attrLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When no tag is set, the tap does nothing.
                    if (v.getTag() != null && v.getTag().toString() != null) {
                        // The tag was boxed from an int, so its toString is plain digits and
                        // parses back to the same value.
                        int isFollow = Integer.parseInt(v.getTag().toString());
                        // Asks for the opposite state: 1 becomes 0, and anything else becomes 1.
                        // This holder is handed over as the AttentionCallback.
                        listener.loadAuthors(authorItem.userId, isFollow ==1?0:1, AttentionAuthorHolder.this);

                        // Separate tracking events are sent for a tap on a followed author and a
                        // tap on an unfollowed one.
                        if (isFollow ==1) {
                            UedasUidLoader.track("qd_A159", false);
                        } else {
                            UedasUidLoader.track("qd_A160", false);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onCodeError(int code, String err) {
        // Adjusts the count by the state stored in the tag before flipping. With tag 1 and 10
        // followers, the count becomes 9 and the button shows state 0. With tag 0 and 10
        // followers, it becomes 11 and the button shows state 1.
        if (attrLayout.getTag() != null && attrLayout.getTag().toString() != null) {
            int isFollow = Integer.parseInt(attrLayout.getTag().toString());
            if (isFollow == 1) {
                authorItem.followerCount--;
            } else {
                authorItem.followerCount++;
            }
            followCountView.setText(authorItem.followerCount + context.getString(R.string.ren_guanzhu));
            // updateFollowState also rewrites the tag, so the next tap reads the flipped value.
            updateFollowState(isFollow ==1?0:1);
        }
    }

    /**
     * Styles the button as followed (grey check, grey text) for 1, and as follow (red add icon,
     * red text) for any other value.
     */
    private void updateFollowState(int isFollow) {
        if (isFollow == 1) {
            addIconView.setBackgroundResource(R.drawable.v7_icon_gou_huise);
            attrTextView.setText(context.getString(R.string.yiguanzhu));
            attrTextView.setTextColor(ContextCompat.getColor(context,R.color.color_a3abb8));
            attrLayout.setBackgroundResource(R.drawable.round_2_f5f7fa_bg);
        } else {
            addIconView.setBackgroundResource(R.drawable.v7_ic_tianjia_hongse);
            attrTextView.setText(context.getString(R.string.guanzhu));
            attrTextView.setTextColor(ContextCompat.getColor(context,R.color.color_ed424b));
            attrLayout.setBackgroundResource(R.drawable.round_2_ed424b_bg);
        }
        // Written last so the tag matches what the button now shows.
        attrLayout.setTag(isFollow);
    }

    @Override
    public void onNetworkError(QDHttpResp response, String error) {
        // Prefers the server's error text; a null or empty text falls back to the generic
        // load-failure string.
        if (error != null && error.length() > 0) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getResources().getString(R.string.jiazai_shibai_jianchawangluo), Toast.LENGTH_SHORT).show();
        }
    }
}

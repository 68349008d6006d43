/*
 * Binds one recommended user or author row: an optional group title bar, avatar, name, a level or
 * certification badge, two info lines and a follow button styled by whether the user is already
 * followed. The constructor stores an outside click listener and wires it to the title button and
 * the follow area, while avatar and name taps come back to onClick here. bindData stores tags on
 * those views that the click handlers read later, so avatar and name taps do nothing until a user
 * id tag has been set.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogAuthorUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogSCMasterUser;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;
import com.jaltelio.QDReader.ui.widget.TextViewForLevels;
import com.jaltelio.QDReader.util.ActivityLauncher;

/**
 * 推荐用户、作者列表View
 */
public class MicroBlogRecomViewHolder extends AbstractBindViewHolder {
    protected FrameLayout rightButtonLayout;
    /**
     * Outside handler for the title button and follow area; it gets the bound user from the follow
     * area's tag and the data type from the title button's tag.
     */
    private View.OnClickListener clickListener;

    protected View titleBar;
    protected TextView titleText;
    protected ImageView titleButton;

    protected ImageView headImage;
    protected TextView userNameText;
    protected TextViewForLevels levelIcon;
    protected TextView followButton;
    protected TextView infoText;
    protected TextView subInfoText;

    public MicroBlogRecomViewHolder(View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.clickListener = clickListener;
        setClickListeners();
    }

    /**
     * Looks up each child view once; the follow label text is fixed here, and bindData only
     * restyles the button.
     */
    @Override
    protected void initViews(){
        titleBar = itemView.findViewById(R.id.layoutTitleBar);
        titleText = (TextView) itemView.findViewById(R.id.tvTitle);
        titleButton = (ImageView) itemView.findViewById(R.id.ivTitleBtn);

        headImage = (ImageView) itemView.findViewById(R.id.ivHeadImg);
        followButton = (TextView) itemView.findViewById(R.id.tvRightBtn);
        followButton.setText(R.string.guanzhu);
        rightButtonLayout = (FrameLayout) itemView.findViewById(R.id.vRightBtn);
        userNameText = (TextView) itemView.findViewById(R.id.tvUserName);
        levelIcon = (TextViewForLevels) itemView.findViewById(R.id.tvIcon);
        infoText = (TextView) itemView.findViewById(R.id.tvInfo);
        subInfoText = (TextView) itemView.findViewById(R.id.tvInfo2);

    }

    /**
     * Expects initViews to have filled these fields already, otherwise the first call throws a
     * NullPointerException.
     */
    protected void setClickListeners(){
        titleButton.setOnClickListener(clickListener);
        rightButtonLayout.setOnClickListener(clickListener);
        headImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
    }

    /**
     * dataItem must be a MicroBlogBaseUser, and a MicroBlogAuthorUser or MicroBlogSCMasterUser
     * when its type says so, or the casts throw ClassCastException; a null item leaves the row as
     * it was.
     */
    @Override
    public void bindData(int position, Object dataItem){
        if(dataItem != null){
            MicroBlogBaseUser baseUser = (MicroBlogBaseUser)dataItem;
            // Only the item with index 0 shows the title bar, so a run of users gets one header;
            // the type stored on the title button tells the outside listener which group was
            // tapped.
            if(baseUser.getIndex() == 0){
                titleText.setText(baseUser.getTitle());
                titleButton.setTag(baseUser.getType());
                titleBar.setVisibility(View.VISIBLE);
            } else {
                titleBar.setVisibility(View.GONE);
            }

            GlideLoaderUtil.loadCircle(headImage, baseUser.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
            userNameText.setText(baseUser.getUserName());
            // Authors get one of two fixed badge drawables or a text level, and the badge is shown
            // only for a level above 1. SC master users show the certification drawable only when
            // isQDAuth is true, and any other type hides the badge.
            if(baseUser.getType() == MicroBlogBaseUser.DATA_TYPE_AUTHOR){
                if(((MicroBlogAuthorUser)dataItem).getLevelInt() == MicroBlogAuthorUser.LEVEL_BAIJIN){
                    levelIcon.setText("");
                    levelIcon.setBackgroundResource(R.drawable.v7_ic_baijin);
                } else if(((MicroBlogAuthorUser)dataItem).getLevelInt() == MicroBlogAuthorUser.LEVEL_DASHEN) {
                    levelIcon.setText("");
                    levelIcon.setBackgroundResource(R.drawable.v7_ic_dashen);
                } else {
                    levelIcon.setText(((MicroBlogAuthorUser)dataItem).getLevelStr());
                    levelIcon.setLevel(100);
                }
                levelIcon.setVisibility(((MicroBlogAuthorUser)dataItem).getLevelInt() > 1 ? View.VISIBLE : View.GONE);
            } else if(baseUser.getType() == MicroBlogBaseUser.DATA_TYPE_SC_MASTER) {
                levelIcon.setText("");
                levelIcon.setBackgroundResource(R.drawable.v7_icon_tag_certification);
                levelIcon.setVisibility(((MicroBlogSCMasterUser)baseUser).isQDAuth() ? View.VISIBLE : View.GONE);
            }else {
                levelIcon.setVisibility(View.GONE);
            }

            infoText.setText(baseUser.getInformation());
            // With information present, the popularity line is prefixed by the divider string, so
            // information "X" and popularity "Y" show "X" above the divider followed by "Y". Blank
            // information leaves just "Y".
            String subInfo = FormatUtils.isBlank(baseUser.getInformation()) ? baseUser.getPopularity() :
                    String.format("%1$s%2$s", getString(R.string.divider_dot), baseUser.getPopularity());
            subInfoText.setText(subInfo);
            // Both branches set text color, left drawable and background, so a recycled row never
            // keeps the other state's look.
            if(baseUser.isBeChased()){
                followButton.setTextColor(getColor(R.color.color_a3abb8));
                followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_gou_qianhuise_12dp, 0, 0, 0);



                followButton.setBackgroundResource(R.drawable.rectangle_solid_f5f7fa_radius_2_shape);
            }else{
                followButton.setTextColor(getColor(R.color.color_ed424b));
                followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_add_hongse_12dp, 0, 0, 0);
                followButton.setBackgroundResource(R.drawable.bg_white_stoke_ed424b_radius2);
            }

            // The whole user object goes on the follow area for the outside listener, and the id
            // goes under tag_user_id for onClick below.
            rightButtonLayout.setTag(dataItem);
            headImage.setTag(R.id.tag_user_id, baseUser.getUserId());
            userNameText.setTag(R.id.tag_user_id, baseUser.getUserId());
        }
    }

    /**
     * Only the avatar and name reach here; without a user id tag, as before the first bind, the
     * tap is ignored. The tag is cast to long, so it must hold a Long.
     */
    @Override
    public void onClick(View view) {
        if((view == headImage || view == userNameText) && view.getTag(R.id.tag_user_id) != null){
            ActivityLauncher.openBookDetail(getContext(), (long) view.getTag(R.id.tag_user_id));
        }
    }
}

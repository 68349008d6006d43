/*
 * Shows one micro-blog user as a card with avatar, name, a verified badge, a count line that
 * depends on the user type, and a follow button, all taken from a layout that initView inflates in
 * every constructor. bindUser stores the user and paints the fields. Both click paths read that
 * same field, so clicks before the first bind do nothing. Tapping the follow area sends a follow
 * request, and its success handler flips the user's chased flag and calls bindUser again to
 * restyle the button.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.MicroBlogApi;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogBaseUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogRBLMasterUser;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogSCMasterUser;
import com.jaltelio.QDReader.core.network.TypedJsonCallback;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.ClickUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.imageview.QDCircleImageView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.util.ActivityLauncher;

import org.json.JSONObject;

public class MicroBlogFeedCardView extends LinearLayout implements View.OnClickListener {
    private MicroBlogBaseUser user;
    private View rootView;
    private QDCircleImageView avatarView;
    private ImageView verifiedIcon;
    private TextView userNameText;
    private TextView countText;
    private View attrLayout;
    private ImageView addIcon;
    private TextView attrText;
    /**
     * Kept from the constructor and used for strings, colors, the follow request and the
     * BaseActivity checks in onFollowClick.
     */
    private Context context;

    public MicroBlogFeedCardView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public MicroBlogFeedCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public MicroBlogFeedCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Sizes this layout to fill its parent, inflates the card without a parent and adds it as the
     * child. The avatar and the follow area both get this view as click listener and are told
     * apart by view id in onClick.
     */
    public void initView() {
        this.setLayoutParams(new LinearLayoutCompat.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        rootView = inflate(getContext(), R.layout.view_special_column_authers, null);
        avatarView = (QDCircleImageView) rootView.findViewById(R.id.userHeadImg);
        avatarView.setBorderWidth(1);
        avatarView.setBorderColor(getResources().getColor(R.color.color_19000000));
        verifiedIcon = (ImageView) rootView.findViewById(R.id.ivIsV);
        userNameText = (TextView) rootView.findViewById(R.id.userNameTv);
        countText = (TextView) rootView.findViewById(R.id.countTv);
        attrLayout = rootView.findViewById(R.id.linAttrLayout);
        addIcon = (ImageView) rootView.findViewById(R.id.ivAddIcon);
        attrText = (TextView) rootView.findViewById(R.id.tvAttrTxt);
        attrText.setText(context.getString(R.string.guanzhu));
        avatarView.setOnClickListener(this);
        attrLayout.setOnClickListener(this);
        this.addView(rootView);
    }

    /**
     * Sets the inflated card's width in pixels by writing into its existing layout params.
     */
    public void setRootWidth(int widthPixel, int horizontalPadding) {
        rootView.getLayoutParams().width = widthPixel;
    }

    public void bindUser(MicroBlogBaseUser user) {
        // A null user leaves the previous binding and the stored field untouched.
        if (user == null) return;

        this.user = user;

        GlideLoaderUtil.load(avatarView, user.getUserIcon());
        userNameText.setText(user.getUserName());

        // The cast to the SC master subtype runs only after the type check passes, because &&
        // stops at the first false operand; every other type hides the badge.
        verifiedIcon.setVisibility(user.getType() == MicroBlogBaseUser.DATA_TYPE_SC_MASTER
                && ((MicroBlogSCMasterUser) user).isQDAuth() ? View.VISIBLE : View.GONE);

        // Three cases pick the count line. BRL masters show their flower count, SC masters show
        // their information text, and every other type shows its fans count; both counts pass
        // through NumberFormatUtil.formatCount before going into the format string.
        if (user.getType() == MicroBlogBaseUser.DATA_TYPE_BRL_MASTER) {
            countText.setText(String.format(context.getString(R.string.huode_1s_xianhua), NumberFormatUtil.formatCount(((MicroBlogRBLMasterUser)user).getFlowerCount())));
        } else {
            if(user.getType()==MicroBlogBaseUser.DATA_TYPE_SC_MASTER){
                countText.setText(user.getInformation());
            }else{
                countText.setText(String.format(context.getString(R.string.shuliang_guanzhu), NumberFormatUtil.formatCount(user.getFansCount())));
            }
        }

        // Followed users get the grey check icon and pale background, others the red add icon and
        // red background, so bindUser has to run again after the flag changes.
        if (user.isBeChased()) {
            addIcon.setBackgroundResource(R.drawable.v7_icon_gou_huise);
            attrText.setTextColor(context.getResources().getColor(R.color.color_a3abb8));
            attrLayout.setBackgroundResource(R.drawable.round_2_f5f7fa_bg);
        } else {
            addIcon.setBackgroundResource(R.drawable.v7_ic_tianjia_hongse);
            attrText.setTextColor(context.getResources().getColor(R.color.color_ed424b));
            attrLayout.setBackgroundResource(R.drawable.round_2_ed424b_bg);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtil.isFastClick reports as too quick are dropped before dispatch.
        if(!ClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.userHeadImg:
                    if(user!=null){
                        ActivityLauncher.openBookDetail(context, user.getUserId());
                    }
                    break;
                case R.id.linAttrLayout:
                    onFollowClick();
                    break;
                default:
                    break;
            }
        }
    }

    private void onFollowClick() {
        if (user == null) {
            return;
        }

        // The request goes out only when the context is not a BaseActivity or that activity
        // reports isRefreshing(). Otherwise the reward dialog is shown and nothing is sent.
        if (this.context!=null&&this.context instanceof BaseActivity&&!((BaseActivity)this.context).isRefreshing()) {
            ((BaseActivity)this.context).showRewardDialog();
            return;
        }

        // Captured before the request so the success handler flips the user and state the request
        // was made with, even if the card is bound to another user meanwhile.
        final MicroBlogBaseUser followed = user;
        final boolean isChased = user.isBeChased();
        // The current chased flag is sent with the user id, and the callback uses this captured
        // value rather than re-reading the user.
        MicroBlogApi.followUser(this.context,user.getUserId(), isChased,new TypedJsonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data, String message, int code) {
                followed.setChased(!isChased);
                showToast(message);
                // Rebinds whichever user the card holds now, so if it was rebound meanwhile the
                // new user is painted, not the one just flipped.
                bindUser(user);
            }

            @Override
            public void onServerError(int errorCode, String exceptionMsg) {
                // Server errors only show the message; the chased flag and the styling stay as
                // they were.
                showToast(exceptionMsg);
            }

            @Override
            public boolean shouldHandleLogin() {
                if (context!=null&&context instanceof BaseActivity) {
                    ((BaseActivity)context).showRewardDialog();
                }
                return false;
            }
        });
    }

    /**
     * Messages that FormatUtils reports as blank are skipped, so no empty toast appears.
     */
    private void showToast(String text) {
        if (!FormatUtils.isBlank(text)) {
            QDToast.show(context, text , 1);
        }
    }
}

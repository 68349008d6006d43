/*
 * Fills the profile header of a user's home page: avatar, nickname, badge, title and flower
 * counts, an optional follower block, the description, a V mark, a privacy hint and a member-level
 * icon. The constructor runs initViews, which looks up every view and sets the fixed labels.
 * bind() then reads data and homePageItem from BaseHomePageViewHolder, normalises the description,
 * and hands off to bindAuthorInfo or bindNormalUser depending on whether the owner is an author.
 * bind dereferences homePageItem without a check whenever data is non-null. Both personal-file
 * buttons go through onClick to the same activity.
 */
package com.jaltelio.QDReader.ui.viewholder.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.UserInfoBean;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDPersonalFileActivity;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;

public class AuthorInfoViewHolder2 extends BaseHomePageViewHolder<UserInfoBean> implements View.OnClickListener {
    /**
     * Holds itemView, and every findViewById here goes through it.
     */
    private View rootView;
    private ImageView auth_I;
    private TextView auth_T;
    private TextView tvBg;
    private RelativeLayout layoutFans;
    private RelativeLayout layoutFlower;
    private QDCollapsedTextView auth_c;
    private TextView auth_c1up;
    private TextView auth_c2up;
    private TextView auth_c3up;
    private TextView auth_c4up;
    private TextView auth_c1up_unit;
    private TextView auth_c4up_unit;
    private TextView auth_c3down;
    private TextView auth_c1down;
    private TextView auth_c2down;
    private TextView auth_c4down;
    private TextView privacyStatEnableTv;
    private ImageView auth_level;
    /**
     * The context is the one passed to the constructor, not taken from itemView.
     */
    private Context context;
    private View microblogLayout;
    private TextView tvPersonal;
    private TextView tvPersonalForUser;
    private ImageView isAddV;

    public AuthorInfoViewHolder2(View itemView, Context context) {
        super(itemView);
        this.context = context;
        rootView = itemView;
        initViews();
    }

    private void initViews() {
        auth_I = (ImageView) rootView.findViewById(R.id.auth_I);
        auth_T = (TextView) rootView.findViewById(R.id.auth_T);
        tvBg = (TextView) rootView.findViewById(R.id.tvBg);
        isAddV = (ImageView) rootView.findViewById(R.id.isAddV);
        layoutFans = (RelativeLayout) rootView.findViewById(R.id.layoutFans);
        // The fans and flower blocks are made visible once here; bind never hides them.
        layoutFans.setVisibility(View.VISIBLE);
        layoutFlower = (RelativeLayout) rootView.findViewById(R.id.layoutFlower);
        layoutFlower.setVisibility(View.VISIBLE);
        auth_level = (ImageView) rootView.findViewById(R.id.auth_level);
        auth_c = (QDCollapsedTextView) rootView.findViewById(R.id.auth_c);
        tvPersonal = (TextView) rootView.findViewById(R.id.tvPersonal);
        tvPersonal.setOnClickListener(this);
        microblogLayout = rootView.findViewById(R.id.layoutMicroblog);
        auth_c1up = (TextView) rootView.findViewById(R.id.auth_c1up);
        auth_c1up_unit = (TextView) rootView.findViewById(R.id.auth_c1up_unit);
        auth_c1down = (TextView) rootView.findViewById(R.id.auth_c1down);
        // The lower captions do not depend on data, so they are set once here rather than in bind.
        auth_c1down.setText(getStringById(R.string.guanzhuta));
        auth_c2up = (TextView) rootView.findViewById(R.id.auth_c2up);
        auth_c2down = (TextView) rootView.findViewById(R.id.auth_c2down);
        auth_c2down.setText(context.getString(R.string.get_huizhang));
        auth_c3up = (TextView) rootView.findViewById(R.id.auth_c3up);
        auth_c3down = (TextView) rootView.findViewById(R.id.auth_c3down);
        auth_c3down.setText(context.getString(R.string.fans_named));
        auth_c4up = (TextView) rootView.findViewById(R.id.auth_c4up);
        auth_c4down = (TextView) rootView.findViewById(R.id.auth_c4down);
        auth_c4up_unit = (TextView) rootView.findViewById(R.id.auth_c4up_unit);
        privacyStatEnableTv = (TextView) rootView.findViewById(R.id.privacyStatEnableTv);
        auth_c4down.setText(context.getString(R.string.get_flower));
        tvPersonalForUser = (TextView) rootView.findViewById(R.id.tvPersonalForUser);
        tvPersonalForUser.setOnClickListener(this);
    }

    public void bind() {
        if (data != null) {
            TextViewUtil.applyRegularFont(auth_c1up);
            TextViewUtil.applyRegularFont(auth_c2up);
            TextViewUtil.applyRegularFont(auth_c3up);
            TextViewUtil.applyRegularFont(auth_c4up);
            auth_I.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.qd_imageview_stoke));
            // user_default is both the placeholder and the error image, so a missing or failed
            // head image still shows the default avatar.
            GlideLoaderUtil.loadWithPlaceholder(auth_I, data.getHeadImage(), R.drawable.user_default, R.drawable.user_default);
            auth_T.setText(data.getNickName());
            auth_c2up.setText(String.valueOf(data.getBadgeCount()));
            auth_c3up.setText(String.valueOf(data.getAuthorTitleCount()));
            // The callback splits the count into a number and a unit. A blank unit is written as
            // "" so that a reused view does not keep the unit from an earlier bind.
            NumberFormatUtil.formatCountTo(data.getFlowerCount(), new NumberFormatUtil.FormattedNumberCallback() {
                @Override
                public void onFormatted(String formattedNumber, String unit) {
                    auth_c4up.setText(formattedNumber);
                    auth_c4up_unit.setText(FormatUtils.isBlank(unit) ? "" : unit);
                }
            });
            // The follower block appears only when canBeChased() is true. Math.max clamps a
            // negative count to 0 before formatting.
            if (data.canBeChased()) {
                microblogLayout.setVisibility(View.VISIBLE);
                NumberFormatUtil.formatCountTo(Math.max(data.getChasedCount(), 0L), new NumberFormatUtil.FormattedNumberCallback() {
                    @Override
                    public void onFormatted(String formattedNumber, String unit) {
                        auth_c1up.setText(formattedNumber);
                        // The unit label always ends with the ren text. When there is a unit it
                        // comes first, so it reads unit followed by ren.
                        auth_c1up_unit.setText(FormatUtils.isBlank(unit) ?
                                getStringById(R.string.ren) : String.format("%1$s%2$s", unit, getStringById(R.string.ren)));
                    }
                });
            } else {
                microblogLayout.setVisibility(View.GONE);
            }
            // A blank description is replaced by intro_mine when the viewer is the owner, or by
            // intro_ta otherwise. The text is then passed through the inherited cleanHtml and
            // written back into data, so bindAuthorInfo and bindNormalUser read the cleaned text.
            String str = data.getDescription();
            if (FormatUtils.isBlank(str)) {
                if (homePageItem.isMaster()) {
                    str = context.getResources().getString(R.string.intro_mine);
                } else {
                    str = context.getResources().getString(R.string.intro_ta);
                }
            }
            str = cleanHtml(str);
            data.setDescription(str);

            isAddV.setVisibility(data.getIsColumnMaster() ? View.VISIBLE : View.GONE);

            // For authors there is no padding, tvBg and tvPersonal are shown and the user button
            // is hidden, but bindAuthorInfo then resets tvPersonal by isMaster. Other users get a
            // length_68 top padding, and bindNormalUser decides whether tvPersonalForUser shows.
            if (homePageItem.isAuthor()) {
                rootView.setPadding(0, 0, 0, 0);
                tvBg.setVisibility(View.VISIBLE);
                tvPersonal.setVisibility(View.VISIBLE);
                tvPersonalForUser.setVisibility(View.GONE);
                tvBg.setVisibility(View.VISIBLE);
                bindAuthorInfo();
            } else {
                rootView.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.length_68), 0, 0);
                tvBg.setVisibility(View.GONE);
                tvPersonal.setVisibility(View.GONE);
                bindNormalUser();
            }
            // The privacy hint shows only when the viewer is the owner and privacy statistics are
            // enabled.
            if (homePageItem.isMaster()) {
                if (homePageItem.isPrivacyStatEnable()) {
                    privacyStatEnableTv.setVisibility(View.VISIBLE);
                } else {
                    privacyStatEnableTv.setVisibility(View.GONE);
                }
            } else {
                privacyStatEnableTv.setVisibility(View.GONE);
            }
            // The owner gets a 1000-line limit, which in practice shows the whole description;
            // everyone else sees it collapsed to 2 lines.
            auth_c.setCollapsedLines(homePageItem.isMaster() ? 1000 : 2);
            setUserLevel(data.getUserType());
        }
    }

    private void bindNormalUser() {
        // A non-empty description is shown. Otherwise the view is hidden and its text cleared, so
        // a reused holder shows nothing stale.
        if (data.getDescription() != null && !data.getDescription().isEmpty()) {
            auth_c.setVisibility(View.VISIBLE);
            auth_c.setText(data.getDescription());
        } else {
            auth_c.setVisibility(View.GONE);
            auth_c.setText(TextUtils.isEmpty(data.getDescription()) ? "" : data.getDescription());
        }
        tvPersonalForUser.setVisibility(homePageItem.isMaster() ? View.VISIBLE : View.GONE);
    }

    private void bindAuthorInfo() {
        // The shequjianjie label is put in front of the description, and buildBoldSpan bolds its
        // first four characters.
        auth_c.setText(buildBoldSpan(context.getString(R.string.shequjianjie) + data.getDescription()));
        if (homePageItem.isMaster()) {
            tvPersonal.setVisibility(View.VISIBLE);
            tvBg.setText(context.getResources().getString(R.string.wodeshequxinxi));
        } else {
            tvPersonal.setVisibility(View.GONE);
            tvBg.setText(context.getResources().getString(R.string.tadeshequxinxi));
        }
    }

    /**
     * Levels 1 to 4 each map to their own icon. Any other value hides the icon, still setting
     * putong_vip as the image.
     */
    private void setUserLevel(int userLevel) {
        switch (userLevel) {
            case 1:
                auth_level.setImageResource(R.drawable.v7_ic_gaoji_vip);
                auth_level.setVisibility(View.VISIBLE);
                break;
            case 2:
                auth_level.setImageResource(R.drawable.v7_ic_chuji_vip);
                auth_level.setVisibility(View.VISIBLE);
                break;
            case 3:
                auth_level.setImageResource(R.drawable.v7_ic_putong_vip);
                auth_level.setVisibility(View.VISIBLE);
                break;
            case 4:
                auth_level.setImageResource(R.drawable.v7_ic_gaoji_huiyuan);
                auth_level.setVisibility(View.VISIBLE);
                break;
            default:
                auth_level.setImageResource(R.drawable.v7_ic_putong_vip);
                auth_level.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Characters 0 to 3 are made bold, so the text must be at least 4 characters long or setSpan
     * throws IndexOutOfBoundsException. INCLUSIVE_EXCLUSIVE lets text inserted at the start take
     * the bold style, but not text inserted at the end.
     */
    private SpannableString buildBoldSpan(String label) {
        SpannableString spannableString = new SpannableString(label);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD),
                0,
                4,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    @Override
    public void onClick(View v) {
        // Both personal-file buttons share one branch. FLAG_ACTIVITY_CLEAR_TOP brings an existing
        // QDPersonalFileActivity in the task to the front and finishes the activities above it.
        switch (v.getId()) {
            case R.id.tvPersonalForUser:
            case R.id.tvPersonal:
                Intent intent = new Intent(context, QDPersonalFileActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                break;
        }
    }
}

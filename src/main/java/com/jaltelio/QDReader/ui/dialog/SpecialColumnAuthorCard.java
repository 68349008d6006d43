/*
 * Builds a card from a SpecialColumnDetailEntry showing an author's avatar, name, follower count,
 * signature and a follow button, and can show it in a DialogHelper dialog. The constructor
 * inflates the layout, then calls bindViews and bindData in that order, because bindData writes
 * into the views that bindViews looks up. followState starts from the entry's isFavor value.
 * toggleFollow sends the opposite state through CommunityApi and, on a successful reply, flips
 * followState, adjusts the entry's follower count and redraws through updateFollowState.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.api.CommunityApi;
import com.jaltelio.QDReader.component.entity.SpecialColumnDetailEntry;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ToastUtil;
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

/**
 * 专栏作者卡片
 */
public class SpecialColumnAuthorCard {

    Context context;
    DialogHelper dialog;
    View rootView;
    SpecialColumnDetailEntry entry;
    /**
     * Upper bound for the name's width in pixels, 150 dp converted for the screen density; longer
     * names get this fixed width.
     */
    int maxNameWidth = DensityUtil.dip2px(150F);

    private QDCircleImageView headView;
    private TextView nameView;
    private ImageView verifiedIcon;
    private TextView countView;
    private TextView contentView;
    private ImageView addIcon;
    private TextView attrTextView;
    View attrLayout;
    View lineView;

    /**
     * 1 is treated as followed and any other value as not followed; toggleFollow and
     * updateFollowState both rely on that.
     */
    int followState = 0;

    public SpecialColumnAuthorCard(Context context, SpecialColumnDetailEntry entry) {
        this.context = context;
        this.entry = entry;
        rootView = LayoutInflater.from(context).inflate(R.layout.view_special_column_detail_author, null);
        bindViews();
        bindData();
    }

    public void bindViews() {
        headView = (QDCircleImageView) rootView.findViewById(R.id.ivHead);
        nameView = (TextView) rootView.findViewById(R.id.tvName);
        verifiedIcon = (ImageView) rootView.findViewById(R.id.ivIsV);
        countView = (TextView) rootView.findViewById(R.id.attrCount);
        contentView = (TextView) rootView.findViewById(R.id.tvContent);
        addIcon = (ImageView) rootView.findViewById(R.id.ivAddIcon);
        attrTextView = (TextView) rootView.findViewById(R.id.tvAttrTxt);
        attrLayout = rootView.findViewById(R.id.linAttrLayout);
        lineView = rootView.findViewById(R.id.lineView);

        headView.setBorderWidth(1);
        headView.setBorderColor(ContextCompat.getColor(context, R.color.color_19000000));

        attrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(entry.authorId);
            }
        });

        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar opens the book reader for corAuthorId when it is positive,
                // otherwise the book detail page for authorId.
                if(context != null && entry != null){
                    if(entry.corAuthorId > 0)
                        ActivityLauncher.openBookReader(context, entry.corAuthorId);
                    else
                        ActivityLauncher.openBookDetail(context, entry.authorId);
                }
            }
        });
    }

    public void bindData() {
        if(entry != null){
            // When isSelfCreate is 1, the name shows the R.string.wo text, the follow button is
            // hidden and the name is not width-limited.
            if(entry.isSelfCreate == 1){
                nameView.setText(context.getString(R.string.wo));
                attrLayout.setVisibility(View.GONE);
                nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            } else {
                nameView.setText(entry.authorName);
                // The name is measured with the view's own paint. At a density of 2 the limit is
                // 300 px, so a name measuring 320 px gets a fixed 300 px width, while one
                // measuring 200 px wraps its content. A height of -2 equals WRAP_CONTENT.
                float textWidth = ToastUtil.getTextWidth(nameView.getPaint(), entry.authorName);
                if(textWidth > maxNameWidth)
                    nameView.setLayoutParams(new LinearLayout.LayoutParams(maxNameWidth, -2));
                else
                    nameView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                attrLayout.setVisibility(View.VISIBLE);
            }

            GlideLoaderUtil.loadCircle(headView, entry.authorHeadImg, R.drawable.user_default, R.drawable.user_default);
            countView.setText(entry.followerCount + context.getString(R.string.guanzhu));

            // The signature is shown only when it is non-empty and not the literal text "null". It
            // is rendered as HTML, and the divider line is shown or hidden with it.
            if(entry.sign != null && entry.sign.length() > 0 && !entry.sign.equals("null")){
                lineView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(Html.fromHtml(entry.sign));
            } else {
                lineView.setVisibility(View.GONE);
                contentView.setVisibility(View.GONE);
            }

            if(entry.isAuth == 0){
                verifiedIcon.setVisibility(View.GONE);
            } else {
                verifiedIcon.setVisibility(View.VISIBLE);
            }

            // Copies the entry's state before drawing the button. Later toggles change this field,
            // not the entry's isFavor.
            followState = entry.isFavor;
            updateFollowState();
        }
    }

    public void showDialog() {
        // Each call creates a new DialogHelper wrapping the same rootView that the constructor
        // built.
        dialog = new DialogHelper(context);
        dialog.addCustomView(rootView).show();
    }

    public void toggleFollow(final long authorId) {
        // The tracking event depends on the state before the toggle.
        if (followState == 1) {
            UedasUidLoader.track("qd_C227", false);
        } else {
            UedasUidLoader.track("qd_C226", false);
        }
        if (context instanceof BaseActivity && !((BaseActivity) context).isRefreshing()){
            ((BaseActivity) context).showRewardDialog();
        }else{
            // Requests the opposite of the current state: 0 when followState is 1, otherwise 1.
            CommunityApi.followAuthor(context,authorId, followState == 1 ? 0 : 1, new ResponseListener() {
                @Override
                public void onFailure(QDHttpResp qdHttpResp) {
                    QDToast.show(context, context.getString(R.string.failure), 0);
                }

                @Override
                public void onSuccess(QDHttpResp qdHttpResp) {
                    if (context != null) {
                        JSONObject object = qdHttpResp.toJson();
                        // Only a JSON reply with Result 0 changes state; a missing Result reads as
                        // -1 and counts as failure. Local state and count change only here, after
                        // the server answers, so a failed request leaves the button as it was.
                        if (object != null && object.optInt("Result", -1) == 0) {
                            if (followState == 1) {
                                followState = 0;
                                entry.followerCount--;
                            } else {
                                followState = 1;
                                entry.followerCount++;
                            }
                            updateFollowState();
                        } else {
                            // A null JSON body falls back to the generic failure text; otherwise
                            // the server's Message is shown.
                            QDToast.show(context, object != null ? object.optString("Message") : context.getString(R.string.failure), 0);
                        }
                    }
                }
            });
        }
    }

    /**
     * Redraws the icon, label, colours and background for the current followState. It also
     * rewrites the follower count, since toggleFollow changes it.
     */
    public void updateFollowState() {
        if (followState == 1) {
            addIcon.setBackgroundResource(R.drawable.v7_icon_gou_huise);
            attrTextView.setText(context.getString(R.string.yiguanzhu));
            attrTextView.setTextColor(ContextCompat.getColor(context, R.color.color_a3abb8));
            attrLayout.setBackgroundResource(R.drawable.round_2_f5f7fa_bg);
        } else {
            addIcon.setBackgroundResource(R.drawable.v7_ic_tianjia_hongse);
            attrTextView.setText(context.getString(R.string.guanzhu));
            attrTextView.setTextColor(ContextCompat.getColor(context, R.color.color_ed424b));
            attrLayout.setBackgroundResource(R.drawable.round_2_ed424b_bg);
        }
        countView.setText(entry.followerCount + context.getString(R.string.guanzhu));
    }
}

/*
 * Binds one comment row: avatar, name, content with an optional reply prefix, time, a praise
 * count, and section headings above certain rows. Praise and row taps go to the listener given at
 * construction, which reads the comment model from the views' tags. Avatar and name taps are
 * handled here, using the userId saved by the last bind. bindData delegates to bindComment with
 * quote and count set to zero.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogCommentItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;

public class CommentViewHolder extends AbstractBindViewHolder{
    /**
     * When false, bindComment hides the heading and divider on every row.
     */
    protected boolean showTitle;
    protected View layoutComment;
    protected ImageView headIcon;
    protected TextView title;
    protected TextView label;
    protected TextView userName;
    protected MessageTextView content;
    protected TextView time;
    protected TextView replyCount;
    protected View divider;
    /**
     * Set on each bind; onClick skips navigation unless it is above zero.
     */
    protected long userId;

    public CommentViewHolder(View v, boolean isShowTitle, View.OnClickListener listener,
            View.OnLongClickListener longClickListener) {
        super(v);
        showTitle = isShowTitle;
        replyCount.setOnClickListener(listener);
        layoutComment.setOnClickListener(listener);
        // Long-press is wired only when a listener is given.
        if (longClickListener != null) {
            layoutComment.setOnLongClickListener(longClickListener);
        }
    }

    @Override
    protected void initViews() {
        layoutComment = rootView.findViewById(R.id.layoutComment);
        divider = rootView.findViewById(R.id.vDivider);
        title = rootView.findViewById(R.id.tvTitle);
        headIcon = rootView.findViewById(R.id.user_head_icon);
        userName = rootView.findViewById(R.id.user_name);
        label = rootView.findViewById(R.id.tvLabel);
        label.setVisibility(View.GONE);
        content = rootView.findViewById(R.id.forum_body);
        // Extra spacing is dp2px(2f) minus 2 pixels, with multiplier 1. For example, where
        // dp2px(2f) is 6, lines get 4px of extra space.
        content.setLineSpacing(DensityUtil.dp2px(2f) - 2, 1);
        content.setMaxLines(100);
        time = rootView.findViewById(R.id.forum_time);
        replyCount = rootView.findViewById(R.id.txtReplyCount);

        rootView.findViewById(R.id.layoutHeadImg).setOnClickListener(this);
        userName.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case  R.id.layoutHeadImg:
            case R.id.user_name:
                if (userId > 0) {
                    ActivityLauncher.openBookDetail(getContext(), userId);
                }
                break;
        }

    }

    @Override
    public void bindData(int position, Object object) {
        // With quote 0, a showTitle row at position 0 always gets a heading: the jingcaipinglun
        // one if the comment is essence, otherwise the quanbupinglun one.
        bindComment(position, object, 0, 0);
    }


    public void bindComment(int position, Object object, int quote, int count) {
        if (object != null) {
            MicroBlogCommentItem model = (MicroBlogCommentItem)object;
            userId = model.getUserId();
            if (showTitle) {
                // Position 0 with an essence comment gets R.string.jingcaipinglun. Otherwise the
                // row at position quote gets R.string.quanbupinglun; with quote 3, that is the row
                // at position 3. Every other row hides both heading and divider, which matters
                // because holders are reused.
                if (model.isEssence() && position == 0) {
                    title.setText(getString(R.string.jingcaipinglun));
                    divider.setVisibility(View.VISIBLE);
                    title.setVisibility(View.VISIBLE);
                } else {
                    if (position == quote) {
                        title.setText(getString(R.string.quanbupinglun));
                        divider.setVisibility(View.VISIBLE);
                        title.setVisibility(View.VISIBLE);
                    } else {
                        divider.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                    }
                }
            } else {
                title.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            GlideLoaderUtil.loadCircle(headIcon, model.getUserHeadImg(), R.drawable.user_default, R.drawable.user_default);
            userName.setText(model.getUserName());

            if (FormatUtils.isBlank(model.getQuoteUserName())) {
                content.setText(model.getContent());
            } else {
                String quoteString = getString(R.string.huifu);
                String quoteName = model.getQuoteUserName();
                String text = model.getContent();
                // The reply string, '@' and the quoted name are wrapped in a colored font tag and
                // the content is appended after them, so markup in the content is parsed as HTML
                // too.
                Spanned span = Html.fromHtml("<font color='#5d78c9'>" + quoteString + "@" + quoteName
                        + " </font>" + text);
                content.setText(new SpannableString(span));
            }
            time.setText(model.getTimeStr());
            // Zero or negative counts show the R.string.zan_one text instead of a number. Larger
            // counts are capped, so 12345 shows as 9999.
            if(model.getPraiseCount() <= 0){
                replyCount.setText(getString(R.string.zan_one));
            } else {
                replyCount.setText(String.valueOf(Math.min(model.getPraiseCount(),9999)));
            }
            // Each branch sets both color and icon, so a reused view never keeps the other state.
            if(model.isPraised()){
                replyCount.setTextColor(getColor(R.color.color_ed424b));
                replyCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zan2_hongse, 0, 0, 0);
            }else{
                replyCount.setTextColor(getColor(R.color.color_838a96));
                replyCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_zan2_huise, 0, 0, 0);

            }
            // These tags give the constructor's listener the model to act on.
            replyCount.setTag(model);
            layoutComment.setTag(model);
        }
    }
}

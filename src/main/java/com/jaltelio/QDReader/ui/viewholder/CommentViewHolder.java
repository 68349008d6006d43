/*
 * Shows one comment with its avatar, user name, optional rank and pinned labels, body, post time,
 * reply count and divider, and routes taps. The constructors use replyCountText and commentLayout
 * as soon as super(itemView) returns, so initViews must have run by then. Clicks on the comment
 * area and the reply count go to the caller's listener, which can read the row position that
 * bindData stores as a view tag. Taps on the avatar or name are handled in this class. bindData
 * picks one of three body renderings: an R.string.dashang badge drawn before the text, a colored
 * reply prefix, or plain text.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.BitmapSpan;

public class CommentViewHolder extends AbstractBindViewHolder {
    protected View commentLayout;
    protected MessageTextView bodyText ;
    protected TextView timeText;
    protected TextView nameText;
    protected TextView replyCountText;
    protected ImageView headIcon;
    protected TextView rankLabel;
    protected TextView topLabel;
    protected View emptyLayout;
    protected View dividerLine;
    protected CommentItem comment;
    protected Drawable shadeDrawable;
    /**
     * Only the constructors that take maxLines apply a line limit to bodyText. With the
     * two-argument constructor, this default is stored but never applied.
     */
    protected int maxLines = 5;
    /**
     * bindData reads this to show or hide dividerLine. It is protected, and nothing in this class
     * changes it.
     */
    protected boolean showDivider = true;

    public CommentViewHolder(View itemView, View.OnClickListener listener) {
        super(itemView);
        replyCountText.setOnClickListener(listener);
        commentLayout.setOnClickListener(listener);
    }

    public CommentViewHolder(View itemView, View.OnClickListener listener, int maxLines) {
        this(itemView, listener);
        this.maxLines = maxLines;
        bodyText.setMaxLines(this.maxLines);
        // Together with the line limit, this cuts long bodies off with a trailing ellipsis.
        bodyText.setEllipsize(TextUtils.TruncateAt.END);
    }

    public CommentViewHolder(View itemView, View.OnClickListener listener, View.OnLongClickListener longCilckListener, int maxLines) {
        this(itemView, listener,maxLines);
        // A null long-click listener leaves the comment area without one.
        if(longCilckListener!=null){
            commentLayout.setOnLongClickListener(longCilckListener);
        }
    }
    @Override
    protected void initViews() {
        commentLayout = rootView.findViewById(R.id.layoutComment);
        headIcon = (ImageView) rootView.findViewById(R.id.user_head_icon);
        nameText = (TextView) rootView.findViewById(R.id.user_name);
        rankLabel = (TextView) rootView.findViewById(R.id.tvLabel);
        topLabel = (TextView) rootView.findViewById(R.id.tvTop);
        bodyText = (MessageTextView) rootView.findViewById(R.id.forum_body);

        // The extra spacing is 2 dp in pixels minus 2 px, with multiplier 1. For example, where 2
        // dp is 6 px, lines get 4 px extra.
        bodyText.setLineSpacing(DensityUtil.dp2px(2.0f) - 2, 1f);

        timeText = (TextView) rootView.findViewById(R.id.forum_time);
        replyCountText = (TextView) rootView.findViewById(R.id.txtReplyCount);
        emptyLayout = rootView.findViewById(R.id.empty_layout);
        dividerLine = rootView.findViewById(R.id.interaction_item_divide_line);
        // The avatar container and the name route to this holder's onClick, not to the caller's
        // listener.
        rootView.findViewById(R.id.layoutHeadImg).setOnClickListener(this);
        nameText.setOnClickListener(this);
    }
    @Override
    public void bindData(int pos, Object item) {
        comment = (CommentItem) item;
        // The position tag lets a single shared listener tell which row's comment area or reply
        // count was tapped.
        commentLayout.setTag(R.id.interaction_item_position, pos);
        replyCountText.setTag(R.id.interaction_item_position, pos);
        GlideLoaderUtil.loadCircle(headIcon,comment.userHeadIcon, R.drawable.user_default, R.drawable.user_default);
        nameText.setText(comment.userName);
        // The rank label is hidden when there is no rank name, and always for audio and comic
        // books.
        if (FormatUtils.isBlank(comment.rankName) || comment.bookType == QDBookType.AUDIO.getValue()
                || comment.bookType == QDBookType.COMIC.getValue()) {
            rankLabel.setVisibility(View.GONE);
        } else {
            // Rank types 1 and 2 share one background and every other type gets another; the text
            // is the same in both cases.
            if(comment.rankType==2||comment.rankType==1) {
                rankLabel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.gradient_525834_544e79_radius_2_shape));
                rankLabel.setText(comment.rankName);
            }else{
                rankLabel.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_read_shade_radius_2));
                rankLabel.setText(comment.rankName);
            }
            rankLabel.setVisibility(View.VISIBLE);
        }

        topLabel.setVisibility(comment.getIsTop() ? View.VISIBLE : View.GONE);

        // For reviewType 2 the body is prefixed with the R.string.dashang label, drawn as a
        // colored badge.
        if (comment.reviewType == 2) {
            Paint paint = new Paint();
            // This 12 dp paint only measures the label's width. The badge text itself is drawn at
            // 10 dp below, so it fits inside the measured box.
            paint.setTextSize(DensityUtil.dp2px(12));
            // The drawable is loaded once and reused on later binds; its bounds are reset on every
            // bind.
            if (shadeDrawable == null) {
                shadeDrawable = ContextCompat.getDrawable(getContext(), R.drawable.gradient_f7a90c_fac60c_radius_2_shape);
            }
            if (shadeDrawable != null) {
                String strDaShang = getString(R.string.dashang);
                int w = Math.round(paint.measureText(strDaShang, 0, strDaShang.length()));
                // The badge is the label's width plus 5 px on each side, and 16 dp plus 2 px tall.
                // For example, a 36 px label gives a 46 px wide badge.
                shadeDrawable.setBounds(0, 0, w + 5 * 2, DensityUtil.dp2px(16) + 2);
                StringBuilder sb = new StringBuilder(strDaShang);
                // The space keeps the badge apart from the body text.
                sb.append(" ").append(comment.body);
                SpannableString ss = new SpannableString(sb);
                // The span covers only the label's characters. super.draw paints the drawable, and
                // the override then draws those characters on top in white.
                ss.setSpan(new BitmapSpan(shadeDrawable) {
                    @Override
                    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                        paint.setColor(ContextCompat.getColor(CommentViewHolder.this.getContext(), R.color.white));
                        paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                        paint.setTextSize(DensityUtil.dp2px(10));

                        float textHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                        // The baseline is the average of the font height and the span's baseline
                        // y. For example, a height of 30 and y of 60 give 45.
                        float textOffsetY = (textHeight + y) / 2;
                        // The text starts 10 px to the right of the span's start.
                        canvas.drawText(text.subSequence(start, end).toString(), x + 5 * 2, textOffsetY, paint);
                    }
                }, 0, strDaShang.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                bodyText.setText(ss);
            } else {
                // If the badge drawable cannot be loaded, the body is shown without it.
                bodyText.setText(comment.body);
            }

        } else if (!FormatUtils.isBlank(comment.getParentNickName())) {
            // The nickname and body are escaped so they show as plain text.
            StringBuilder body = new StringBuilder();
            body.append("<font color='#5d78c9'>")
                    .append(getString(R.string.huifu))
                    .append("@").append(TextUtils.htmlEncode(comment.getParentNickName())).append(" ")
                    .append("</font>")
                    .append(TextUtils.htmlEncode(String.valueOf(comment.body)));
            // Html.fromHtml turns the font tag into a color span over the reply label and
            // nickname, and leaves the body uncolored.
            bodyText.setText(new SpannableString(Html.fromHtml(body.toString())));
        } else {
            bodyText.setText(comment.body);
        }

        timeText.setText(DateFormatUtil2.formatDate(comment.postDate));
        // A negative postCount hides the reply count even when showReplyCount is true.
        if (showReplyCount && comment.postCount >= 0) {
            replyCountText.setVisibility(View.VISIBLE);
            replyCountText.setText(NumberFormatUtil.formatCountCapped(comment.postCount, getString(R.string.huifu)));
        } else {
            replyCountText.setVisibility(View.GONE);
        }

        // These views are null-checked because a layout may not contain them.
        if (emptyLayout != null) {
            // The empty layout appears for postCount 0 or below, whatever the value of
            // showReplyCount.
            emptyLayout.setVisibility(comment.postCount < 1 ? View.VISIBLE : View.GONE);
        }
        if (dividerLine != null) {
            dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Read during bindData, so a change takes effect on the next bind.
     */
    private boolean showReplyCount = true;

    public void setShowReplyCount(boolean showReplyCount) {
        this.showReplyCount = showReplyCount;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutHeadImg:
            case R.id.user_name:
                // Before the first bind there is no comment, and the tap does nothing.
                if (comment != null) {
                    // A positive corAuthorId opens the reader with that id; otherwise the detail
                    // page opens with the userId.
                    if(comment.corAuthorId>0) {
                        ActivityLauncher.openBookReader(getContext(), comment.corAuthorId);
                    }else{
                        ActivityLauncher.openBookDetail(getContext(),comment.userId);
                    }
                }
                break;
        }
    }
}

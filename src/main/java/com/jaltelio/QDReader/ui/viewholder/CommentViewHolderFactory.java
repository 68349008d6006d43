/*
 * Builds and fills comment rows for a RecyclerView. Both create overloads inflate the same comment
 * layout into a CommentViewHolder and differ only in whether a long-click listener is attached.
 * The static bind forwards to the holder's bind and does nothing for other holder types. The
 * holder fixes its line limit and listeners at construction from pageType. Its bind writes one
 * CommentItem into the views and stores the row position as a tag, so the caller's shared click
 * listener can tell which row was tapped.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jaltelio.QDReader.util.BitmapSpan;

/**
 * 评论卡片的工厂类
 */
public class CommentViewHolderFactory {

    /**
     * The view is inflated with attachToRoot false so RecyclerView can attach it itself; no
     * long-click listener is set.
     */
    public static CommentViewHolder create(Context ctx, ViewGroup viewGroup, int pageType,
                                           View.OnClickListener listener) {
        int layoutId = R.layout.bookcomment_item_layout;
        return new CommentViewHolder(ctx, LayoutInflater.from(ctx).inflate(layoutId, viewGroup,
                false), pageType, listener, null);
    }

    public static CommentViewHolder create(Context ctx, ViewGroup viewGroup, int pageType,
                                           View.OnClickListener listener, View.OnLongClickListener longClicker) {
        int layoutId = R.layout.bookcomment_item_layout;
        return new CommentViewHolder(ctx, LayoutInflater.from(ctx).inflate(layoutId, viewGroup,
                false), pageType, listener, longClicker);
    }

    /**
     * Other holder types are skipped, and a null item returns inside the holder's bind without
     * touching the views.
     */
    public static void bind(RecyclerView.ViewHolder holder, CommentItem item, int position) {
        if (holder instanceof CommentViewHolder) {
            ((CommentViewHolder) holder).bind(item, position);
        }
    }

    /**
     * The holder listens for clicks on its own avatar and user name, while the comment area and
     * reply count use the listener passed in.
     */
    public static class CommentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected View commentLayout;
        /**
         * 卡片类型（页面）
         */
        private int pageType = 1;
        /**
         * 显示的内容行数
         */
        protected int maxLines = Integer.MAX_VALUE;
        /**
         * 头像
         */
        protected ImageView headIcon;
        /**
         * 用户名
         */
        protected TextView userName;
        /**
         * 标签
         */
        protected TextView labelText;
        /**
         * 置顶
         */
        protected TextView topText;
        /**
         * 正文内容
         */
        protected MessageTextView bodyText;

        protected View emptyLayout;
        /**
         * 是否显示分割线,默认显示
         */
        protected boolean showDivider = true;
        /**
         * 分割线
         */
        protected View dividerLine;
        /**
         * 时间文本
         */
        protected TextView timeText;
        /**
         * 回复条数
         */
        protected TextView replyCountText;

        /**
         * Created on the first reward comment and reused after that; its bounds are reset on every
         * reward bind from the measured label width.
         */
        protected Drawable rewardDrawable;

        private View.OnLongClickListener longClickListener;

        /**
         * The most recently bound item; it is replaced on each non-null bind.
         */
        private CommentItem comment;

        private Context context;

        /**
         * Page type 2 limits the body to two lines ending in an ellipsis; any other type shows
         * every line. Page type 3 is handled later in bind, where the reply count is hidden.
         */
        public CommentViewHolder(Context ctx, View itemView, int pageType, View.OnClickListener listener,
                                 View.OnLongClickListener longClicker) {
            super(itemView);
            context = ctx;
            this.pageType = pageType;
            this.longClickListener = longClicker;
            if (this.pageType == 2) {
                maxLines = 2;
            }
            commentLayout = itemView.findViewById(R.id.layoutComment);
            headIcon = (ImageView) itemView.findViewById(R.id.user_head_icon);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            labelText = (TextView) itemView.findViewById(R.id.tvLabel);
            topText = (TextView) itemView.findViewById(R.id.tvTop);
            bodyText = (MessageTextView) itemView.findViewById(R.id.forum_body);
            // Extra spacing is 2 dp in pixels minus 2; for example, at 3x density that is 6 − 2 =
            // 4 px added per line.
            bodyText.setLineSpacing(DensityUtil.dpToPx(2.0f) - 2, 1.0f);
            timeText = (TextView) itemView.findViewById(R.id.forum_time);
            replyCountText = (TextView) itemView.findViewById(R.id.txtReplyCount);
            emptyLayout = itemView.findViewById(R.id.empty_layout);
            dividerLine = itemView.findViewById(R.id.interaction_item_divide_line);
            bodyText.setMaxLines(maxLines);
            bodyText.setEllipsize(TextUtils.TruncateAt.END);


            // 头像和用户名的点击事件
            itemView.findViewById(R.id.layoutHeadImg).setOnClickListener(this);
            userName.setOnClickListener(this);

            // One listener serves both the reply count and the comment area; it tells rows apart
            // through the interaction_item_position tag that bind sets on both views.
            replyCountText.setOnClickListener(listener);
            commentLayout.setOnClickListener(listener);
            // A long-click listener goes only on the comment area, and only when one was passed
            // in.
            if (this.longClickListener != null) {
                commentLayout.setOnLongClickListener(this.longClickListener);
            }
        }

        public void bind(CommentItem item, int position) {
            if (item == null) {
                return;
            }
            comment = item;
            // The position is stored under a resource-id key, so other tags on these views are
            // kept.
            commentLayout.setTag(R.id.interaction_item_position, position);
            replyCountText.setTag(R.id.interaction_item_position, position);
            GlideLoaderUtil.loadCircle(headIcon, comment.userHeadIcon, R.drawable.user_default, R.drawable.user_default);
            userName.setText(comment.userName);

            // The rank label is hidden when the rank name is blank or the book is audio or comic,
            // even if a rank type is set.
            if (FormatUtils.isBlank(comment.rankName) || comment.bookType == QDBookType.AUDIO.getValue() || comment.bookType == QDBookType.COMIC.getValue()) {
                labelText.setVisibility(View.GONE);
            } else {
                // Rank types 1 and 2 share the gradient background; every other type uses the
                // shaded one, and the text is the same either way.
                if (comment.rankType == 2 || comment.rankType == 1) {
                    labelText.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.gradient_525834_544e79_radius_2_shape));
                    labelText.setText(comment.rankName);
                } else {
                    labelText.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_read_shade_radius_2));
                    labelText.setText(comment.rankName);
                }
                labelText.setVisibility(View.VISIBLE);
            }

            topText.setVisibility(comment.getIsTop() ? View.VISIBLE : View.GONE);
            if (comment.reviewType == 2) {
                //打赏
                Paint tempPaint = new Paint();
                tempPaint.setTextSize(DensityUtil.dpToPx(12.0f));
                if(rewardDrawable == null){
                    rewardDrawable = ContextCompat.getDrawable(context, R.drawable.gradient_f7a90c_fac60c_radius_2_shape);
                }
                // Without the drawable, the reward comment falls back to its plain body text.
                if (rewardDrawable != null) {
                    String text = context.getResources().getString(R.string.dashang);
                    int width = Math.round(tempPaint.measureText(text, 0, text.length()));
                    rewardDrawable.setBounds(0, 0, width + 10,  DensityUtil.dpToPx(16.0f) + 2);
                    // The text is the label, a space, then the body; the span covers only the
                    // label, so the badge replaces just those characters.
                    StringBuilder tempText = new StringBuilder(text);
                    tempText.append(" ").append(comment.body);
                    SpannableString span = new SpannableString(tempText);

                    span.setSpan(new BitmapSpan(rewardDrawable) {
                        @Override
                        public void draw(Canvas canvas, CharSequence text, int start, int end,
                                         float x, int top, int y, int bottom, Paint paint) {
                            // The base span draws the badge; the label is then drawn in white at
                            // 10 dp, 10 px in from x. The baseline is (line height + y) / 2; with
                            // font top −12, bottom 3 and y 40, that is (15 + 40) / 2 = 27.5.
                            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                            paint.setColor(ContextCompat.getColor(context, R.color.white));
                            paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                            paint.setTextSize(DensityUtil.dpToPx(10.0f));
                            float textLinemax = paint.getFontMetrics().bottom;
                            float textLinemin = paint.getFontMetrics().top;
                            float textLineHeight = textLinemax - textLinemin;
                            canvas.drawText(text.subSequence(start, end).toString(),
                                    x + 10, (textLineHeight + y) / 2, paint);
                        }
                    }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bodyText.setText(span);
                } else {
                    bodyText.setText(comment.body);
                }
            } else {
                // Replies get a coloured "reply @name" prefix through HTML; the nickname and body
                // are escaped so they show as plain text.
                if (!FormatUtils.isBlank(comment.getParentNickName())) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("<font color='#5d78c9'>");
                    builder.append(context.getResources().getString(R.string.huifu));
                    builder.append("@");
                    builder.append(TextUtils.htmlEncode(comment.getParentNickName()));
                    builder.append(" ");
                    builder.append("</font>");
                    builder.append(TextUtils.htmlEncode(String.valueOf(comment.body)));
                    // Html.fromHtml turns the font tag into a color span over the prefix; the
                    // escaped nickname and body come out as literal text.
                    bodyText.setText(new SpannableString(Html.fromHtml(builder.toString())));
                } else {
                    bodyText.setText(comment.body);
                }
            }

            // The date is formatted on every bind, so recycled rows never keep an old time.
            timeText.setText(DateFormatUtil2.formatDate(comment.postDate));

            // The reply count is hidden on page type 3 or when the count is negative; a count of 0
            // still shows, formatted with the R.string.huifu text.
            if (pageType == 3 || comment.postCount < 0) {
                replyCountText.setVisibility(View.GONE);
            } else {
                replyCountText.setVisibility(View.VISIBLE);
                replyCountText.setText(NumberFormatUtil.formatCountCapped(comment.postCount, context.getResources().getString(R.string.huifu)));
            }
            if (emptyLayout != null) {
                // The empty layout shows whenever the count is below 1, whatever the page type, so
                // a negative count can show it even though the reply count is hidden.
                emptyLayout.setVisibility(comment.postCount < 1 ? View.VISIBLE : View.GONE);
            }
            if (dividerLine != null) {
                // showDivider is set nowhere in this class except its initializer, so here the
                // divider follows that default of true.
                dividerLine.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    return;
            }
        }
    }
}

/*
 * Lists the comments on one paragraph inside a bubble popup. A day or night layout is chosen from
 * the reader's brightness mode when each holder is created. Each bind fills a
 * ParagraphCommentHolder with the comment text, the author's avatar, name, fan title and time, and
 * a like control. The text gets a drawn tag in front for two comment types, and the like control's
 * look follows the comment's like and dislike state. Row clicks, long presses and like taps all go
 * to one OnViewPositionListener, which tells them apart by the first number passed. The load-more
 * footer is recolored for night mode after its normal binding.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.entity.ParagraphCommentItem;
import com.jaltelio.QDReader.component.setting.QDReaderUserSetting;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.LoadMoreViewHolder;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;
import com.jaltelio.QDReader.util.BitmapSpan;

import java.util.ArrayList;

public class ParagraphCommentAdapter extends BaseRecyclerAdapter {

    /**
     * Set by the constructor and may be null. setComments ignores a null argument, so it never
     * clears a list that has been loaded.
     */
    private ArrayList<ParagraphCommentItem> comments;
    private OnViewPositionListener commentListener;
    private boolean showDivider;
    private int highlightIndex;
    private boolean hasLoaded;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public ParagraphCommentAdapter(Context context, ArrayList<ParagraphCommentItem> comments) {
        super(context);
        this.comments = comments;
    }

    public void setComments(ArrayList<ParagraphCommentItem> comments) {
        if (comments == null)
            return;
        hasLoaded = true;
        this.comments = comments;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    public void setCommentListener(OnViewPositionListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public int getContentItemCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Brightness mode 1 selects the night layout. The mode is read only when a holder is
        // created, so rows already built keep their layout.
        if (QDReaderUserSetting.getInstance().getBrightnessMode() == 1) {
            view = inflater.inflate(R.layout.v666_paragraph_comment_bubble_popwin_list_item_night, parent, false);
        } else {
            view = inflater.inflate(R.layout.v666_paragraph_comment_bubble_popwin_list_item, parent, false);
        }
        return new ParagraphCommentHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ParagraphCommentHolder typedHolder = (ParagraphCommentHolder) holder;
        // The divider follows showDivider, but the last row always hides it.
        if (showDivider) {
            typedHolder.dividerView.setVisibility(View.VISIBLE);
        } else {
            typedHolder.dividerView.setVisibility(View.INVISIBLE);
        }
        if (comments.size() - 1 == position) {
            typedHolder.dividerView.setVisibility(View.INVISIBLE);
        }

        // A null entry leaves the row with only its divider set.
        final ParagraphCommentItem item = comments.get(position);
        if (item == null) {
            return;
        }
        // Each handler captures the position from bind time, so it reports the row as it was when
        // last bound.
        typedHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (commentListener != null) {
                    commentListener.onPositionChanged(v, 3, 2, position);
                }
            }
        });
        // A long press reports 1, where a plain click reports 3 and a like tap reports 2; the
        // second argument is 2 for all three.
        typedHolder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (commentListener != null) {
                    commentListener.onPositionChanged(view, 1, 2, position);
                }
                // Returning true consumes the long press, so the click handler does not also run.
                return true;
            }
        });
        typedHolder.praiseLayout.setEnabled(true);

        // Limits the text to 15 lines with an ellipsis at the end; ellipsizeAtLine(15) below
        // applies the same limit through MessageTextView after the text is set.
        typedHolder.contentText.setMaxLines(15);
        typedHolder.contentText.setEllipsize(TextUtils.TruncateAt.END);

        int chapterCommentType = item.getEsseceType();
        // Comment types 2 and 3 get the jinghua or kuangbiao tag drawn before the text; any other
        // type shows the plain content.
        if (chapterCommentType == 2 || chapterCommentType == 3) {
            SpannableString buildSpan;
            if (chapterCommentType == 2) {
                buildSpan = this.buildTagSpan(item.getContent(), context.getString(R.string.jinghua));
            } else {
                buildSpan = this.buildTagSpan(item.getContent(), context.getString(R.string.kuangbiao));
            }
            typedHolder.contentText.setText(buildSpan);
        } else {
            typedHolder.contentText.setText(item.getContent());

        }
        typedHolder.contentText.ellipsizeAtLine(15);
        String userHeadIcon = item.getUserHeadIcon();
        // The avatar loads only for a non-blank URL and is drawn as a circle, with user_default as
        // both the placeholder and the error image.
        if (!FormatUtils.isBlank(userHeadIcon)) {
            GlideLoaderUtil.loadCircle(typedHolder.headIcon, userHeadIcon, R.drawable.user_default, R.drawable.user_default);
        }
        typedHolder.headIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the comment's user id to ActivityLauncher.openBookDetail.
                ActivityLauncher.openBookDetail(context, item.getUserId());
            }
        });
        typedHolder.timeText.setText(DateFormatUtil2.formatTime(item.getCreateTime()));
        typedHolder.userNameText.setText(item.getUserName());
        // The fan title shows only when it is non-blank and its type is 1, 2 or 3. Any other type
        // hides it even when it has text.
        if (!FormatUtils.isBlank(item.getFansTitle())) {
            typedHolder.fansNameText.setVisibility(View.VISIBLE);
            typedHolder.fansNameText.setText(item.getFansTitle());
            if (item.getFansTitleType() == 1 || item.getFansTitleType() == 2 || item.getFansTitleType() == 3) {
                typedHolder.fansNameText.setBackgroundDrawable(createFansTitleBackground(item.getFansTitleType()));
            } else {
                typedHolder.fansNameText.setVisibility(View.GONE);
            }
        } else {
            typedHolder.fansNameText.setVisibility(View.GONE);
        }

        // For a comment the user disliked, the grey disliked label replaces the like count and
        // animation, and the like area stops taking clicks.
        if (item.getUserDisLiked() == 1) {
            typedHolder.praiseAnimation.setVisibility(View.GONE);
            typedHolder.praiseCountText.setVisibility(View.GONE);
            typedHolder.caiText.setVisibility(View.VISIBLE);
            typedHolder.caiText.setTextColor(ContextCompat.getColor(context, R.color.color_838a96));
            typedHolder.caiText.setText(context.getResources().getString(R.string.yi_cai));
            typedHolder.praiseLayout.setOnClickListener(null);
        } else {
            typedHolder.caiText.setVisibility(View.GONE);
            // A count of zero shows the zan_one string instead of "0".
            if (item.getAgreeAmount() == 0) {
                typedHolder.praiseCountText.setText(context.getString(R.string.zan_one));
            } else {
                typedHolder.praiseCountText.setText(String.valueOf(item.getAgreeAmount()));
            }
            // The count is red for a comment the user already liked (interaction status 1) and
            // grey otherwise.
            typedHolder.praiseCountText.setTextColor(item.getInteractionStatus() == 1 ? ContextCompat.getColor(context, R.color.color_ed424b) : ContextCompat.getColor(context, R.color.color_838a96));
            typedHolder.praiseAnimation.setVisibility(View.VISIBLE);
            typedHolder.praiseCountText.setVisibility(View.VISIBLE);
            // The animation is rewound to its first frame before a clip is set. An already-liked
            // comment loads the reverse clip; any other comment loads the forward one.
            typedHolder.praiseAnimation.setProgress(0.0F);
            if (item.getInteractionStatus() == 1) {
                typedHolder.praiseAnimation.setAnimation(R.raw.chaptercommentlikelottie_reverse, LottieAnimationView.CacheStrategy.None);
            } else {
                typedHolder.praiseAnimation.setAnimation(R.raw.chaptercommentlikelottie, LottieAnimationView.CacheStrategy.None);
            }
            typedHolder.praiseLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (commentListener != null) {
                        commentListener.onPositionChanged(v, 2, 2, position);
                    }
                }
            });
        }
    }

    /**
     * Returns null only when no list is set; an out-of-range position makes the list throw.
     */
    public ParagraphCommentItem getComment(int position) {
        if (comments == null) {
            return null;
        }
        return comments.get(position);
    }

    /**
     * Levels 1 and 2 share one two-color gradient, and any other level gets a second one. Both run
     * left to right with corners rounded by 2dp.
     */
    private GradientDrawable createFansTitleBackground(int level) {
        GradientDrawable gradientDrawable = null;
        if (level == 1 || level == 2) {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(context, R.color.color_544e79), ContextCompat.getColor(context, R.color.color_525384)});
        } else {
            gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{ContextCompat.getColor(context, R.color.color_ed424b), ContextCompat.getColor(context, R.color.color_ff6857)});
        }
        if (gradientDrawable != null) {
            gradientDrawable.setCornerRadius(DensityUtil.dpToPx(2.0F));
        }
        return gradientDrawable;
    }


    /**
     * Puts the tag and a space before the content and covers only the tag's characters with a
     * BitmapSpan. The drawable is as wide as the tag measured at 10dp plus 4dp, and 14dp tall. For
     * example, at 3 px per dp a tag that measures 30px gets bounds of 42 by 42 px.
     */
    private SpannableString buildTagSpan(String content, String tag) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(DensityUtil.dpToPx(10.0F));
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.chapter_comment_tag_bg_red);
        drawable.setBounds(0, 0, Math.round(textPaint.measureText(tag, 0, tag.length())) + DensityUtil.dpToPx(4.0F), DensityUtil.dpToPx(4.0F) + DensityUtil.dpToPx(10.0F));

        StringBuilder stringBuilder = new StringBuilder(tag);
        stringBuilder.append(" ").append(content);
        SpannableString spannableString = new SpannableString(stringBuilder);
        // Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge of the tag
        // does not join the span.
        spannableString.setSpan(new BitmapSpan(drawable) {
            @Override
            public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
                // The base span draws the background drawable first. The tag text is then drawn on
                // top in red at 10dp, 2dp in from the span's left edge.
                super.draw(canvas, text, start, end, x, top, y, bottom, paint);
                paint.setColor(ContextCompat.getColor(ParagraphCommentAdapter.this.context, R.color.color_ed424b));
                paint.setTypeface(Typeface.create("normal", Typeface.NORMAL));
                paint.setTextSize(DensityUtil.dpToPx(10.0F));
                // The baseline is half of y plus the font's full height; for example, y 60 and a
                // text height of 14 put it at 37.
                float textHeight = paint.getFontMetrics().bottom - paint.getFontMetrics().top;
                canvas.drawText(text.subSequence(start, end).toString(), x + DensityUtil.dpToPx(2.0F), (y + textHeight) / 2, paint);
            }
        }, 0, tag.length(), 33);

        return spannableString;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    protected void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int footerPosition) {
        super.onBindFooterItemViewHolder(holder, footerPosition);
        // In night mode only, and after the base binding, the loading view gets a night background
        // color and its info text a night text color.
        if (QDReaderUserSetting.getInstance().getBrightnessMode() == 1 && holder instanceof LoadMoreViewHolder) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            (loadMoreViewHolder.getLoadingView()).setBackgroundColor(context.getResources().getColor(R.color.color_121212));
            (loadMoreViewHolder.getLoadingView().getInfoText()).setTextColor(context.getResources().getColor(R.color.color_a3abb8));
        }
    }

    /**
     * Holds the views of one row, looked up once at construction through initViews.
     */
    public static class ParagraphCommentHolder extends RecyclerView.ViewHolder {
        public TextView userNameText;
        private TextView fansNameText;
        private TextView caiText;
        public View itemLayout;
        public View itemView;
        private TextView praiseCountText;
        public View dividerView;
        public TextView timeText;
        public MessageTextView contentText;
        private LottieAnimationView praiseAnimation;
        private RelativeLayout praiseLayout;
        public ImageView headIcon;
        public ParagraphCommentHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.initViews(itemView);
        }

        protected void initViews(View itemView) {
            itemLayout = itemView.findViewById(R.id.itemLayout);
            contentText = (MessageTextView) itemView.findViewById(R.id.forum_body);
            userNameText = (TextView) itemView.findViewById(R.id.user_name);
            headIcon = (ImageView) itemView.findViewById(R.id.user_head_icon);
            dividerView = itemView.findViewById(R.id.divideLineView);

            praiseLayout = (RelativeLayout) itemView.findViewById(R.id.llPraiseAction);
            praiseCountText = (TextView) itemView.findViewById(R.id.tvPraiseCount);
            caiText = (TextView) itemView.findViewById(R.id.tvCai);
            praiseAnimation = (LottieAnimationView) itemView.findViewById(R.id.lottiePraise);
            fansNameText = (TextView) itemView.findViewById(R.id.tvFansName);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);

            // Adds 2dp minus 2px of extra line spacing and leaves the multiplier at 1; at 2 px per
            // dp that is 4 minus 2, or 2px.
            contentText.setLineSpacing((float) (DensityUtil.dpToPx(2.0F) - 2), 1.0F);
        }
    }
}

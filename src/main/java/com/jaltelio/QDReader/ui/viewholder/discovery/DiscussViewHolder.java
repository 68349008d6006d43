/*
 * Shows a discovery row about a user's comment on a book. bind builds a bold, colored title from
 * the action and book name, and shortens the book name when the title is too wide. It then fills
 * in the review text, avatar, time and a reply or like count, and stores ids and the item as view
 * tags. The click listeners read those tags back: the title opens the book detail page, and the
 * count or the whole row opens the book comment or chapter comment screen. The listeners are
 * attached only in bind, so clicks do nothing until a row has been bound.
 */
package com.jaltelio.QDReader.ui.viewholder.discovery;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.DiscoveryItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookCommentDetailActivity;
import com.jaltelio.QDReader.ui.activity.ChapterCommentActivity;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.util.ContentTextUtil;

public class DiscussViewHolder extends DiscoveryViewHolder {

    private TextView titleView;
    private TextView timeView;
    private ImageView avatarView;
    private MessageTextView contentView;
    private TextView countView;

    public DiscussViewHolder(Context context, View containerView) {
        super(context, containerView);
        titleView = (TextView) containerView.findViewById(R.id.dis_title);
        timeView = (TextView) containerView.findViewById(R.id.dis_time);
        avatarView = (ImageView) containerView.findViewById(R.id.user_icon);
        countView = (TextView) containerView.findViewById(R.id.dis_count);

        contentView = (MessageTextView) containerView.findViewById(R.id.dis_content);
    }

    @Override
    public void bind() {
        super.bind();

        if (item != null) {
            // Width the title may take: screen width minus a fixed 70dp. For example, a 1080px
            // screen at density 3 gives 1080 - 210 = 870px.
            int maxLength = ScreenUtil.getScreenWidth() - DensityUtil.dp(70.0F);

            String titleText = String.format("%1$s 《%2$s》", item.DISAction, item.DISBookName);
            TextPaint tp = titleView.getPaint();
            SpannableString s = null;
            // Pixel width of the full title as the title view's paint would draw it; it is
            // compared with maxLength just below.
            int refHeight = (int) tp.measureText(titleText);
            try {
                if ((maxLength - refHeight) < 0) {

                    // The overflow is compared with the width of the user name from its fourth
                    // character on. If the overflow is wider, the book name is cut to its first
                    // five characters plus "..."; otherwise the title stays whole. For example,
                    // 120px of overflow against an 80px name gives the short form.
                    int needSubHeadlineUserNameLengtn = refHeight - maxLength;
                    int headLineNameLength = (int) tp.measureText(item.DISUserName, 3, item.DISUserName.length());
                    if (needSubHeadlineUserNameLengtn > headLineNameLength) {
                        // A book name shorter than five characters throws here, as does a user
                        // name that is null or shorter than three characters in the measure above.
                        // The catch below then shows the full title.
                        titleText = String.format("%1$s 《%2$s》", item.DISAction, item.DISBookName.substring(0, 5) + "...");
                    } else {
                        titleText = String.format("%1$s 《%2$s》", item.DISAction, item.DISBookName);
                    }
                    s = new SpannableString(titleText);
                    // The color and bold spans cover the whole title text, so all three branches
                    // produce the same styling and differ only in the text.
                    s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3a3f47)), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                } else {
                    s = new SpannableString(titleText);
                    s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3a3f47)), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    s.setSpan(new StyleSpan(Typeface.BOLD), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }catch (Exception e){
                // On any failure while shortening, the row still gets a styled, untruncated title
                // instead of an empty one.
                Logger.exception(e);
                s = new SpannableString(titleText);
                s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_3a3f47)), 0, titleText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                s.setSpan(new StyleSpan(Typeface.BOLD), 0, titleText.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            titleView.setText(s);
            contentView.setMaxLines(2);
            // A null review becomes an empty string. Otherwise the text is parsed and then
            // formatted by ContentTextUtil before it is shown in at most two lines.
            String content = item.DISBookReview != null ? ContentTextUtil.format((CharSequence) ContentTextUtil.parse(item.DISBookReview).toString()).toString() : "";
            content = content.replaceAll("\\\\s+", " ");
            contentView.setText(content);
            contentView.ellipsizeAtLine(2);

            // The default avatar is set first, so a reused row does not keep the previous user's
            // picture when this item has no image URL.
            avatarView.setImageResource(R.drawable.homepage_default_avatar);
            if (!FormatUtils.isBlank(item.DISImgUrl)) {
                GlideLoaderUtil.loadDefault(avatarView, item.DISImgUrl);
            }

            timeView.setText(DateFormatUtil2.formatTime(item.DISTime));

            // Counts above 9999 are capped in the text; for example, 12000 is shown as "9999+".
            String discountString = item.DISCount > 9999 ? "9999+" : String.valueOf(item.DISCount);
            // Comment type 1 adds the reply label. Every other type, including 2 to 4 and any
            // unknown type, adds the like label.
            String discussString = item.DISCommentType == 1 ? discountString + context.getString(R.string.huifu) :
                    (item.DISCommentType == 2 || item.DISCommentType == 3 || item.DISCommentType == 4) ? discountString + context.getString(R.string.zan_one)
                            : discountString + context.getString(R.string.zan_one);
            countView.setText(discussString);

                // The book id is stored as the tag because bookDetailClickListener unboxes the tag
                // as a Long.
                titleView.setTag(item.DISBookId);
                titleView.setOnClickListener(bookDetailClickListener);

            // The count view and the whole row share one listener and carry the same item tag. The
            // listener tells them apart only by view id.
            countView.setTag(item);
            countView.setOnClickListener(commentClickListener);

            rootView.setTag(item);
            rootView.setOnClickListener(commentClickListener);
        }
    }

    private OnClickListener bookDetailClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // A missing tag or a tag that is not a Long makes this cast throw. The error is
                // logged and nothing opens.
                long bookId = (Long)v.getTag();
                ShowBookDetailItem bookDetailItem = new ShowBookDetailItem(bookId);
                QDBookDetailActivity.start(context, bookDetailItem);
            } catch (Exception e) {
                Logger.exception(e);
            }
        }
    };

    private OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view id is compared with dis_count below, so the comment detail screen learns
            // whether the count was tapped rather than the row.
            int id = v.getId();
            DiscoveryItem item = (DiscoveryItem) v.getTag();
            int bookType = item.DISBookType;
            int commentType = item.DISCommentType;
            long bookId = item.DISBookId;
            long commentId = item.DISCommentId;
            long chapterId = item.DISChapterId;
            String bookName = item.DISBookName;
            String bookAuthor = item.DISBookAuthor;
            String chapterName = item.DISChapterName;
            // Only book type 1 is handled, and both screens also need positive book and comment
            // ids. Any other combination makes the click do nothing.
            if (bookType == 1) {
                if (commentType == 1) {
                    if (bookId > 0 && commentId > 0) {
                        CommentItem commentItem = new CommentItem();
                        commentItem.id = commentId;
                        BookCommentDetailActivity.start(context, bookId, bookType, true, id == com.jaltelio.QDReader.traditional.R.id.dis_count, commentItem);
                    }
                } else if (commentType == 2 || commentType == 3 || commentType == 4) {
                    if (bookId > 0 && commentId > 0) {
                        // Comment types 2 to 4 open the chapter comment screen with the chapter id
                        // and name, passing 0 as the first argument.
                        ChapterCommentActivity.start(context, 0, bookId, bookName, bookAuthor, chapterId, chapterName, commentId, true);
                    }
                }
            }
        }
    };
}

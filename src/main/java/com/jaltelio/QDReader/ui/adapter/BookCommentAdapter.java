/*
 * Shows a list of book reviews in a RecyclerView, one row per review bean. The adapter keeps the
 * list given to setBookReviews, inflates the same row layout for every content position, and
 * passes each bean to its inner view holder's bind. bind fills in the reviewer, the book and the
 * reply count. It chooses the cover type and count unit from the book type, and hides the book
 * part when the book id is not positive. It also sets clicks to open the book detail or the review
 * detail, or to show a toast when the book is offline.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaltelio.QDReader.component.entity.CommentItem;
import com.jaltelio.QDReader.component.entity.homepage.BookReviewListBean;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BookCommentDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.List;

public class BookCommentAdapter extends BaseRecyclerAdapter {
    /**
     * Null until setBookReviews is called; getContentItemCount then reports zero rows and
     * getBookReview returns a null bean.
     */
    private List<BookReviewListBean> bookReviews;

    @Override
    public Object getItem(int position) {
        return getBookReview(position);
    }

    public BookCommentAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return bookReviews == null ? 0 : bookReviews.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Every content row uses this one layout, so viewType is ignored.
        View view = inflater.inflate(R.layout.v7_homepage_personal_book_comment_item, parent, false);
        return new BookCommentViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // bean is null when no list has been set; bind then leaves the row untouched.
        final BookReviewListBean bean = getBookReview(position);
        BookCommentViewHolder bookCommentViewHolder = ((BookCommentViewHolder) holder);
        bookCommentViewHolder.bind(bean);

    }

    public BookReviewListBean getBookReview(int position) {
        // Returns null when no list is set; an index outside the list makes List.get throw
        // IndexOutOfBoundsException rather than return null.
        return bookReviews == null ? null : bookReviews.get(position);
    }

    public void setBookReviews(List<BookReviewListBean> bookReviews) {
        // Keeps the caller's list reference and does not notify the adapter, so the caller must
        // refresh it after setting.
        this.bookReviews = bookReviews;
    }

    /**
     * A non-static inner class, so the book-area click listeners can reach the adapter's context
     * through BookCommentAdapter.this.
     */
    public class BookCommentViewHolder extends BaseViewHolder {
        private Context context;
        private ImageView bookCover;
        private MessageTextView content;
        private TextView bookName;
        private TextView bookTag;
        private TextView replyTime;
        private TextView replyCount;
        private ImageView bookTypeIcon;
        private TextView userName;
        private ImageView avatar;
        private View bookItemLayout;
        private View bookCoverLayout;

        BookCommentViewHolder(View itemView) {
            super(itemView);
            // Taken from the row view and used for resources and the review detail click, while
            // the book-area clicks use the adapter's context.
            context = itemView.getContext();
            bookCover = (ImageView) itemView.findViewById(R.id.bookCover);
            content = (MessageTextView) itemView.findViewById(R.id.tvComment);
            bookName = (TextView) itemView.findViewById(R.id.bookName);
            bookTag = (TextView) itemView.findViewById(R.id.bookTag);
            replyTime = (TextView) itemView.findViewById(R.id.replyTime);
            replyCount = (TextView) itemView.findViewById(R.id.replyCount);
            bookTypeIcon = (ImageView) itemView.findViewById(R.id.booktype);
            userName = (TextView) itemView.findViewById(R.id.userName);
            avatar = (ImageView) itemView.findViewById(R.id.userAvator);
            bookItemLayout = itemView.findViewById(R.id.bookItemLayout);
            bookCoverLayout = itemView.findViewById(R.id.bookCoverLayout);
        }

        /**
         * Visibility, text and listeners are set both ways in each branch because RecyclerView
         * reuses holders. A null bean changes nothing, so the row keeps the values from its last
         * binding.
         */
        public void bind(final BookReviewListBean bean) {
            if (bean != null) {
                userName.setText(bean.getNickName());
                //头像加载
                GlideLoaderUtil.loadCircle(avatar, bean.getHeadImage(), R.drawable.user_default, R.drawable.user_default);

                // A non-positive book id marks the book as offline. The cover and title are
                // hidden, the tag line shows the offline text, and tapping the book area only
                // shows a short toast.
                if (bean.getBookId() <= 0) {
                    bookCoverLayout.setVisibility(View.GONE);
                    bookName.setVisibility(View.GONE);
                    bookTag.setText(R.string.offline_book);
                    bookItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QDToast.show(BookCommentAdapter.this.context, R.string.offline_book, Toast.LENGTH_SHORT);
                        }
                    });
                } else {
                    bookCoverLayout.setVisibility(View.VISIBLE);
                    bookName.setVisibility(View.VISIBLE);
                    // Starts empty and stays empty for an audio book whose count is zero, so that
                    // tag line is built with an empty count part.
                    String words = "";
                    long wordCount = bean.getWordsCount();
                    // Type 3 gets the comic icon, the count with the hua unit and a COMIC cover.
                    // Type 2 gets the audio icon and an AUDIO cover. Every other type hides the
                    // icon and uses the zi unit with a BOOK cover.
                    if (bean.getBookType() == 3) { //漫画
                        bookTypeIcon.setVisibility(View.VISIBLE);
                        bookTypeIcon.setImageResource(R.drawable.v7_ic_manhua_baise);
                        words = NumberFormatUtil.formatCount(wordCount) + context.getResources().getString(R.string.hua);
                        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC,
                                bean.getBookId(), bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
                    } else if (bean.getBookType() == 2) { //听书
                        bookTypeIcon.setVisibility(View.VISIBLE);
                        bookTypeIcon.setImageResource(R.drawable.v7_ic_tingshu_baise);
                        // Only audio skips a zero count; comics and books show the formatted count
                        // even when it is zero.
                        if (wordCount > 0) {
                            words = NumberFormatUtil.formatCount(wordCount) + context.getResources().getString(R.string.ji);
                        }
                        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.AUDIO,
                                bean.getBookId(), bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
                    } else { //书籍
                        bookTypeIcon.setVisibility(View.GONE);
                        words = NumberFormatUtil.formatCount(wordCount) + context.getResources().getString(R.string.zi);
                        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK,
                                bean.getBookId(), bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
                    }
                    // Replaces any offline-toast listener left on a recycled row with one that
                    // opens the book detail for this id and type.
                    bookItemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityLauncher.openBookDetailByType(BookCommentAdapter.this.context, bean.getBookId(), bean.getBookType());
                        }
                    });
                    // A blank name is shown as an empty string instead of being passed through.
                    bookName.setText(FormatUtils.isBlank(bean.getBookName())? "" : bean.getBookName());
                    bookTag.setText(DateFormatUtil.joinNonBlank(bean.getAuthorName(), bean.getCategoryName(),
                            bean.getBookStatus(), words));
                }
                // Runs for both offline and online books.
                replyTime.setText(DateFormatUtil2.formatTime(bean.getDate()));
                content.setText(bean.getContent());

                //回复总数量显示
                if (bean.getReviewId() > 0 && bean.getReplyCount() > 0) {
                    // The review id and the reply count must both be positive to show a capped
                    // count with the reply label. Otherwise only the label is shown, with the same
                    // grey icon either way.
                    replyCount.setText(NumberFormatUtil.formatCountCapped(bean.getReplyCount(),
                            context.getResources().getString(R.string.huifu)));
                    replyCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_pinglun2_huise, 0, 0, 0);
                } else {
                    replyCount.setText(context.getResources().getString(R.string.huifu));
                    replyCount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_pinglun2_huise, 0, 0, 0);
                }

                // Set on every bind, so a reused row never keeps the previous review's id.
                itemView.setTag(bean.getReviewId());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The book id is checked again when the row is tapped: an offline book
                        // gets a long toast instead of opening the review detail.
                        if (bean.getBookId() > 0) {
                            CommentItem item = new CommentItem();
                            // Only the review id is filled in on the CommentItem passed to the
                            // detail screen.
                            item.id = bean.getReviewId();
                            BookCommentDetailActivity.start(context, bean.getBookId(), bean.getBookType(), bean.getBookId() > 0, false, item);
                        } else {
                            QDToast.show(context, context.getString(R.string.zuopinshilianle), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        }
    }
}

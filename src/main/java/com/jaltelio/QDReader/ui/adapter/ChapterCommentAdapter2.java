/*
 * Shows a list of chapter comments in a RecyclerView, one row per bean. The adapter keeps the list
 * from setChapterReviews, inflates the same row layout for each content position, and passes the
 * bean to the static view holder's bind. bind fills in the avatar, name and comment, builds the
 * chapter line, and shows or hides the quoted text. It also colours the like count by the liked
 * flag and makes the row open the chapter comment screen.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.homepage.ChapterReviewListBean;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.textview.MessageTextView;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.ChapterCommentActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.widget.QDCollapsedTextView;

import java.util.List;

public class ChapterCommentAdapter2 extends BaseRecyclerAdapter {
    /**
     * Null until setChapterReviews is called, and counted as zero rows until then.
     */
    private List<ChapterReviewListBean> chapterReviews;

    @Override
    public Object getItem(int position) {
        return getChapterReview(position);
    }

    public ChapterCommentAdapter2(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return chapterReviews == null ? 0 : chapterReviews.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.v7_homepage_personal_chapter_comments_item, parent, false);
        return new ChapterCommentViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterReviewListBean bean = getChapterReview(position);
        ChapterCommentViewHolder chapterCommentViewHolder = ((ChapterCommentViewHolder) holder);
        chapterCommentViewHolder.bind(bean);
    }

    public ChapterReviewListBean getChapterReview(int position) {
        // A null list gives a null bean, which bind ignores; an out-of-range index makes List.get
        // throw.
        return chapterReviews == null ? null : chapterReviews.get(position);
    }

    public void setChapterReviews(List<ChapterReviewListBean> chapterReviews) {
        // Keeps the reference without notifying the adapter, so the caller must refresh it after
        // setting.
        this.chapterReviews = chapterReviews;
    }

    /**
     * A static class, so it holds no adapter reference and takes its context from the row view.
     */
    public static class ChapterCommentViewHolder extends BaseViewHolder {
        private Context context;
        private MessageTextView content;
        private QDCollapsedTextView referContent;
        private TextView chapterName;
        private TextView likeCount;
        private TextView userName;
        private ImageView avatar;
        private View referContentLayout;

        ChapterCommentViewHolder(View itemView) {
            super(itemView);
            context = itemView.getContext();
            content = (MessageTextView) itemView.findViewById(R.id.content);
            referContent = (QDCollapsedTextView) itemView.findViewById(R.id.refferContent);
            chapterName = (TextView) itemView.findViewById(R.id.chapterName);
            likeCount = (TextView) itemView.findViewById(R.id.likeCount);
            userName = (TextView) itemView.findViewById(R.id.userName);
            avatar = (ImageView) itemView.findViewById(R.id.userAvator);
            referContentLayout = itemView.findViewById(R.id.refferContentLayout);
        }

        public void bind(final ChapterReviewListBean bean) {
            if (bean != null) {
                //头像加载
                GlideLoaderUtil.loadCircle(avatar, bean.getHeadImage(), R.drawable.user_default, R.drawable.user_default);
                userName.setText(bean.getNickName());
                content.setText(bean.getContent());
                // A blank chapter name makes the line INVISIBLE, which keeps its space in the
                // layout, unlike GONE.
                if (FormatUtils.isBlank(bean.getChapterName())) {
                    chapterName.setVisibility(View.INVISIBLE);
                } else {
                    chapterName.setVisibility(View.VISIBLE);
                    String chapter;
                    if (FormatUtils.isBlank(bean.getBookName())) { //若bookName为空，只显示chapterName，否则bookName和chapterName都显示
                        chapter = bean.getChapterName();
                    } else {
                        // With a book name, the line is the prefix string, then the book name in
                        // 《》 brackets, then the chapter name. For book X and chapter Ch1 this
                        // gives prefix + 《X》Ch1.
                        chapter = context.getResources().getString(R.string.benzhangshuo) +"《" + bean.getBookName() + "》" + bean.getChapterName();
                    }
                    chapterName.setText(chapter);
                }
                // Visibility is judged on the trimmed text, so a quote made only of whitespace
                // hides the layout.
                if (FormatUtils.isBlank(bean.getRefferContent().trim())) {
                    referContentLayout.setVisibility(View.GONE);
                } else {
                    referContentLayout.setVisibility(View.VISIBLE);
                }
                // The text is set even when the layout is hidden. Only leading whitespace is
                // stripped, so "  quote " becomes "quote ".
                referContent.setText(bean.getRefferContent().replaceAll("^\\s+", ""));

                //点赞
                if (bean.getLikeCount() <= 0) {
                    // A zero or negative count shows only the like label; a positive count goes
                    // through formatCountCapped with that label.
                    likeCount.setText(context.getResources().getString(R.string.zan_one));
                } else {
                    likeCount.setText(NumberFormatUtil.formatCountCapped(bean.getLikeCount(),
                            context.getResources().getString(R.string.zan_one)));
                }
                // Colour and icon both follow isIsLiked, red when liked and grey otherwise, and
                // both are reset on every bind.
                likeCount.setTextColor(ContextCompat.getColor(context,
                        bean.isIsLiked() ? R.color.color_ed424b : R.color.color_838a96));
                likeCount.setCompoundDrawablesWithIntrinsicBounds(bean.isIsLiked() ? R.drawable.v7_ic_zan2_hongse : R.drawable.v7_ic_zan2_huise, 0, 0, 0);

                itemView.setTag(bean.getReviewId());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the chapter comment screen for this review's book, chapter and
                        // review id.
                        ChapterCommentActivity.start(context, 0, bean.getBookId(),
                                bean.getBookName(), bean.getAuthorName(), bean.getChapterId(),
                                bean.getChapterName(), bean.getReviewId(), true);
                    }
                });
            }
        }
    }
}

/*
 * Lists the comments on one chapter as header rows followed by regular comment rows. Header rows
 * are bound by CommentHeaderHolder. On the first header only, and only when showEmptyHeader is on,
 * it shows a block with the book's name, info and cover that opens the book detail page or the
 * reader at this chapter. Both holder kinds share one OnViewPositionListener, which each holder
 * receives when it is created, so setCommentListener must run before rows are built. The book
 * name, info, book id, chapter id and reply flag are kept as fields and passed into every header
 * bind.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.bll.listener.OnViewPositionListener;
import com.jaltelio.QDReader.component.entity.ChapterCommentItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.activity.QDReaderActivity;

import java.util.ArrayList;

/**
 * 章评详情 adapter
 */
public class ChapterCommentAdapter extends BaseRecyclerAdapter {
    private ArrayList<ChapterCommentItem> headerItems;
    private ArrayList<ChapterCommentItem> commentItems;
    private int sortType;
    private OnViewPositionListener commentListener;
    private String bookName;
    private String bookInfo;
    private long chapterId;
    private long bookId;
    private boolean showEmptyHeader;
    private boolean canReply;

    private boolean hasExtraComments;

    @Override
    public Object getItem(int position) {
        return getComment(position);
    }

    public ChapterCommentAdapter(Context context) {
        super(context);
        this.headerItems = new ArrayList<ChapterCommentItem>();
        this.commentItems = new ArrayList<ChapterCommentItem>();
    }

    /**
     * Stores the caller's own list. If that list is empty and showEmptyHeader is already on, a
     * null is appended to it so that one header row still appears to carry the book block.
     * setShowEmptyHeader must therefore be called before this for the placeholder to be added.
     */
    public void setHeaderItems(ArrayList<ChapterCommentItem> headerItems) {
        this.headerItems = headerItems;
        if (headerItems.size() == 0 && this.showEmptyHeader) {
            headerItems.add(null);
        }
    }

    public void setCommentItems(ArrayList<ChapterCommentItem> commentItems) {
        if (commentItems != null) {
            this.hasExtraComments = true;
            this.commentItems = commentItems;
        }
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public void setCommentListener(OnViewPositionListener commentListener) {
        this.commentListener = commentListener;
    }

    @Override
    public int getHeaderItemCount() {
        // The null placeholder is counted too, so a list holding only null gives one header.
        if (this.headerItems != null && this.headerItems.size() > 0) {
            return this.headerItems.size();
        }
        return 0;
    }

    @Override
    public int getContentItemCount() {
        return this.commentItems == null ? 0 : this.commentItems.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int headerViewType) {
        View view = inflater.inflate(R.layout.chapter_comment_header_list_item, parent, false);
        CommentHeaderHolder commentHeaderHolder = new CommentHeaderHolder(this.context, view);
        // The listener is captured at creation, so a later setCommentListener does not reach
        // holders already built.
        commentHeaderHolder.setPositionListener(this.commentListener);
        return commentHeaderHolder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.chapter_comment_list_item, parent, false);

        ChapterCommentViewHolder commentViewHolder = new ChapterCommentViewHolder(this.context, view);
        commentViewHolder.setPositionListener(this.commentListener);
        return commentViewHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int headerPosition) {
        CommentHeaderHolder commentHeaderHolder = (CommentHeaderHolder) holder;
        // Passes the total number of headers so the holder can tell which header is the last.
        commentHeaderHolder.bindHeader(this.headerItems.get(headerPosition), headerPosition, 1, this.bookName, this.bookInfo, this.bookId, this.chapterId, this.showEmptyHeader, this.canReply, this.headerItems.size());
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChapterCommentViewHolder commentHolder = (ChapterCommentViewHolder) holder;
        // Content rows are bound with 2 where header rows pass 1.
        commentHolder.bindData(getComment(position), position, 2);
    }

    public ChapterCommentItem getComment(int position) {
        // A missing list, or any position at or beyond the list size, gives null instead of
        // throwing.
        return this.commentItems == null || this.commentItems.size() <= position ? null : this.commentItems.get(position);
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * The chapter id set here is the chapter that the header's reader link opens.
     */
    public void setBookInfo(long chapterId, String bookInfo) {
        this.chapterId = chapterId;
        this.bookInfo = bookInfo;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setShowEmptyHeader(boolean showEmptyHeader) {
        this.showEmptyHeader = showEmptyHeader;
    }

    public void setCanReply(boolean canReply) {
        this.canReply = canReply;
    }

    class CommentHeaderHolder extends ChapterCommentViewHolder {
        private TextView bookInfoText;
        private TextView bookNameText;
        private View contentLayout;
        private View headerLayout;
        private ImageView bookCoverImage;
        private TextView moreText;

        public CommentHeaderHolder(Context context, View itemView) {
            super(context, itemView);
        }

        /**
         * Binds the header as a normal comment first, then adjusts the parts that only a header
         * has.
         */
        public void bindHeader(ChapterCommentItem item, int position, int from, String bookName, String bookInfo, final long bookId, final long chapterId, boolean showEmptyHeader, boolean canReply, int total) {
            super.bindData(item, position, from);
            // A null item is the placeholder added by setHeaderItems, so its comment body is
            // hidden and only the book block can show.
            if (item == null) {
                this.contentLayout.setVisibility(View.GONE);
            } else {
                this.contentLayout.setVisibility(View.VISIBLE);
            }
            // The book block shows only on the first header, and only when showEmptyHeader is on.
            if (position == 0 && showEmptyHeader) {
                if (this.headerLayout != null) {
                    if (this.bookNameText != null) {
                        this.bookNameText.setText(bookName);
                    }
                    if (this.bookInfoText != null) {
                        this.bookInfoText.setText(bookInfo);
                    }
                    if (this.bookCoverImage != null) {
                        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, bookId, this.bookCoverImage, R.drawable.defaultcover, R.drawable.defaultcover);
                    }
                    if (this.moreText != null) {
                        this.moreText.setText(context.getResources().getString(R.string.zhangjie_yuanwen));
                    }
                    // Tapping the cover opens the book detail page for bookId.
                    this.bookCoverImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, QDBookDetailActivity.class);
                            intent.putExtra("ShowBookDetailItem", new ShowBookDetailItem(bookId));
                            context.startActivity(intent);
                        }
                    });
                    // Tapping the block opens the reader at this chapter, with FromSource set to
                    // "bookinfo".
                    this.headerLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, QDReaderActivity.class);
                            intent.putExtra("QDBookId", bookId);
                            intent.putExtra("ChapterId", chapterId);
                            intent.putExtra("FromSource", "bookinfo");
                            context.startActivity(intent);
                        }
                    });
                    this.headerLayout.setVisibility(View.VISIBLE);
                }

            } else {
                this.headerLayout.setVisibility(View.GONE);
            }
            // On the last header the regular divider is hidden.
            if (total - 1 == position) {
                divideLine.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Runs the parent's view lookups first, then finds the header-only views in the same
         * layout.
         */
        @Override
        protected void initViews(View itemView) {
            super.initViews(itemView);
            this.headerLayout = itemView.findViewById(R.id.layoutHeader);
            this.contentLayout = itemView.findViewById(R.id.layoutContent);
            this.bookNameText = (TextView) itemView.findViewById(R.id.tvBookName);
            this.bookInfoText = (TextView) itemView.findViewById(R.id.tvBookInfo);
            this.moreText = (TextView) itemView.findViewById(R.id.tvMore);
            this.bookCoverImage = (ImageView) itemView.findViewById(R.id.ivBookCover);
        }
    }
}

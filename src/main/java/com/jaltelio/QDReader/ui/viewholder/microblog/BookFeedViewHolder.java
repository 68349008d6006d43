/*
 * Adds a book block (cover, name, author, other info) to a standard feed row. inflateExtra swaps
 * the stub for the book layout during view setup. bindData first binds the shared row through the
 * parent, then fills the block from the item's book entry. The parent's extraView handling tags
 * the block and routes its clicks.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedBookItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.QDBookTypeHelper;
import com.jaltelio.QDReader.traditional.R;

public class BookFeedViewHolder extends FeedViewHolder {
    private TextView bookNameText;
    private TextView bookAuthorText;
    private TextView bookInfoText;
    private ImageView coverView;

    public BookFeedViewHolder(View v) {
        super(v);
    }

    public BookFeedViewHolder(View v, View.OnClickListener listener) {
        super(v, listener);
    }

    @Override
    protected void inflateExtra() {
        contentStub.setLayoutResource(R.layout.microblog_item_book_layout);
        extraView = contentStub.inflate();
        coverView = extraView.findViewById(R.id.ivBookCover);
        bookNameText = extraView.findViewById(R.id.tvBookName);
        bookAuthorText = extraView.findViewById(R.id.tvBookAuthor);
        bookInfoText = extraView.findViewById(R.id.tvBookInfo);
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item) {
        super.bindData(position, item);
        MicroBlogFeedBookItem book = item.getBookItem();
        // A row without a book entry leaves the block's views as they were.
        if (book != null) {
            // The cover is resolved from the book id and book type together.
            QDBookTypeHelper.setBookCover(book.getBookId(), book.getBookType(), coverView);
            bookNameText.setText(book.getBookName());
            bookAuthorText.setText(book.getAuthorName());
            bookInfoText.setText(book.getBookOtherInfo());
        }
    }

}

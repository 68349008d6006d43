/*
 * Adds a block with a cover, title and intro to a feed row. inflateExtra inflates the sc layout
 * into the stub. bindData binds the shared row through the parent, then fills the block from the
 * item's sc entry.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedSCItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.component.entity.QDBookTypeHelper;
import com.jaltelio.QDReader.traditional.R;

public class ScFeedViewHolder extends FeedViewHolder {
    protected TextView titleText;
    protected TextView infoText;
    protected ImageView coverImage;

    public ScFeedViewHolder(View v, View.OnClickListener listener) {
        super(v, listener);
    }

    @Override
    protected void inflateExtra() {
        contentStub.setLayoutResource(R.layout.microblog_item_sc_layout);
        extraView = contentStub.inflate();
        coverImage = extraView.findViewById(R.id.iv_cover);
        titleText = extraView.findViewById(R.id.tv_title);
        infoText = extraView.findViewById(R.id.tv_info);
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item) {
        super.bindData(position, item);
        MicroBlogFeedSCItem sc = item.getScItem();
        if (sc != null) {
            // The book type is fixed to QDBookType.TEXT; only the book id comes from the entry.
            QDBookTypeHelper.setBookCover(sc.getBookId(), QDBookType.TEXT.getValue(), coverImage);
            titleText.setText(sc.getScName());
            infoText.setText(sc.getScIntro());
        }
    }
}

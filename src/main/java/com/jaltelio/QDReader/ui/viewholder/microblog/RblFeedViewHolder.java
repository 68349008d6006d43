/*
 * Shows a feed row with a three-cover block. inflateExtra puts the rbl layout in the stub and
 * sizes the overlapping cover view. bindData runs the parent chain before it fills the name,
 * creator, info and three book covers from the item's rbl entry.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedRBLItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

public class RblFeedViewHolder extends BookFeedViewHolder {
    protected TextView nameText;
    protected TextView creatorText;
    protected TextView infoText;
    /**
     * This field is separate from the private coverView in BookFeedViewHolder; only this one is
     * assigned in inflateExtra below.
     */
    protected QDTripleOverloppedImageView coverView;

    public RblFeedViewHolder(View v, View.OnClickListener listener) {
        super(v, listener);
    }

    @Override
    protected void inflateExtra() {
        contentStub.setLayoutResource(R.layout.microblog_item_rbl_layout);
        extraView = contentStub.inflate();
        coverView = extraView.findViewById(R.id.ivBookCover);
        // Each cover is 42x56dp, converted to pixels before the overlap divisor is reset.
        coverView.setCoverSize(DensityUtil.dp2px(42f), DensityUtil.dp2px(56f));
        coverView.resetOverlapDivisor();
        nameText = extraView.findViewById(R.id.tvName);
        creatorText = extraView.findViewById(R.id.tvCreator);
        infoText = extraView.findViewById(R.id.tvInfo);
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item) {
        super.bindData(position, item);
        MicroBlogFeedRBLItem rbl = item.getRblItem();
        if (rbl != null) {
            nameText.setText(rbl.getName());
            creatorText.setText(rbl.getCreatorName());
            infoText.setText(rbl.getOtherInfo());
            coverView.setBookCovers(rbl.getLeftBookId(), rbl.getMiddleBookId(), rbl.getRightBookId());
        }
    }

}

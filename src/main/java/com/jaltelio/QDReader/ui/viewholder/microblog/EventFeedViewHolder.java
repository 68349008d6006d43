/*
 * Adds an ad image block to a feed row. inflateExtra inflates the event layout into the stub and
 * finds the AdView. bindData binds the shared row through the parent before showing the event's
 * ad.
 */
package com.jaltelio.QDReader.ui.viewholder.microblog;

import android.view.View;

import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedEventItem;
import com.jaltelio.QDReader.component.entity.MicroBlog.MicroBlogFeedItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.AdView;

public class EventFeedViewHolder extends FeedViewHolder {
    private AdView adView;

    public EventFeedViewHolder(View v, View.OnClickListener listener) {
        super(v, listener);
    }

    @Override
    protected void inflateExtra() {
        contentStub.setLayoutResource(R.layout.microblog_item_event_layout);
        extraView = contentStub.inflate();
        adView = extraView.findViewById(R.id.ivAd);
    }

    @Override
    public void bindData(int position, MicroBlogFeedItem item) {
        super.bindData(position, item);
        MicroBlogFeedEventItem event = item.getEventItem();
        if (event != null) {
            // The ad is bound and shown only when the event image string is non-empty; otherwise
            // the AdView is hidden.
            if (event.getEventImg().length() > 0) {
                adView.bindItem(event.getAdItem());
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }
}

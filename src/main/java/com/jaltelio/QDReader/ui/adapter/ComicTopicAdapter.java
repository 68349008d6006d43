/*
 * Lists comic topics with a cover, title and description, and draws a bottom divider under every
 * row except the last. Clicking a row records a tracking event with the topic's Id and hands the
 * topic's ActionUrl to the deep-link router. Any failure in parsing or routing is caught and
 * logged, so a bad URL does not end the click with an exception. setItems stores the list without
 * refreshing the adapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicTopic;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class ComicTopicAdapter extends BaseRecyclerAdapter {
    private ArrayList<ComicTopic> topics;

    @Override
    public Object getItem(int position) {
        return getComicTopic(position);
    }

    public ComicTopicAdapter(Context context) {
        super(context);
    }

    public void setItems(ArrayList<ComicTopic> topics) {
        this.topics = topics;
    }

    @Override
    protected int getContentItemCount() {
        return null == topics ? 0 : topics.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_comic_topic_list, parent, false);
        return new TopicViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicViewHolder viewHolder = (TopicViewHolder) holder;
        // With an empty list no row is bound here, which matches getContentItemCount already
        // returning zero in that case.
        if (null != topics && !topics.isEmpty()) {
            final ComicTopic item = getComicTopic(position);
            if (null != item) {
                item.Pos = position;
                // Uses the same empty-topic drawable for both drawable arguments.
                GlideLoaderUtil.loadWithPlaceholder(viewHolder.coverView, item.Image, R.drawable.v693_comic_topic_empty, R.drawable.v693_comic_topic_empty, 2);
                // Removes any background drawable from the cover view before the image is shown.
                viewHolder.coverView.setBackgroundDrawable(null);
                viewHolder.titleView.setText(item.Name);
                viewHolder.introView.setText(item.Description);

                // Only the last row drops the divider: with three topics, rows 0 and 1 show it and
                // row 2 hides it. Both branches set visibility, so a recycled row does not keep
                // its previous state.
                if (position != topics.size() - 1) {
                    viewHolder.bottomLine.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bottomLine.setVisibility(View.GONE);
                }

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UedasUidLoader.track("qd_C_zhuantilist_comic_bclick", false, new IdNamePair(20162018, String.valueOf(item.Id)));
                        openUrl(item.ActionUrl);
                    }
                });
            }
        }
    }

    protected void openUrl(String actionUrl) {
        // A null ActionUrl makes Uri.parse throw; that exception, like any failure from the
        // router, is caught here and only logged.
        try {
            DeepLinkRouter.updateConfig(context, Uri.parse(actionUrl));
        } catch (Exception e) {
			Logger.exception(e);
        }
    }

    public ComicTopic getComicTopic(int position) {
        // Returns null only when no list is set; an out-of-range position throws.
        return null == topics ? null : topics.get(position);
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverView;
        private TextView titleView;
        private TextView introView;
        private View bottomLine;

        public TopicViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.topicCover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            introView = (TextView) itemView.findViewById(R.id.intro);
            bottomLine = itemView.findViewById(R.id.bottom_short_line);
        }
    }
}

/*
 * Binds a comic topic row: loads the cover from the comic's CoverUrl and shows the comic name as
 * the title.
 */
package com.jaltelio.QDReader.ui.viewholder.comic;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

public class ComicTopicViewHolder extends ComicTopicDetailViewHolder{

    private ImageView coverImage;
    private TextView titleText;

    public ComicTopicViewHolder(View rootView) {
        super(rootView);

        coverImage = (ImageView) rootView.findViewById(R.id.topicCover);
        titleText = (TextView) rootView.findViewById(R.id.title);
    }

    @Override
    public void bindData() {
        // Expects item to be set. Only a missing comic returns early, which leaves the previous
        // cover and title in place.
        ComicBookItem comicBookeItem = item.comicBookeItem;
        if (comicBookeItem == null)return;
        // The v693_comic_topic_empty drawable is both the placeholder and the error image, and the
        // trailing 2 is passed straight to GlideLoaderUtil.
        GlideLoaderUtil.loadWithPlaceholder(coverImage, comicBookeItem.CoverUrl,
                R.drawable.v693_comic_topic_empty,
                R.drawable.v693_comic_topic_empty, 2);

        titleText.setText(comicBookeItem.ComicName);
    }
}

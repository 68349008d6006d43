/*
 * Fills an author row in the search results: a circular avatar, the name, a description line and a
 * level badge. A tap opens the author's home page. bind works on the item and keyword inherited
 * from SearchItemViewHolder. The context is taken from the item view in the constructor, so the
 * level strings and the activity launch can use it.
 */
package com.jaltelio.QDReader.ui.viewholder.searchresult;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDHomePageInfoActivity;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;

public class SearchAuthorHolder extends SearchItemViewHolder {

    private View authorItem;
    private ImageView authorImage;
    private TextView authorNameView;
    private TextView authorBookView;
    private ImageView authorLevelIcon;

    public SearchAuthorHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        authorItem = itemView.findViewById(R.id.author_item);
        authorImage = (ImageView) itemView.findViewById(R.id.authorImage);
        authorNameView = (TextView) itemView.findViewById(R.id.authorName);
        authorBookView = (TextView) itemView.findViewById(R.id.authorBook);
        authorLevelIcon = (ImageView) itemView.findViewById(R.id.author_level_tag);

    }

    @Override
    public void bind() {
        if (item != null) {
            // user_default serves as both the placeholder and the error image for the avatar.
            GlideLoaderUtil.loadCircle(authorImage, item.RealImageUrl, R.drawable.user_default, R.drawable.user_default);
            if (TextUtils.isEmpty(keyword)) {
                authorNameView.setText(item.AuthorName);
            } else {
                authorNameView.setText(item.AuthorName);
            }

            // The level text is matched against localized resource strings. The two named levels
            // must match exactly. The plain level string followed by a digit from 1 to 6 picks the
            // numbered badge, ignoring case; for example, that string plus "3" selects v7_ic_lv3.
            // Any other text, "7" included, and a null level fall back to v7_ic_zuojia.
            if (item.AuthorLevel != null) {
                if (item.AuthorLevel.equals(context.getString(R.string.author_level_baijin))) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_baijin);
                } else if (item.AuthorLevel.equals(context.getString(R.string.author_level_dashen))) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_dashen);
                } else if (item.AuthorLevel.equalsIgnoreCase(context.getString(R.string.author_level_putong) + "1")) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_lv1);
                } else if (item.AuthorLevel.equalsIgnoreCase(context.getString(R.string.author_level_putong) + "2")) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_lv2);
                } else if (item.AuthorLevel.equalsIgnoreCase(context.getString(R.string.author_level_putong) + "3")) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_lv3);
                } else if (item.AuthorLevel.equalsIgnoreCase(context.getString(R.string.author_level_putong) + "4")) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_lv4);
                } else if (item.AuthorLevel.equalsIgnoreCase(context.getString(R.string.author_level_putong) + "5")) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_lv5);
                } else if (item.AuthorLevel.equalsIgnoreCase(context.getString(R.string.author_level_putong) + "6")) {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_lv6);
                } else {
                    authorLevelIcon.setImageResource(R.drawable.v7_ic_zuojia);
                }
            } else {
                authorLevelIcon.setImageResource(R.drawable.v7_ic_zuojia);
            }

            authorBookView.setText(item.AuthorDesc);
            // The listener reads the holder's item field when it runs, so a tap uses whichever
            // item was bound last.
            authorItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name and id go in as the AuthorName and AuthorId extras. The click is
                    // then tracked with the item's AlgInfo and keyword fields.
                    Intent intent = new Intent(context, QDHomePageInfoActivity.class);
                    intent.putExtra("AuthorName", item.AuthorName);
                    intent.putExtra("AuthorId", item.AuthorId);
                    context.startActivity(intent);
                    UedasUidLoader.track("qd_G33", false,
                            new IdNamePair(20161024, item.AlgInfo),
                            new IdNamePair(20161025, item.keyword),
                            new IdNamePair(20162009, "search"));
                }
            });
        }
    }
}

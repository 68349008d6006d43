/*
 * Fills a book list row in the search results: up to three overlapping covers, the list name, a
 * colored type badge, and a line with the author, book count and collect count. A tap tracks a
 * click event and opens the list's detail screen with its BookListId. bind reads the item and
 * keyword inherited from SearchItemViewHolder.
 */
package com.jaltelio.QDReader.ui.viewholder.searchresult;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.RecomBookListDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.search.SearchItemViewHolder;
import com.jaltelio.QDReader.ui.widget.QDTripleOverloppedImageView;

public class SearchBookListHolder extends SearchItemViewHolder implements View.OnClickListener {

    private RelativeLayout rootLayout;

    private QDTripleOverloppedImageView coverView;
    private TextView nameView;
    private TextView signatureView;
    private TextView descriptionView;

    public SearchBookListHolder(View itemView) {
        super(itemView);


        rootLayout = (RelativeLayout) itemView.findViewById(R.id.layoutRoot);
        coverView = (QDTripleOverloppedImageView) itemView.findViewById(R.id.booklist_cover);
        nameView = (TextView) itemView.findViewById(R.id.booklist_item_name);
        signatureView = (TextView) itemView.findViewById(R.id.tvSignature);
        descriptionView = (TextView) itemView.findViewById(R.id.booklist_item_description);

        // resetOverlapDivisor runs once, when the holder is created, not on each bind.
        coverView.resetOverlapDivisor();
        itemView.setOnClickListener(this);
    }

    @Override
    public void bind() {
        if (item != null) {
            nameView.setLineSpacing(0, 1.0f);
            // Highlighting runs only when a keyword is set and the name contains it.
            if (TextUtils.isEmpty(keyword) || !item.BookListName.contains(keyword)) {
                nameView.setText(item.BookListName);
            } else {
                DateFormatUtil.highlightText(item.BookListName, keyword, nameView);
            }

            // The first id goes to the middle argument, and the second and third go to the outer
            // ones. The outer ones are filled only when there are more than two ids. So [a, b]
            // gives (0, a, 0) and [a, b, c] gives (b, a, c), with 0 passed for a missing cover.
            coverView.setBookCovers(item.BookListCoverIds.size() > 2 ? item.BookListCoverIds.get(1) : 0,
                    item.BookListCoverIds.size() > 0 ? item.BookListCoverIds.get(0) : 0,
                    item.BookListCoverIds.size() > 2 ? item.BookListCoverIds.get(2) : 0);

            if (TextUtils.isEmpty(item.BookListTypeName)) {
                signatureView.setVisibility(View.GONE);
            } else {
                signatureView.setText(item.BookListTypeName);
                signatureView.setVisibility(View.VISIBLE);
                // The badge's existing background is recolored in SRC mode with the color for
                // BookListType. A badge with no background is left as it is.
                Drawable drawable = signatureView.getBackground();
                if (drawable != null) {
                    drawable.setColorFilter(getTypeColor(item.BookListType), PorterDuff.Mode.SRC);
                }
            }

            String authorName = item.BookListAuthorName;
            // Each count is followed by its unit string from resources, and the parts are joined
            // with divider.
            String shu = item.BookListBookCounts + context.getString(R.string.bu);
            String shoucang = item.BookListCollectCounts + context.getString(R.string.shoucang);
            String info=authorName+divider+shu+divider+shoucang;


            if(!TextUtils.isEmpty(keyword)&&info.contains(keyword)){
                DateFormatUtil.highlightText(info, keyword, descriptionView);
            }else{
                descriptionView.setText(authorName + divider + shu + divider + shoucang);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if(item!=null){
            Logger.d("BookList","跳转书单");
            UedasUidLoader.track("qd_G24", false,
                    new IdNamePair(20161023, String.valueOf(item.BookListId)),
                    new IdNamePair(20161025, keyword));
            Intent intent = new Intent();
            intent.setClass(context, RecomBookListDetailActivity.class);
            intent.putExtra("RecomBookListId", item.BookListId);
            context.startActivity(intent);
        }
    }

    /**
     * Maps a book list type to a badge color. Types 1, 2, 3, 4 and 5 each have their own color,
     * every type above 100 shares the color of type 2, and anything else, such as 0 or 50, gets
     * black.
     */
    private static int getTypeColor(int type){
        if (type == 1) {
            return Color.parseColor("#FFB900");
        } else if (type == 2 || type > 100) {
            return Color.parseColor("#F76063");
        } else if (type == 4) {
            return Color.parseColor("#28CC50");
        } else if (type == 3) {
            return Color.parseColor("#2E97FF");
        } else if (type == 5) {
            return Color.parseColor("#A377E6");
        }
        return Color.parseColor("#000000");
    }
}

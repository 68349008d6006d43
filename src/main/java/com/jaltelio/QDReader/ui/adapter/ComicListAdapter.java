/*
 * Lists comic books in a RecyclerView, showing a cover, name, intro, author and a one-line info
 * string built from the category, the extra tag and the section count. setItems replaces the list
 * and refreshes the whole adapter. Binding stamps each item's Pos with its position and attaches a
 * click handler that records a tracking event and opens the detail screen for the item's CmId.
 * When the info string ends up blank, both the info line and the author line are hidden.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;

import java.util.ArrayList;

public class ComicListAdapter extends BaseRecyclerAdapter {
    private ArrayList<ComicBookItem> items;

    @Override
    public Object getItem(int position) {
        return getComicItem(position);
    }

    public ComicListAdapter(Context context) {
        super(context);
    }

    /**
     * Refreshes at once, so the new list is drawn without the caller calling notifyDataSetChanged.
     */
    public void setItems(ArrayList<ComicBookItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Uses the inflater field inherited from the base adapter rather than creating one from
        // context.
        View view = inflater.inflate(R.layout.item_comic_list, parent, false);
        return new BookListViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookListViewHolder bookViewHolder = (BookListViewHolder) holder;
        final ComicBookItem item = getComicItem(position);
        if (null != item) {
            item.Pos = position;
            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, item.CmId, bookViewHolder.coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            bookViewHolder.descriptionView.setText(!TextUtils.isEmpty(item.getIntro()) ? item.Intro : "");
            bookViewHolder.nameView.setText(!TextUtils.isEmpty(item.ComicName) ? item.ComicName : "");
            // builder collects the info line, and each part it gets is prefixed with the
            // divider_dot string, so a non-empty line always starts with a divider. The section
            // count is appended only when the extra tag is non-blank. Example: with category "A"
            // and no tag, the line is just the divider followed by "A"; with tag "B" as well, it
            // reads divider, "A", divider, "B", divider, then the formatted count followed by the
            // hua string.
            final StringBuilder builder = new StringBuilder();
            bookViewHolder.authorView.setText(item.getAuthor());
            if (!FormatUtils.isBlank(item.getCategoryName())) {
                if (!FormatUtils.isBlank(item.getCategoryName())) {
                    builder.append(this.getStringOrEmpty(R.string.divider_dot));
                }
                builder.append(item.getCategoryName());
            }
            if (!FormatUtils.isBlank(item.getExtraTag())) {
                builder.append(getStringOrEmpty(R.string.divider_dot)).append(item.getExtraTag());
            }
            if (!FormatUtils.isBlank(item.getExtraTag())) {
                builder.append(this.getStringOrEmpty(R.string.divider_dot)).append(DateFormatUtil.formatCount(item.SectionCount) + context.getResources().getString(R.string.hua));
            }
            bookViewHolder.infoView.setText(builder);
            // A blank info line also hides the author view, even when an author is set; any
            // non-blank part shows both again, and setting both states matters because rows are
            // recycled.
            if (FormatUtils.isBlank(builder.toString())) {
                bookViewHolder.infoView.setVisibility(View.GONE);
                bookViewHolder.authorView.setVisibility(View.GONE);
            } else {
                bookViewHolder.infoView.setVisibility(View.VISIBLE);
                bookViewHolder.authorView.setVisibility(View.VISIBLE);
            }
            bookViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CmId is turned into a string once and used for both the tracking pair and
                    // the detail screen.
                    String bid = String.valueOf(item.CmId);
                    UedasUidLoader.track("qd_C_comicsquare_column_more_bclick", false, new IdNamePair(20162018, bid));
                    DalsaTorDetailActivity.start(context, bid);
                }
            });
        }
    }

    public ComicBookItem getComicItem(int position) {
        // Returns null only when no list is set; an out-of-range position throws.
        return null == items ? null : items.get(position);
    }

    /**
     * Holds the row's child views, looked up once for each inflated row.
     */
    static class BookListViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView nameView;
        TextView descriptionView;
        TextView authorView;
        TextView infoView;
        View unitView;
        ImageView tagView;

        public BookListViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_cover);
            nameView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
            descriptionView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_description);
            authorView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_author);
            infoView = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_info);
            unitView = itemView.findViewById(R.id.bookstore_booklist_item_unit);
            tagView = (ImageView) itemView.findViewById(R.id.imgTag);
        }
    }

    /**
     * Falls back to an empty string when no context is set, so the divider is left out of the info
     * line.
     */
    private String getStringOrEmpty(int stringId) {
        return (context != null) ? context.getString(stringId) : "";
    }

}

/*
 * Shows recommended comics with cover, name, intro and a tag line, and opens the comic's detail
 * screen on tap. setItems replaces the list and refreshes the whole view at once. Each bind builds
 * the tag line from author, sub-category and section count joined by "·", skipping empty parts.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ComicRecommend;
import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDetailActivity;

import java.util.ArrayList;

public class ComicRecommendAdapter extends BaseRecyclerAdapter {
    private ArrayList<ComicRecommend> items;

    public ComicRecommendAdapter(Context context) {
        super(context);
    }

    /**
     * The whole list is rebound right away after each replacement.
     */
    public void setItems(ArrayList<ComicRecommend> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount() {
        // A null list and an empty list both give zero rows.
        return items == null || items.size() <= 0 ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // A LayoutInflater is taken from the context each time a holder is created.
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_comic_read_recommend, parent, false);
        return new RecommendViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendViewHolder viewHolder = (RecommendViewHolder)holder;
        final ComicRecommend comicRecommend = getComicRecommend(position);

        viewHolder.cover.setVisibility(View.VISIBLE);
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, Long.valueOf(comicRecommend.comicId).longValue(), viewHolder.cover,
                R.drawable.defaultcover, R.drawable.defaultcover);
        viewHolder.name.setText(comicRecommend.comicName);
        StringBuffer buffer = new StringBuffer();
        // "·" goes only between parts: author A, sub-category B and 30 sections give "A·B·30" plus
        // the section-count string; with neither text present the line is just the count.
        if (!TextUtils.isEmpty(comicRecommend.author)) {
            buffer.append(comicRecommend.author);
        }
        if (!TextUtils.isEmpty(comicRecommend.subCategoryName)) {
            if (buffer.length() > 0) {
                buffer.append("·");
            }
            buffer.append(comicRecommend.subCategoryName);
        }
        if (buffer.length() > 0) {
            buffer.append("·");
        }
        // The section count is always appended, even when the author and sub-category are both
        // empty.
        buffer.append(comicRecommend.sectionCount + AppContext.getInstance().getString(R.string.comic_status_section_count_huashu));
        // A null or empty intro becomes "", so a recycled row drops the previous intro.
        viewHolder.info.setText(TextUtils.isEmpty(comicRecommend.intro) ? "" : comicRecommend.intro);
        viewHolder.tag.setText(buffer.toString());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // comicId goes to the detail screen as stored, while the cover lookup above
                // converts it with Long.valueOf.
                DalsaTorDetailActivity.start(context, comicRecommend.comicId);
            }
        });
    }

    public ComicRecommend getComicRecommend(int position) {
        // Null only when no list has been set; an out-of-range position throws.
        return items == null ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getComicRecommend(position);
    }

    private class RecommendViewHolder extends RecyclerView.ViewHolder {
        private ImageView cover;
        private TextView name;
        private TextView tag;
        private TextView info;

        public RecommendViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.ivBookCover);
            name = (TextView) itemView.findViewById(R.id.tvBookName);
            tag = (TextView) itemView.findViewById(R.id.tvBookTag);
            info = (TextView) itemView.findViewById(R.id.tvBookInfo);
        }
    }
}

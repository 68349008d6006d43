/*
 * Shows comic books as rows with cover, name, author, intro and a dot-separated info line, and
 * opens the comic's detail screen on tap. setItems only stores the list. ComicBookDiffCallback
 * lets callers compare an old and a new list with DiffUtil so that changes can be dispatched by
 * position. listType, fixed at construction, decides which tracking event a tap sends: 0 and 1
 * each send their own event, and any other value sends none.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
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
import java.util.List;

public class ComicBookListAdapter extends BaseRecyclerAdapter {

    /**
     * Null until setItems is called; while null, the content count is 0 and getComicItem returns
     * null.
     */
    private ArrayList<ComicBookItem> items;
    private int listType;

    public ComicBookListAdapter(Context context, int listType) {
        super(context);
        this.listType = listType;
    }

    /**
     * Two entries are the same item only when both cmId and ExtraTag match, so one comic listed
     * under different tags counts as different rows.
     */
    public static class ComicBookDiffCallback extends DiffUtil.Callback {
        private List<ComicBookItem> oldItems;
        private List<ComicBookItem> newItems;

        public ComicBookDiffCallback(List<ComicBookItem> oldItems, List<ComicBookItem> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty, so diffing against null reports every entry as inserted
            // or removed.
            return oldItems != null ? oldItems.size() : 0;
        }

        @Override
        public int getNewListSize() {
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItems == null || newItems == null) {
                return false;
            }
            ComicBookItem oldComicItem = oldItems.get(oldItemPosition);
            ComicBookItem newComicItem = newItems.get(newItemPosition);
            // Null elements never match, so DiffUtil handles them as a removal plus an insertion.
            if (oldComicItem == null || newComicItem == null) return false;
            return TextUtils.equals(newComicItem.ExtraTag, oldComicItem.ExtraTag)
                    && oldComicItem.getCmId() == newComicItem.getCmId();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            if (oldItems == null || newItems == null) {
                return false;
            }
            ComicBookItem oldComicItem = oldItems.get(oldItemPosition);
            ComicBookItem newComicItem = newItems.get(newItemPosition);
            // DiffUtil calls this only for pairs that areItemsTheSame accepted, which already
            // rules out null elements. Beyond the identity fields only the name is compared, so a
            // change only in cover, intro or section count is not reported as a content change.
            return  TextUtils.equals(oldComicItem.getComicName(), newComicItem.getComicName()) &&
                    TextUtils.equals(newComicItem.ExtraTag, oldComicItem.ExtraTag)
                            && oldComicItem.getCmId() == newComicItem.getCmId();
        }
    }

    /**
     * No notification here; the caller refreshes, either with notifyDataSetChanged or by
     * dispatching a DiffUtil result.
     */
    public void setItems(ArrayList<ComicBookItem> items) {
        this.items = items;
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // inflater is not declared in this class, so it comes from BaseRecyclerAdapter.
        View convertView =  inflater.inflate(R.layout.item_comic_list, parent, false);
        return new ComicBookViewHolder(convertView);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ComicBookViewHolder comicBookViewHolder = (ComicBookViewHolder)holder;
        final ComicBookItem comicBookItem = getComicItem(position);
        if (comicBookItem == null) {
            return;
        }
        // The item records the position of its latest bind.
        comicBookItem.Pos = position;
        GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, comicBookItem.CmId, comicBookViewHolder.cover, R.drawable.defaultcover,
                R.drawable.defaultcover);
        // A null or empty intro or name becomes "", so a recycled row never keeps the previous
        // book's text.
        comicBookViewHolder.description.setText(!TextUtils.isEmpty(comicBookItem.getIntro()) ? comicBookItem.Intro : "");
        comicBookViewHolder.name.setText(!TextUtils.isEmpty(comicBookItem.ComicName) ? comicBookItem.ComicName : "");
        comicBookViewHolder.author.setText(comicBookItem.getAuthor());
        // Every present part gets a leading "·", so the line starts with a dot; with a category
        // and a section count but no tag it reads "·category·count" followed by the hua string.
        StringBuilder builder = new StringBuilder();
        if (!FormatUtils.isBlank(comicBookItem.getCategoryName())) {
            builder.append("·").append(comicBookItem.getCategoryName());
        }
        if (!FormatUtils.isBlank(comicBookItem.getExtraTag())) {
            builder.append("·").append(comicBookItem.getExtraTag());
        }
        // The count is formatted twice: once to test for blank, once to append.
        if (!FormatUtils.isBlank(DateFormatUtil.formatCount(comicBookItem.SectionCount))) {
            builder.append("·").append(DateFormatUtil.formatCount(comicBookItem.SectionCount) +
                    context.getResources().getString(R.string.hua));
        }
        comicBookViewHolder.info.setText(builder);
        comicBookViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The handler uses the item captured at bind time, so it opens the comic that was
                // bound to the row last.
                String cmId = String.valueOf(comicBookItem.CmId);
                if (listType == 0) {
                    UedasUidLoader.track("qd_C_comicsquare_column_click", false,
                            new IdNamePair(20161017, cmId));
                } else if (listType == 1) {
                    UedasUidLoader.track("qd_C_comicsquare_gengxinlog_more_bclick", false,
                            new IdNamePair(20161017, cmId));
                }
                // The detail screen opens for every listType; only the tracking call above depends
                // on it.
                DalsaTorDetailActivity.start(context, cmId);
            }
        });
    }

    public ComicBookItem getComicItem(int position) {
        // Null only when no list has been set; an out-of-range position throws.
        return items == null ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getComicItem(position);
    }

    public class ComicBookViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;//封面
        TextView name;// 书名
        ImageView tagImage;  //标签贴图
        TextView description;//描述
        TextView info;//分类、标签、话数
        TextView author;//作者
        public ComicBookViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.bookstore_booklist_item_cover);
            name = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_name);
            description = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_description);
            info = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_info);
            author = (TextView) itemView.findViewById(R.id.bookstore_booklist_item_author);
            tagImage = (ImageView) itemView.findViewById(R.id.imgTag);
        }
    }
}

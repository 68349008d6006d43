/*
 * Adapts a list of book store items for an AdapterView grid, showing each book's cover, a 1-based
 * rank before its name, and its author. Views are reused through the holder stored in each view's
 * tag. Each getView call stamps position and site on the item before filling the views.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class RankGridAdapter extends BaseAdapter {

    private int siteId;
    private Context context;
    private ArrayList<BookStoreItem> items;

    @Override
    public Object getItem(int position) {
        // Delegates to getBookItem, so AdapterView callers get the BookStoreItem at that position.
        return getBookItem(position);
    }

    public RankGridAdapter(Context context, ArrayList<BookStoreItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RankViewHolder viewHolder;

        // A new view has its holder stored as the tag, and a recycled view returns it, so
        // findViewById runs only once per view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.bookstore_rank_gridview, parent, false);
            viewHolder = new RankViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (RankViewHolder) view.getTag();
        }

        BookStoreItem item = getBookItem(position);
        if (item != null) {
            item.Pos = position;
            item.SiteId = siteId;

            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.BookId, viewHolder.coverView, R.drawable.defaultcover, R.drawable.defaultcover);
            if (!TextUtils.isEmpty(item.BookName)) {
                // Resets the spacing to no extra space and a multiplier of 1 before the text is
                // set.
                viewHolder.nameView.setLineSpacing(0, 1.0f);
                // The rank is 1-based: position 0 with name X shows "1. X".
                viewHolder.nameView.setText((position + 1) + ". " + item.BookName);
            }
            if (!TextUtils.isEmpty(item.AuthorName)) {
                viewHolder.authorView.setText(item.AuthorName);
            }
        }

        return view;
    }

    static class RankViewHolder {
        private TextView authorView;
        private ImageView coverView;
        private TextView nameView;

        public RankViewHolder(View v) {
            authorView = (TextView) v.findViewById(R.id.tv_author);
            coverView = (ImageView) v.findViewById(R.id.iv_pic);
            nameView = (TextView) v.findViewById(R.id.tv_book_name);
        }
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }


    public BookStoreItem getBookItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}

/*
 * Shows comic books in a RecyclerView through ComicBookHolder. Each holder receives the whole item
 * list, the display type, the column count and the list id when it is created, and at bind time it
 * is told only the position. setData replaces all four settings at once. displayType picks the row
 * layout: 2 and 3 both use item_comic_item_34, and any other value uses the list layout. After
 * each bind, the item's Pos field is set to its position.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.ComicBookItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.comic.ComicBookHolder;

import java.util.ArrayList;

public class ComicBookListAdapter2 extends BaseRecyclerAdapter {
    private ArrayList<ComicBookItem> items;
    private long listId;
    private int displayType;
    private int columnCount;

    @Override
    public Object getItem(int position) {
        return getComicItem(position);
    }

    public ComicBookListAdapter2(Context context, ArrayList<ComicBookItem> datas, int displayType, int columnCount, long listId) {
        super(context);
        setData(datas, displayType, columnCount, listId);
    }

    /**
     * Only stores the values, and nothing here triggers a refresh; holders already created keep
     * the list, column count and list id they were built with.
     */
    public void setData(ArrayList<ComicBookItem> datas, int displayType, int columnCount, long listId) {
        this.items = datas;
        this.displayType = displayType;
        this.columnCount = columnCount;
        this.listId = listId;
    }

    @Override
    protected int getContentItemCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = null;
        // displayType is read when a holder is created, so changing it later affects only holders
        // made afterwards.
        if (displayType == 2) {
            view = inflater.inflate(R.layout.item_comic_item_34, parent, false);
        } else if (displayType == 3) {
            view = inflater.inflate(R.layout.item_comic_item_34, parent, false);
        } else {
            view = inflater.inflate(R.layout.view_comic_item_list, parent, false);
        }
        return new ComicBookHolder(context, view, items, displayType, columnCount, listId, "");
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ComicBookHolder viewHolder = (ComicBookHolder) holder;
        // Passes null in place of an item; only the position and the display type come from here,
        // since the list was handed to the holder when it was created.
        viewHolder.setData(null, position, displayType);
        viewHolder.bindData();
        ComicBookItem item = getComicItem(position);
        if (null != item) {
            // Records the item's current position on the item itself once the holder has been
            // bound.
            item.Pos = position;
        }
    }

    public ComicBookItem getComicItem(int position) {
        // An empty list returns null here instead of throwing; a non-empty list still throws for
        // an out-of-range position.
        return (null == items || items.isEmpty()) ? null : items.get(position);
    }
}

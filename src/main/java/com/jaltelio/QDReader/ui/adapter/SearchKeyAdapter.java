/*
 * Feeds the search suggestion screen in two modes chosen by setMode. In mode 0, a single header
 * row shows hot words from contentItems, and the content rows come from keyItems. In any other
 * mode there is no header, and the rows are the search history plus a trailing clear row. Each
 * row's SearchKeyItem.Type picks its holder: 1 is history, 2 and 4 the clear layout, 3 the ad
 * holder. setMode, setKeyItems and setContentItems don't refresh the list, so the caller must call
 * notifyDataSetChanged after them.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.search.SearchKeyItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.search2.AdViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search2.ClearHistoryViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search2.HotWordsViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search2.SearchBaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.search2.SearchHistoryViewHolder;

import java.util.ArrayList;

public class SearchKeyAdapter extends BaseRecyclerAdapter {
    /**
     * History rows built by setHistoryItems, ending with a Type 2 clear row whenever there is at
     * least one entry.
     */
    private ArrayList<SearchKeyItem> historyItems = new ArrayList();
    /**
     * Hot words shown inside the header, stored as Type 0 items.
     */
    private ArrayList<SearchKeyItem> contentItems = new ArrayList();
    /**
     * Rows for mode 0, held by reference from setKeyItems.
     */
    private ArrayList<SearchKeyItem> keyItems = new ArrayList();
    private View.OnClickListener clearClickListener;
    private View.OnClickListener itemClickListener;
    private int mode = 0;
    /**
     * Style handed to the header holder when it is created; changing it later leaves an existing
     * header holder as it was.
     */
    public int itemStyle = 0;

    @Override
    public Object getItem(int position) {
        return getKeyItem(position);
    }

    public SearchKeyAdapter(Context context) {
        super(context);
    }

    /**
     * Wraps each string as a Type 1 item with its index as Pos, then appends the clear row:
     * ["a","b"] gives a at 0, b at 1 and the clear row, three rows in all. An empty list adds
     * nothing and falls back to mode 0; a null list changes nothing and skips the refresh.
     */
    public void setHistoryItems(ArrayList<String> historyItems) {
        if (historyItems != null) {
            this.historyItems.clear();
            for (int i = 0; i < historyItems.size(); i++) {
                SearchKeyItem item = new SearchKeyItem();
                item.Key = historyItems.get(i);
                item.Type = 1;
                item.Pos = i;
                this.historyItems.add(item);
            }
            if (historyItems.size() > 0) {
                SearchKeyItem item = new SearchKeyItem();
                item.Key = "";
                item.Type = 2;
                this.historyItems.add(item);
            } else {
                mode = 0;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the hot-word list the same way but with Type 0, and doesn't refresh; the header
     * reads the list on its next bind.
     */
    public void setContentItems(ArrayList<String> contentItems) {
        if (contentItems != null) {
            this.contentItems.clear();
            for (int i = 0; i < contentItems.size(); i++) {
                SearchKeyItem item = new SearchKeyItem();
                item.Key = contentItems.get(i);
                item.Type = 0;
                item.Pos = i;
                this.contentItems.add(item);
            }
        }
    }

    /**
     * Null is ignored, leaving the previous list in place.
     */
    public void setKeyItems(ArrayList<SearchKeyItem> items) {
        if (items != null) {
            this.keyItems = items;
        }
    }

    public void setClearClickListener(View.OnClickListener listener) {
        this.clearClickListener = listener;
    }

    public void setItemClickListener(View.OnClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * The header exists only in mode 0, so in history mode the first row is the first history
     * entry.
     */
    @Override
    protected int getHeaderItemCount() {
        return mode == 0 ? 1 : 0;
    }

    @Override
    protected int getContentItemCount() {
        return mode == 0 ? keyItems.size() : historyItems.size();
    }

    /**
     * The item Type doubles as the view type, so it must be one of the values handled in
     * onCreateContentItemViewHolder.
     */
    @Override
    protected int getContentItemViewType(int position) {
        return mode == 0 ? keyItems.get(position).Type : historyItems.get(position).Type;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.search_key_view, parent, false);
        HotWordsViewHolder viewHolder = new HotWordsViewHolder(view);
        viewHolder.setType(itemStyle);
        return viewHolder;
    }

    /**
     * Types 2 and 4 share the clear-history layout and holder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        SearchBaseViewHolder baseViewHolder = null;
        if (viewType == 3) {
            View adView = inflater.inflate(R.layout.search_key_content_item_view, parent, false);
            AdViewHolder holder = new AdViewHolder(adView);
            baseViewHolder = holder;
        } else if (viewType == 1) {
            View convertView = inflater.inflate(R.layout.search_key_history_item_view, parent, false);
            SearchHistoryViewHolder holder = new SearchHistoryViewHolder(convertView);
            baseViewHolder = holder;
        } else if (viewType == 2) {
            View convertView = inflater.inflate(R.layout.search_key_history_clear_item_view, parent, false);
            ClearHistoryViewHolder holder = new ClearHistoryViewHolder(convertView);
            baseViewHolder = holder;
        } else if (viewType == 4) {
            View convertView = inflater.inflate(R.layout.search_key_history_clear_item_view, parent, false);
            ClearHistoryViewHolder holder = new ClearHistoryViewHolder(convertView);
            baseViewHolder = holder;
        }
        return baseViewHolder;
    }

    /**
     * The header receives the shared item click listener and the current hot words each time it is
     * bound.
     */
    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        HotWordsViewHolder viewHolder = (HotWordsViewHolder) holder;
        viewHolder.setClickListener2(itemClickListener);
        viewHolder.setKeywords(contentItems, false);
        viewHolder.bind();
    }

    /**
     * Rows read from the list for the current mode at bind time, so a mode change must be followed
     * by a refresh to keep counts and items aligned.
     */
    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SearchBaseViewHolder baseViewHolder = (SearchBaseViewHolder) holder;
        baseViewHolder.setPosition(position);
        baseViewHolder.setClickListener(itemClickListener);
        baseViewHolder.setKeyItem(mode == 0 ? keyItems.get(position) : historyItems.get(position));
        baseViewHolder.bind();
    }

    /**
     * Unlike the bind path, this checks the range and returns null for a negative or too large
     * position.
     */
    public SearchKeyItem getKeyItem(int position) {
        SearchKeyItem item = null;
        if (mode == 0) {
            item = (keyItems != null && position > -1 && position < keyItems.size()) ? keyItems.get(position) : null;
        } else if (historyItems != null && position > -1 && position < historyItems.size()) {
            item = historyItems.get(position);
        }
        return item;
    }

    /**
     * Only stores the mode, which switches the list that getContentItemCount,
     * getContentItemViewType and binding use.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setItemStyle(int itemStyle) {
        this.itemStyle = itemStyle;
    }
}

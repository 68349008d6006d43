/*
 * Lists weekly book entries in a RecyclerView with no header, each MissBookWeekItem becoming one
 * content row. Items with a non-empty PicUrl use the missbook_week_head_view layout and
 * MissBookWeekViewHolder. The rest use book_list_item and BookListViewHolder2. setBooks stores the
 * list without refreshing.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.MissBookWeekItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.BookListViewHolder2;
import com.jaltelio.QDReader.ui.viewholder.MissBookWeekViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MissBookWeekAdapter extends BaseRecyclerAdapter{
    private List<MissBookWeekItem> books = new ArrayList<>();
    /**
     * Handed to every BookListViewHolder2, and nothing in this class changes it from true.
     */
    private boolean showBookList = true;

    public MissBookWeekAdapter(Context mContext) {
        super(mContext);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    public Object getItem(int pos) {
        return getBookAt(pos);
    }

    @Override
    protected int getContentItemCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        // Any view type other than 0 or 1 returns a null holder. getContentItemViewType produces
        // only these two.
        if (viewType == 0) { //头部
            View view = inflater.inflate(R.layout.missbook_week_head_view, parent, false);
            viewHolder = new MissBookWeekViewHolder(view);
        } else if (viewType == 1) { //内容
            View view = inflater.inflate(R.layout.book_list_item, parent, false);
            viewHolder = new BookListViewHolder2(view,showBookList);
        }
        return viewHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        MissBookWeekItem item = getBookAt(position);
        // Uses the same PicUrl test as getContentItemViewType, so the cast matches the holder
        // created for this row's view type.
        if( "".equals(item.PicUrl) || item.PicUrl == null){
            ((BookListViewHolder2)holder).bind(item);
        }else {
            ((MissBookWeekViewHolder)holder).bind(item);
        }
    }

    @Override
    protected int getContentItemViewType(int i) {
        // Defaults to 0, the picture layout, also for positions outside the list. Only an existing
        // item with a null or empty PicUrl gives 1.
        int type = 0;
        if (books != null && i >= 0 && i < books.size()) {
            MissBookWeekItem item = books.get(i);
            if ("".equals(item.PicUrl) || item.PicUrl == null) {
                type = 1;
            }
        }
        return type;
    }

    public void setBooks(List<MissBookWeekItem> datas) {
        this.books = datas;
    }



    public MissBookWeekItem getBookAt(int pos){
        // Returns null only when the list is null. An out-of-range position throws.
        return books == null ? null : books.get(pos);
    }
}

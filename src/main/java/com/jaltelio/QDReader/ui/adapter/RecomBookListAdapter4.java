/*
 * Reuses the simple book-list adapter but builds rows as SimpleBookViewHolder, whose click
 * reporting sends a tracking event chosen by the list type. The book detail screen's tag and the
 * name "BookLastPageActivity" each map to their own event, and any other list type sends nothing.
 * Rows here are stamped with their position and told the selection flag, but no group name is set.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.RecomBookListSimpleItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListSimpleViewHolder;

public class RecomBookListAdapter4 extends RecomBookListAdapter3 {
    /**
     * Kept in this class as well, since onCreateContentItemViewHolder here reads it when building
     * each holder.
     */
    private String listType;
    private boolean selectable;

    public RecomBookListAdapter4(Context context, String listType) {
        super(context, listType);

        this.listType = listType;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_book_list_simple_layout, parent, false);
        return new SimpleBookViewHolder(view, listType);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SimpleBookViewHolder simple = (SimpleBookViewHolder) holder;
        RecomBookListSimpleItem item = getSimpleItemAt(position);
        if (item != null) {
            item.setPos(position);
            simple.bind(item);
            simple.onSelectionChanged(selectable);
        }
    }

    static class SimpleBookViewHolder extends RecomBookListSimpleViewHolder {
        private int position;
        private String listType;

        /**
         * The list type is stored again in this holder because reportClick reads it to pick the
         * event.
         */
        public SimpleBookViewHolder(View view, String listType) {
            super(view, listType);

            this.listType = listType;
        }

        @Override
        protected void reportClick(long id) {
            IdNamePair first = new IdNamePair(20161017, String.valueOf(position));
            IdNamePair second = new IdNamePair(20161023, String.valueOf(id));
            if (QDBookDetailActivity.TAG.equals(listType)) {
                UedasUidLoader.track("qd_E51", false, first, second);
            } else if ("BookLastPageActivity".equals(listType)) {
                UedasUidLoader.track("qd_F95", false, first, second);
            }
        }
    }

}

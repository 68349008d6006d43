/*
 * A RecyclerView adapter, with no header rows, for a list of updated books. Each row shows the
 * cover, name, author and last-update text, and the last row hides its divider. Each row's
 * position is stored as the item view's tag. A long press forwards that position to the optional
 * OnItemLongClickListener.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.UpdateNoticeBookItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.ui.viewholder.BookListViewHolder;

import java.util.ArrayList;

public class UpdateNoticeAdapter extends BaseRecyclerAdapter {
    public UpdateNoticeAdapter(Context context) {
        super(context);
    }

    private ArrayList<UpdateNoticeBookItem> items;

    /**
     * The list is stored as given, and null is accepted, in which case the count is 0 and
     * getItemAt returns null. This method does not call notifyDataSetChanged itself.
     */
    public void setItems(ArrayList<UpdateNoticeBookItem> items, int userID) {
        this.items = items;
        if (this.items == null) {
        }
    }

    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_update, parent, false);
        return new BookListViewHolder(v);
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        BookListViewHolder vh = (BookListViewHolder) holder;
        // The listener and tag are set before the data checks, so every row answers a long press
        // with its position.
        vh.itemView.setOnLongClickListener(longClickListener);
        vh.itemView.setTag(position);
        if (items != null) {

            int size = items.size();
            // Any exception while binding is logged instead of crashing the list, and the row
            // keeps whatever it showed before.
            try {
                if (size > 0) {

                    // Only the last row hides its divider; e.g. with 3 items it is hidden at
                    // position 2 and visible at 0 and 1.
                    if (position == items.size() - 1) {
                        vh.divider.setVisibility(View.GONE);
                    } else {
                        vh.divider.setVisibility(View.VISIBLE);
                    }
                    UpdateNoticeBookItem book = getItemAt(position);
                    if (book != null) {

                        // BookType 2 loads a comic cover and shows the tag icon. Any other type
                        // loads a book cover and hides it. Both branches set the icon because
                        // holders are reused.
                        if (book.BookType == 2) {
                            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.COMIC, book.BookId, vh.icon,R.drawable.defaultcover,R.drawable.defaultcover);
                            vh.tagIcon.setVisibility(View.VISIBLE);
                        } else {
                            GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, book.BookId, vh.icon, R.drawable.defaultcover, R.drawable.defaultcover);
                            vh.tagIcon.setVisibility(View.GONE);
                        }
                        vh.nameText.setText(book.BookName);
                        vh.authorText.setText(book.Author);
                        vh.updateTimeText.setText(book.lastUpdateInfo);
                    }
                }
            } catch (Exception e) {
                Logger.exception(e);
            }
        }

    }

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public UpdateNoticeBookItem getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

            // The tag holds the position from the row's last bind.
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onItemLongClick(v, position);
            }

            // The long press is always consumed, even with no listener set, so Android does not
            // also fire a click.
            return true;
        }
    };

    private OnItemLongClickListener listener;

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the long-pressed row view and its adapter position.
     */
    public interface OnItemLongClickListener {

        public void onItemLongClick(View v, int position);
    }
}

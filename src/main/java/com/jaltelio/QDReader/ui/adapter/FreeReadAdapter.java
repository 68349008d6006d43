/*
 * Shows free-read books as four-across cover tiles, each with a ticket button whose state comes
 * from the adapter-wide mode and the entry's UseStatus. setItems stores the entries and the mode
 * together and rebinds. Binding stamps position and site on the nested Book, loads its cover and
 * name, then styles the button. Tapping the tile opens the detail page for the nested Book.
 * Tapping the button passes the entry and the button view to the OnTicketClickListener given to
 * the constructor, which handles any further work.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookStoreFreeReadItem;
import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDBookDetailActivity;

import java.util.ArrayList;

public class FreeReadAdapter extends BaseRecyclerAdapter {
    private ArrayList<BookStoreFreeReadItem> items;
    /**
     * Checked before UseStatus: mode 0 with a logged-in user puts every button into the disabled,
     * half-transparent state.
     */
    private int mode;
    private int siteId;
    private OnTicketClickListener listener;
    private int itemWidth;
    private int itemHeight;

    public Object getListItem(int position) {
        return getItem(position);
    }

    public FreeReadAdapter(Context context, OnTicketClickListener listener) {
        super(context);
        this.listener = listener;
        // Four columns with five length_16 gaps. A 1080 px screen with 48 px gaps gives (1080 -
        // 240) / 4 = 210 px wide and 210 * 4 / 3 = 280 px tall.
        itemWidth = (ScreenUtil.getScreenWidth() - context.getResources()
                .getDimensionPixelSize(R.dimen.length_16) * 5) / 4;
        itemHeight = itemWidth * 4 / 3;
    }

    public void setItems(ArrayList<BookStoreFreeReadItem> items, int mode) {
        this.items = items;
        this.mode = mode;
        notifyDataSetChanged();
    }

    public BookStoreItem getItem(int position) {
        // Returns the nested Book rather than the free-read entry, so getListItem yields a
        // BookStoreItem; the result is null when the entry has no Book.
        return items != null ? items.get(position).Book : null;
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_store_free_book_get_ticket, null);
        return new FreeReadViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final FreeReadViewHolder viewHolder = (FreeReadViewHolder) holder;
        final BookStoreFreeReadItem item = items.get(position);
        if (item != null) {
            // An entry without a Book still gets its button styled and its click handlers
            // attached; only the cover and name are skipped.
            if (null != item.Book) {
                item.Book.Pos = position;
                item.Book.SiteId = siteId;
                GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, item.Book.BookId, viewHolder.coverView,
                        R.drawable.defaultcover, R.drawable.defaultcover);
                viewHolder.nameView.setText(TextUtils.isEmpty(item.Book.BookName) ? "" : item.Book.BookName);
            }
            // Branch order matters: the mode 0 login check wins over UseStatus, so an entry with
            // status 1 is still shown disabled in that case.
            if (mode == 0 && QDUserManager.getInstance().isLogin()) {
                viewHolder.ticketButton.setEnabled(false);
                viewHolder.ticketButton.setBackgroundDrawable(ContextCompat.getDrawable(context,
                        R.drawable.bg_corners_stoker_free_read));
                viewHolder.ticketButton.setText(context.getResources().getString(R.string.duihuan));
                viewHolder.ticketButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                // mutate() gives this button's background its own state, so the alpha does not
                // spread to other views using the same drawable resource; 127 is about half of the
                // full 255.
                viewHolder.ticketButton.getBackground().mutate().setAlpha(127);
            } else if (item.UseStatus == 1) {
                viewHolder.ticketButton.setEnabled(true);
                viewHolder.ticketButton.setBackgroundDrawable(ContextCompat.getDrawable(context,
                        R.drawable.bg_corners_stoker_free_read));
                viewHolder.ticketButton.setText(context.getResources().getString(R.string.duihuan));
                viewHolder.ticketButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.ticketButton.getBackground().mutate().setAlpha(255);
            } else if (item.UseStatus == 2) {
                viewHolder.ticketButton.setEnabled(false);
                viewHolder.ticketButton.setBackgroundDrawable(ContextCompat.getDrawable(context,
                        R.drawable.bg_corners_stoker_free_read_enable));
                viewHolder.ticketButton.setText(context.getResources().getString(R.string.yiduihuan));
                viewHolder.ticketButton.setTextColor(ContextCompat.getColor(context, R.color.color_a3abb8));
                viewHolder.ticketButton.getBackground().mutate().setAlpha(255);
            } else if (item.UseStatus == 0) {
                viewHolder.ticketButton.setEnabled(false);
                viewHolder.ticketButton.setBackgroundDrawable(ContextCompat.getDrawable(context,
                        R.drawable.bg_corners_stoker_free_read));
                viewHolder.ticketButton.setText(context.getResources().getString(R.string.duihuan));
                viewHolder.ticketButton.setTextColor(ContextCompat.getColor(context, R.color.white));
                viewHolder.ticketButton.getBackground().mutate().setAlpha(127);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != item && null != item.Book) {
                        BookStoreItem book = item.Book;
                        ShowBookDetailItem bookDetailItem = new ShowBookDetailItem(book);
                        QDBookDetailActivity.start(context, bookDetailItem);
                    }
                }
            });
            // A disabled view does not deliver taps, so only buttons enabled above (status 1
            // outside the mode 0 login case) reach the listener.
            viewHolder.ticketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        listener.onTicketClick(item, viewHolder.ticketButton);
                    }
                }
            });
        }
    }

    class FreeReadViewHolder extends RecyclerView.ViewHolder {
        ImageView coverView;
        TextView tagView;
        TextView nameView;
        TextView ticketButton;


        public FreeReadViewHolder(View view) {
            super(view);
            coverView = (ImageView) view.findViewById(R.id.iv_pic);
            tagView = (TextView) view.findViewById(R.id.tv_tag);
            nameView = (TextView) view.findViewById(R.id.tv_book_name);
            ticketButton = (TextView) view.findViewById(R.id.tv_get);
            coverView.getLayoutParams().width = itemWidth;
            coverView.getLayoutParams().height = itemHeight;
        }
    }

    /**
     * Receives the entry behind the tapped button together with that button view.
     */
    public interface OnTicketClickListener {
        void onTicketClick(BookStoreFreeReadItem item, TextView textView);
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }
}

/*
 * Shows free-read books as rows below an optional header in a RecyclerView. setFreeReadBooks
 * stores the list object and takes its FreeReadList as the rows, while setBookList replaces only
 * the rows. The header appears only while a list object is set and the hosting activity reports
 * that it is refreshing. Each row holder gets the list object, its book and the shared ticket
 * listener, and that listener decides how much of the list to redraw.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.BookStoreItem;
import com.jaltelio.QDReader.component.entity.FreeReadBookList;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.viewholder.FreeReadViewHolder;
import com.jaltelio.QDReader.ui.viewholder.FreeReadViewHolder2;

import java.util.ArrayList;
import java.util.List;

public class FreeReadAdapter2
  extends BaseRecyclerAdapter
{
  private BaseActivity activity;
  private List<BookStoreItem> bookItems = new ArrayList();
  private FreeReadBookList freeReadBooks;
  private int sourceType;
  /**
   * When the ticket count in the list object has reached 0, every row is redrawn. Otherwise only
   * position 0 is notified.
   */
  private OnTicketClickListener ticketListener = new OnTicketClickListener()
  {
    @Override
    public void onTicketClick()
    {
      if ((FreeReadAdapter2.this.freeReadBooks != null) && (FreeReadAdapter2.this.freeReadBooks.FreeReadTicketNum == 0)) {
        FreeReadAdapter2.this.notifyDataSetChanged();
      } else {
        FreeReadAdapter2.this.notifyItemChanged(0);
      }
    }
  };
  
  public FreeReadAdapter2(Context context, int type)
  {
    super(context);
    // The context must be a BaseActivity; any other type throws ClassCastException when the
    // adapter is constructed.
    this.activity = ((BaseActivity)context);
    this.sourceType = type;
  }
  
  public BookStoreItem getBookItem(int position)
  {
    // Returns null only when no list is set; an out-of-range position throws from List.get.
    if (this.bookItems == null) {
      return null;
    }
    return this.bookItems.get(position);
  }
  
  @Override
  protected int getHeaderItemCount()
  {
    // isRefreshing() is asked on every count, so the header appears or goes away with the
    // activity's state at the next layout.
    if ((this.freeReadBooks != null) && (this.activity.isRefreshing())) {
      return 1;
    }
    return 0;
  }
  
  @Override
  protected int getContentItemCount()
  {
    if (this.bookItems != null) {
      return this.bookItems.size();
    }
    return 0;
  }
  
  @Override
  public Object getItem(int position)
  {
    return getBookItem(position);
  }
  
  @Override
  protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    ((FreeReadViewHolder)holder).bindData(this.freeReadBooks, position);
  }
  
  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    BookStoreItem bookItem = getBookItem(position);
    if (bookItem != null)
    {
      // Stamps the row's position into the shared item before binding, so the holder can read it.
      bookItem.Pos = position;
      ((FreeReadViewHolder2)holder).bind(this.freeReadBooks, bookItem, this.ticketListener);
    }
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType)
  {
    return new FreeReadViewHolder(this.inflater.inflate(R.layout.item_free_read_header_view, parent, false));
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    // Every row holder receives the sourceType given at construction.
    return new FreeReadViewHolder2(this.inflater.inflate(R.layout.view_free_book_get_ticket, parent, false), this.sourceType);
  }
  
  public void setBookList(List<BookStoreItem> books)
  {
    // Keeps the caller's list itself; passing null makes the content count 0.
    this.bookItems = books;
    notifyDataSetChanged();
  }
  
  public void setFreeReadBooks(FreeReadBookList freeReadBookList)
  {
    this.freeReadBooks = freeReadBookList;
    // A null list object clears freeReadBooks, which hides the header, but leaves the previous
    // rows in place.
    if (this.freeReadBooks != null) {
      this.bookItems = this.freeReadBooks.FreeReadList;
    }
    notifyDataSetChanged();
  }
  
  public static abstract interface OnTicketClickListener
  {
    public abstract void onTicketClick();
  }
}

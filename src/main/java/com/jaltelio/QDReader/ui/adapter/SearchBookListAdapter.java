/*
 * Shows book-list search results, one SearchBookListHolder per SearchItem. The keyword and the
 * item list are stored by setters that do not notify the adapter. On each bind, the holder
 * receives the current keyword and its item, then renders itself through bind().
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.search.SearchItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.searchresult.SearchBookListHolder;

import java.util.List;

public class SearchBookListAdapter extends BaseRecyclerAdapter
{
  private List<SearchItem> searchItems;
  private String keyword;
  /**
   * The adapter builds its own inflater from the context in the constructor and uses it for every
   * row.
   */
  LayoutInflater inflater;

  public SearchBookListAdapter(Context context)
  {
    super(context);
    this.inflater = LayoutInflater.from(context);
  }

  @Override
  protected int getContentItemCount()
  {
    return this.searchItems != null ? this.searchItems.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return getSearchItem(position);
  }

  public void setKeyword(String keyword) {
    this.keyword = keyword;
  }

  public void setSearchItems(List<SearchItem> searchItems) {
    this.searchItems = searchItems;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType)
  {
    View view = this.inflater.inflate(R.layout.search_booklist_item, viewGroup, false);
    return new SearchBookListHolder(view);
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    SearchBookListHolder bookListHolder = (SearchBookListHolder)holder;
    SearchItem searchItem = getSearchItem(position);
    // The keyword and item are handed over before bind() so the holder renders with this pass's
    // values, not a recycled row's.
    bookListHolder.setKeyword(this.keyword);
    bookListHolder.setItem(searchItem);
    bookListHolder.bind();
  }

  public SearchItem getSearchItem(int position) {
    // Returns null when there is no list or the position is at or past its size, so the holder can
    // be given null.
    return (this.searchItems != null) && (position < this.searchItems.size()) ? this.searchItems.get(position) : null;
  }
}

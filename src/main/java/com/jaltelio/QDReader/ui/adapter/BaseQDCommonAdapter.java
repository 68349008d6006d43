/*
 * Backs a RecyclerView with a list of QDCommonItem entries. Each item's getType() value becomes
 * the row's view type, and the subclass builds a holder for that type in createItemViewHolder.
 * When binding, the item is passed to the holder's bindData, provided the holder is an
 * AbstractBindViewHolder. The item count, the view type and the binding all read the list through
 * getItem, so a list that was never set acts as an empty adapter.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDCommonItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.ItemProvider;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.ui.viewholder.AbstractBindViewHolder;

import java.util.ArrayList;

public abstract class BaseQDCommonAdapter<T extends QDCommonItem> extends BaseRecyclerAdapter
        implements ItemProvider
{
  private ArrayList<T> items;

  @Override
  public Object get(int position)
  {
    return getItem(position);
  }

  public BaseQDCommonAdapter(Context context)
  {
    super(context);
  }

  protected abstract AbstractBindViewHolder createItemViewHolder(ViewGroup parent, int viewType);

  public T getItem(int position)
  {
    // The range check makes out-of-range positions return null instead of throwing. This covers
    // -1, positions at or past the size, and any position while no list is set.
    if ((position > -1) && (position < getContentItemCount()))
      return items.get(position);
    return null;
  }

  @Override
  protected int getContentItemCount()
  {
    if (items == null)
      return 0;
    return items.size();
  }

  @Override
  protected int getContentItemViewType(int position)
  {
    int viewType;
    Object item = getItem(position);
    // Positions with no item fall back to view type 0, so the subclass must be able to build a
    // holder for type 0.
    if (item != null)
      viewType = ((QDCommonItem)item).getType();
    else
      viewType = 0;
    return viewType;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    return createItemViewHolder(parent, viewType);
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    // Any exception thrown while binding is logged and dropped. The bad row is left unbound and
    // the list keeps working.
    try
    {
      Object item = getItem(position);
      if ((item != null) && ((holder instanceof AbstractBindViewHolder)))
        ((AbstractBindViewHolder)holder).bindData(position, (QDCommonItem)item);
      return;
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
  }

  /**
   * The list is kept by reference and is not copied, so later changes to it are seen on the next
   * count or bind. The raw ArrayList parameter is stored into the typed field without any check of
   * its element type.
   */
  public void setItems(ArrayList itemList)
  {
    items = itemList;
  }
}

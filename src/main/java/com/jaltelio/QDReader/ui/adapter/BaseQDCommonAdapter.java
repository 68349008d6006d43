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

/**
 * Adapter over QDCommonItem rows. The view type comes from each item's getType(), and subclasses
 * build the holders.
 */
public abstract class BaseQDCommonAdapter<T extends QDCommonItem> extends BaseRecyclerAdapter
        implements ItemProvider
{
  private ArrayList<T> items;

  @Override
  public Object get(int paramInt)
  {
    return getItem(paramInt);
  }

  public BaseQDCommonAdapter(Context paramContext)
  {
    super(paramContext);
  }

  protected abstract AbstractBindViewHolder createItemViewHolder(ViewGroup paramViewGroup, int paramInt);

  public T getItem(int paramInt)
  {
    // Out-of-range indexes return null instead of throwing, for example -1 or size.
    if ((paramInt > -1) && (paramInt < getContentItemCount()))
      return (T)items.get(paramInt);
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
  protected int getContentItemViewType(int paramInt)
  {
    int i;
    Object localObject = getItem(paramInt);
    if (localObject != null)
      i = ((QDCommonItem)localObject).getType();
    else
      i = 0;
    return i;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return createItemViewHolder(paramViewGroup, paramInt);
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder paramv, int paramInt)
  {
    // Any exception during binding is logged and swallowed, so one bad row does not crash the
    // list.
    try
    {
      Object localObject = getItem(paramInt);
      if ((localObject != null) && ((paramv instanceof AbstractBindViewHolder)))
        ((AbstractBindViewHolder)paramv).bindData(paramInt, (QDCommonItem)localObject);
      return;
    }
    catch (Exception localException)
    {
      Logger.exception(localException);
    }
  }

  /**
   * The list is stored by reference without a copy. null makes the adapter empty.
   */
  public void setItems(ArrayList paramArrayList)
  {
    items = paramArrayList;
  }
}

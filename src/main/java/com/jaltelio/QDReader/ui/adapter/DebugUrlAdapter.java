/*
 * Builds a debug settings list from QDDebugUrlItem entries, where each item's mType picks the row
 * kind. Type 0 is a title, 1 is a URL entry, 2 is a footer of settings, and any other value gets
 * an empty placeholder view. URL holders are given the adapter itself, the item list and the
 * select listener from the constructor. Each URL row shows either an "add" entry or an address and
 * description colored by whether the item is checked.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDDebugUrlItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.QDDebugSettingView;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.DebugSettingsViewHolder;
import com.jaltelio.QDReader.ui.viewholder.DebugUrlViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DebugUrlAdapter extends BaseRecyclerAdapter
{
  /**
   * setUrlItems keeps the list by reference and accepts null, in which case the count drops to 0.
   */
  private List<QDDebugUrlItem> urlItems = new ArrayList();
  private QDDebugSettingView.OnUrlSelectListener listener;

  @Override
  public Object get(int position)
  {
    return getItem(position);
  }

  public DebugUrlAdapter(Context context, QDDebugSettingView.OnUrlSelectListener urlSelectListener)
  {
    super(context);
    listener = urlSelectListener;
  }

  public void setUrlItems(List<QDDebugUrlItem> items)
  {
    urlItems = items;
  }

  /**
   * When a list is set there is no range check, so an out-of-range position throws.
   */
  public QDDebugUrlItem getItem(int position)
  {
    QDDebugUrlItem item;
    if (urlItems != null)
      item = urlItems.get(position);
    else
      item = null;
    return item;
  }

  @Override
  protected int getContentItemCount()
  {
    int count;
    if (urlItems == null)
      count = 0;
    else
      count = urlItems.size();
    return count;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    RecyclerView.ViewHolder holder = null;
    // The view type comes from the item's mType through getContentItemViewType. Any value other
    // than 0 to 2 gets a bare View, so unknown rows take up no content.
    if (viewType == 0)
    {
      View view = inflater.inflate(R.layout.debug_setting_title, parent, false);
      holder = new DebugTitleViewHolder(view);
    }
    else if (viewType == 1)
    {
      View view = inflater.inflate(R.layout.debug_setting_list_item, parent, false);
      holder = new DebugUrlViewHolder(context, view, this, urlItems);
    }
    else if (viewType == 2)
    {
      View view = inflater.inflate(R.layout.debug_setting_footer, parent, false);
      holder = new DebugSettingsViewHolder(view, context);
    }
    else
    {
      holder = new BaseViewHolder(new View(context));
    }
    return holder;
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    QDDebugUrlItem item = getItem(position);
    // Rows with a null item, and rows of type 2 or an unknown type, are not bound here. The footer
    // holder sets itself up in its constructor.
    if (item != null)
      if (getContentItemViewType(position) == 0)
      {
        DebugTitleViewHolder titleHolder = (DebugTitleViewHolder)holder;
        titleHolder.titleView.setText(item.typeName);
      }
      else if (getContentItemViewType(position) == 1)
      {
        DebugUrlViewHolder urlHolder = (DebugUrlViewHolder)holder;
        urlHolder.setAddMode(item.mAdd);
        urlHolder.setUrlType(item.mUrlType);
        urlHolder.setItemSelectedListener(listener);
        // The holder is given its adapter position as its selected index, so the listener can
        // report which row was chosen.
        urlHolder.setSelectedIndex(position);
        if (item.mAdd)
        {
          urlHolder.addressText.setVisibility(View.GONE);
          urlHolder.commentsText.setVisibility(View.GONE);
          urlHolder.addItemView.setVisibility(View.VISIBLE);
        }
        else
        {
          urlHolder.addressText.setVisibility(View.VISIBLE);
          urlHolder.commentsText.setVisibility(View.VISIBLE);
          urlHolder.addItemView.setVisibility(View.GONE);
          // mEnv must not be null on non-add rows, since equals is called on it directly.
          if (item.mEnv.equals("1"))
            urlHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
          else
            urlHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
          // The checked state decides the final colors. The address is always recolored here, so
          // checked rows show both texts in color_d23e3b and unchecked rows in color_4a4a4a.
          if (!item.mChecked)
          {
            urlHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
            urlHolder.commentsText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
          }
          else
          {
            urlHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
            urlHolder.commentsText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
          }
          urlHolder.addressText.setText(item.urlAdress);
          urlHolder.commentsText.setText(item.urlDescrition);
        }
      }
  }

  @Override
  protected int getContentItemViewType(int position)
  {
    int viewType;
    // A null list or an out-of-range position falls back to type 0, which is the title row.
    if ((urlItems != null) && (position >= 0) && (position < urlItems.size()))
      viewType = urlItems.get(position).mType;
    else
      viewType = 0;
    return viewType;
  }

  static class DebugTitleViewHolder extends BaseViewHolder
  {
    public TextView titleView;

    public DebugTitleViewHolder(View view)
    {
      super(view);
      titleView = ((TextView)view.findViewById(R.id.tvType));
    }
  }
}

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

/**
 * Debug list of URLs. Each item's mType picks its row: 0 is a title, 1 is a URL entry, 2 is the
 * footer, and anything else is an empty view.
 */
public class DebugUrlAdapter extends BaseRecyclerAdapter
{
  private List<QDDebugUrlItem> urlItems = new ArrayList();
  private QDDebugSettingView.OnUrlSelectListener listener;

  @Override
  public Object get(int paramInt)
  {
    return getItem(paramInt);
  }

  public DebugUrlAdapter(Context context, QDDebugSettingView.OnUrlSelectListener paramOnUrlSelectListener)
  {
    super(context);
    listener = paramOnUrlSelectListener;
  }

  public void setUrlItems(List<QDDebugUrlItem> paramList)
  {
    // null is allowed. The count becomes 0.
    urlItems = paramList;
  }

  public QDDebugUrlItem getItem(int paramInt)
  {
    QDDebugUrlItem localQDDebugUrlItem;
    // No bounds check, so an out-of-range index throws.
    if (urlItems != null)
      localQDDebugUrlItem = (QDDebugUrlItem)urlItems.get(paramInt);
    else
      localQDDebugUrlItem = null;
    return localQDDebugUrlItem;
  }

  @Override
  protected int getContentItemCount()
  {
    int i;
    if (urlItems == null)
      i = 0;
    else
      i = urlItems.size();
    return i;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    RecyclerView.ViewHolder localObject = null;
    if (paramInt == 0)
    {
      View localView2 = inflater.inflate(R.layout.debug_setting_title, paramViewGroup, false);
      localObject = new DebugTitleViewHolder(localView2);
    }
    else if (paramInt == 1)
    {
      View localView1 = inflater.inflate(R.layout.debug_setting_list_item, paramViewGroup, false);
      // The holder receives the same list reference, so later edits to urlItems are visible to it.
      localObject = new DebugUrlViewHolder(context, localView1, this, urlItems);
    }
    else if (paramInt == 2)
    {
      View localView = inflater.inflate(R.layout.debug_setting_footer, paramViewGroup, false);
      localObject = new DebugSettingsViewHolder(localView, context);
    }
    else
    {
      // Unknown types get a blank view so creation never returns null.
      localObject = new BaseViewHolder(new View(context));
    }
    return localObject;
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder paramv, int paramInt)
  {
    QDDebugUrlItem localQDDebugUrlItem = getItem(paramInt);
    if (localQDDebugUrlItem != null)
      if (getContentItemViewType(paramInt) == 0)
      {
        DebugTitleViewHolder localDebugTitleViewHolder = (DebugTitleViewHolder)paramv;
        localDebugTitleViewHolder.titleView.setText(localQDDebugUrlItem.typeName);
      }
      else if (getContentItemViewType(paramInt) == 1)
      {
        DebugUrlViewHolder localDebugUrlViewHolder = (DebugUrlViewHolder)paramv;
        // An add-mode row hides the address and comment and shows only the add control.
        localDebugUrlViewHolder.setAddMode(localQDDebugUrlItem.mAdd);
        localDebugUrlViewHolder.setUrlType(localQDDebugUrlItem.mUrlType);
        localDebugUrlViewHolder.setItemSelectedListener(listener);
        localDebugUrlViewHolder.setSelectedIndex(paramInt);
        if (localQDDebugUrlItem.mAdd)
        {
          localDebugUrlViewHolder.addressText.setVisibility(View.GONE);
          localDebugUrlViewHolder.commentsText.setVisibility(View.GONE);
          localDebugUrlViewHolder.addItemView.setVisibility(View.VISIBLE);
        }
        else
        {
          localDebugUrlViewHolder.addressText.setVisibility(View.VISIBLE);
          localDebugUrlViewHolder.commentsText.setVisibility(View.VISIBLE);
          localDebugUrlViewHolder.addItemView.setVisibility(View.GONE);
          // This colour is always overwritten by the mChecked branch below. A null mEnv throws
          // here.
          if (localQDDebugUrlItem.mEnv.equals("1"))
            localDebugUrlViewHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
          else
            localDebugUrlViewHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
          if (!localQDDebugUrlItem.mChecked)
          {
            localDebugUrlViewHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
            localDebugUrlViewHolder.commentsText.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
          }
          else
          {
            localDebugUrlViewHolder.addressText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
            localDebugUrlViewHolder.commentsText.setTextColor(ContextCompat.getColor(context, R.color.color_d23e3b));
          }
          localDebugUrlViewHolder.addressText.setText(localQDDebugUrlItem.urlAdress);
          localDebugUrlViewHolder.commentsText.setText(localQDDebugUrlItem.urlDescrition);
        }
      }
  }

  @Override
  protected int getContentItemViewType(int paramInt)
  {
    int i;
    // Out-of-range positions and a null list map to type 0, the title row.
    if ((urlItems != null) && (paramInt >= 0) && (paramInt < urlItems.size()))
      i = ((QDDebugUrlItem)urlItems.get(paramInt)).mType;
    else
      i = 0;
    return i;
  }

  static class DebugTitleViewHolder extends BaseViewHolder
  {
    public TextView titleView;

    public DebugTitleViewHolder(View paramView)
    {
      super(paramView);
      titleView = ((TextView)paramView.findViewById(R.id.tvType));
    }
  }
}

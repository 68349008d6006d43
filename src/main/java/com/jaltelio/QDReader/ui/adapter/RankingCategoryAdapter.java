/*
 * Feeds a ListView-style list of ranking categories, one text row per RankingListItem, and
 * highlights the row at selectedPosition. getView reuses the convert view and the holder stored in
 * its tag. It sets the name, then applies either the selected or the unselected styling.
 * setSelectedPosition and setItems only store values, so the caller must notify the adapter to
 * redraw.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.RankingListItem;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class RankingCategoryAdapter extends BaseAdapter
{
  private Context context;
  /**
   * Starts at the first row; there is no range check, so a value outside the list leaves every row
   * unselected.
   */
  private int selectedPosition = 0;
  private List<RankingListItem> rankingItems;

  public RankingCategoryAdapter(Context context, List<RankingListItem> rankingItems) {
    this.context = context;
    this.rankingItems = rankingItems;
  }

  @Override
  public int getCount() {
    return this.rankingItems == null ? 0 : this.rankingItems.size();
  }

  @Override
  public Object getItem(int position) {
    // Positions outside the list give null instead of throwing, which getView relies on.
    return (position > -1) && (position < getCount()) ? this.rankingItems.get(position) : null;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    RankingListItem rankingListItem = (RankingListItem)getItem(position);

    CategoryViewHolder categoryViewHolder = null;
    if (convertView == null) {
      convertView = LayoutInflater.from(this.context).inflate(R.layout.ranking_category_item, parent, false);
      categoryViewHolder = new CategoryViewHolder(convertView);
      // The holder is kept in the view's tag so recycled views skip the findViewById lookup.
      convertView.setTag(categoryViewHolder);
    } else {
      categoryViewHolder = (CategoryViewHolder)convertView.getTag();
    }
    // The name is written only when present, so a recycled view whose new item has a blank name
    // keeps the previous row's text.
    if ((rankingListItem != null) && (!TextUtils.isEmpty(rankingListItem.getName()))) {
      categoryViewHolder.nameView.setText(rankingListItem.getName());
    }
    // Both branches set every style property because views are recycled; otherwise a previously
    // selected row would keep its bold red look. Only the selected row is clickable.
    if (position == this.selectedPosition) {
      categoryViewHolder.nameView.getPaint().setFakeBoldText(true);
      categoryViewHolder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.color_ed424b));
      categoryViewHolder.nameView.setBackgroundResource(R.drawable.ranking_left_item_selector);
      categoryViewHolder.nameView.setClickable(true);
    } else {
      categoryViewHolder.nameView.getPaint().setFakeBoldText(false);
      categoryViewHolder.nameView.setTextColor(ContextCompat.getColor(this.context, R.color.color_3b3f47));
      categoryViewHolder.nameView.setBackgroundResource(R.color.white);
      categoryViewHolder.nameView.setClickable(false);
    }
    return convertView;
  }

  public void setSelectedPosition(int selectedPosition) {
    this.selectedPosition = selectedPosition;
  }

  public void setItems(List<RankingListItem> rankingItems) {
    this.rankingItems = rankingItems;
  }

  static class CategoryViewHolder
  {
    TextView nameView;

    CategoryViewHolder(View view)
    {
      this.nameView = ((TextView)view.findViewById(R.id.tvItem));
    }
  }
}

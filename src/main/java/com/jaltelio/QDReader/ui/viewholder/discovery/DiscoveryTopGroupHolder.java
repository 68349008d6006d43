/*
 * Lays out one discovery group as a row of equal-width icon tiles inside a GroupLayout. setItems
 * needs the holder's own item to be set already: it filters a full list down to the entries that
 * share that item's GroupId and sizes the row to match. bind then pairs each tile with the entry
 * at the same position. Each tile shows an icon, a title and an optional badge. Tile clicks go to
 * the listener given through setItemClickListener, with the badge view and the entry stored as
 * tags.
 */
package com.jaltelio.QDReader.ui.viewholder.discovery;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.DiscoveryItem;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

public class DiscoveryTopGroupHolder
  extends DiscoveryViewHolder
{
  /**
   * Read as each tile is bound, so it must be set before bind for the tiles to receive it.
   */
  private View.OnClickListener itemClickListener;
  private int itemCount;
  /**
   * Filtered entries in the order of the list passed to setItems; itemCount always equals its size
   * after setItems.
   */
  private ArrayList<DiscoveryItem> items = new ArrayList();
  private GroupLayout container;

  public DiscoveryTopGroupHolder(Context context, View view)
  {
    super(context, view);
    this.rootView = view;
    this.container = ((GroupLayout)this.rootView.findViewById(R.id.container));
    this.container.setAdapter(new GroupAdapter()
    {
      public Object getGroupItem(int position)
      {
        return getItem(position);
      }

      // Returns null only while the list is empty; otherwise position must be within range.
      public DiscoveryItem getItem(int position)
      {
        if (DiscoveryTopGroupHolder.this.items.size() > 0)
          return DiscoveryTopGroupHolder.this.items.get(position);
        return null;
      }
    });
  }

  @Override
  public void bind()
  {
    super.bind();
    // Tiles are built here only if none exist yet; otherwise the count set by setItems is trusted.
    if (this.container.getChildCount() <= 0)
      ensureIconCount(this.itemCount);
    for (int i = 0; ; i++)
    {
      if (i >= this.container.getChildCount())
        return;
      // Tile i always shows entry i of items, so the number of tiles must not exceed the number of
      // entries.
      DiscoveryItem discoveryItem = this.items.get(i);
      TopIconView iconView = (TopIconView)this.container.getChildAt(i);
      iconView.setId(R.id.layoutAD);
      iconView.bind(discoveryItem);
    }
  }

  public void ensureIconCount(int count)
  {
    // The row is rebuilt when the count changes or it is empty; with a count of 0 it is just
    // cleared.
    if ((this.container.getChildCount() != count) || (this.container.getChildCount() == 0))
    {
      this.container.removeAllViews();
      // WRAP_CONTENT width, MATCH_PARENT height and weight 1 give every tile an equal share of the
      // row.
      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -1, 1.0F);
      for (int i = 0; ; i++)
      {
        if (i >= count)
          return;
        TopIconView iconView = new TopIconView(this.context);
        this.container.addView(iconView, layoutParams);
      }
    }
  }

  public void setItemClickListener(View.OnClickListener listener)
  {
    this.itemClickListener = listener;
  }

  public void setItems(ArrayList<DiscoveryItem> allItems)
  {
    this.itemCount = 0;
    this.items.clear();
    for (int i = 0; ; i++)
    {
      if (i >= allItems.size())
      {
        ensureIconCount(this.itemCount);
        return;
      }
      DiscoveryItem discoveryItem = allItems.get(i);
      // For example, entries with GroupIds 1, 1, 2, 1 and a holder item in group 1 give three
      // entries and three tiles.
      if (discoveryItem.GroupId == this.item.GroupId)
      {
        this.items.add(discoveryItem);
        this.itemCount = (1 + this.itemCount);
      }
    }
  }

  private class TopIconView extends LinearLayout
  {
    private ImageView icon;
    private TextView title;
    private TextView badge;

    public TopIconView(Context context)
    {
      super(context);
      setOrientation(VERTICAL);
      // 17 is Gravity.CENTER, so the inflated icon, badge and title sit centred in the tile.
      setGravity(17);
      LayoutInflater.from(context).inflate(R.layout.find_list_top_icon_item, this, true);
      this.icon = ((ImageView) findViewById(R.id.top_icon));
      this.badge = ((TextView) findViewById(R.id.top_badge));
      this.title = ((TextView) findViewById(R.id.top_title));
    }

    public void bind(DiscoveryItem discoveryItem)
    {
      this.title.setText(discoveryItem.ShowName);
      // The badge appears only when SubTitle is non-empty and the entry is flagged new; otherwise
      // it is hidden, so a reused tile does not keep a stale badge.
      if ((discoveryItem.SubTitle != null) && (!TextUtils.isEmpty(discoveryItem.SubTitle)) && (DiscoveryTopGroupHolder.this.hasNewVersion(discoveryItem)))
      {
        this.badge.setVisibility(View.VISIBLE);
        this.badge.setText(discoveryItem.SubTitle);
      }
      else
      {
        this.badge.setVisibility(View.GONE);
      }
      loadIcon(this.icon, discoveryItem);
      // The badge view is stored on the tile under tag_position so the click listener can reach
      // it.
      setTag(R.id.tag_position, this.badge);
      setTag(R.id.tag_entity, discoveryItem);
      setOnClickListener(DiscoveryTopGroupHolder.this.itemClickListener);
    }

    private void loadIcon(final ImageView imageView, DiscoveryItem discoveryItem)
    {
      ImageLoader.preload(DiscoveryTopGroupHolder.this.context, discoveryItem.IconUrl, new GlideImageLoaderConfig.LoadCallback()
      {
        @Override
        public void onFailure(Exception e)
        {
          // A failure for any single icon hides the holder's whole root view, not just that tile.
          DiscoveryTopGroupHolder.this.rootView.setVisibility(View.GONE);
        }

        @Override
        public void onSuccess(Bitmap bitmap)
        {
          if (bitmap != null)
            imageView.setImageBitmap(bitmap);
        }
      });
    }
  }
}

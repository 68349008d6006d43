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

/**
 * Row of top icons, one TopIconView per item that shares this holder's GroupId; setItems filters
 * and sizes the row, bind fills it.
 */
public class DiscoveryTopGroupHolder
  extends DiscoveryViewHolder
{
  private View.OnClickListener itemClickListener;
  private int itemCount;
  private ArrayList<DiscoveryItem> items = new ArrayList();
  private GroupLayout container;

  public DiscoveryTopGroupHolder(Context paramContext, View paramView)
  {
    super(paramContext, paramView);
    this.rootView = paramView;
    this.container = ((GroupLayout)this.rootView.findViewById(R.id.container));
    this.container.setAdapter(new GroupAdapter()
    {
      public Object getGroupItem(int paramAnonymousInt)
      {
        // Returns null when items is empty; otherwise the index must be below items.size().
        return getItem(paramAnonymousInt);
      }

      public DiscoveryItem getItem(int paramAnonymousInt)
      {
        if (DiscoveryTopGroupHolder.this.items.size() > 0)
          return (DiscoveryItem)DiscoveryTopGroupHolder.this.items.get(paramAnonymousInt);
        return null;
      }
    });
  }

  @Override
  public void bind()
  {
    super.bind();
    // Builds the icon views on first bind if setItems has not already done so.
    if (this.container.getChildCount() <= 0)
      ensureIconCount(this.itemCount);
    // Walks the child views, not items, so the child count must not exceed items.size() or get(i)
    // throws.
    for (int i = 0; ; i++)
    {
      if (i >= this.container.getChildCount())
        return;
      DiscoveryItem localDiscoveryItem = (DiscoveryItem)this.items.get(i);
      TopIconView localTopIconView = (TopIconView)this.container.getChildAt(i);
      // Every icon gets the same id, so clicks cannot be told apart by id; the tags set in
      // TopIconView.bind carry the item.
      localTopIconView.setId(R.id.layoutAD);
      localTopIconView.bind(localDiscoveryItem);
    }
  }

  public void ensureIconCount(int paramInt)
  {
    // Rebuilds only when the count changes or the row is empty, so repeated binds with the same
    // count reuse the views.
    if ((this.itemCount != paramInt) || (this.container.getChildCount() == 0))
    {
      this.container.removeAllViews();
      // Width wraps content with weight 1 and height matches parent, so the icons share the row
      // width equally.
      LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(-2, -1, 1.0F);
      for (int i = 0; ; i++)
      {
        if (i >= paramInt)
          return;
        TopIconView localTopIconView = new TopIconView(this.context);
        this.container.addView(localTopIconView, localLayoutParams);
      }
    }
  }

  public void setItemClickListener(View.OnClickListener paramOnClickListener)
  {
    this.itemClickListener = paramOnClickListener;
  }

  /**
   * Keeps only items whose GroupId equals this holder's item, so this.item must be set before the
   * call or it throws.
   */
  public void setItems(ArrayList<DiscoveryItem> paramArrayList)
  {
    this.itemCount = 0;
    this.items.clear();
    for (int i = 0; ; i++)
    {
      if (i >= paramArrayList.size())
      {
        // Runs after filtering, so an input with no matching items leaves the row empty.
        ensureIconCount(this.itemCount);
        return;
      }
      DiscoveryItem localDiscoveryItem = (DiscoveryItem)paramArrayList.get(i);
      if (localDiscoveryItem.GroupId == this.item.GroupId)
      {
        this.items.add(localDiscoveryItem);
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
      setGravity(17);
      LayoutInflater.from(context).inflate(R.layout.find_list_top_icon_item, this, true);
      this.icon = ((ImageView) findViewById(R.id.top_icon));
      this.badge = ((TextView) findViewById(R.id.top_badge));
      this.title = ((TextView) findViewById(R.id.top_title));
    }

    public void bind(DiscoveryItem paramDiscoveryItem)
    {
      this.title.setText(paramDiscoveryItem.ShowName);
      // The badge shows only when SubTitle has text and hasNewVersion reports the item as new;
      // otherwise it is GONE.
      if ((paramDiscoveryItem.SubTitle != null) && (!TextUtils.isEmpty(paramDiscoveryItem.SubTitle)) && (DiscoveryTopGroupHolder.this.hasNewVersion(paramDiscoveryItem)))
      {
        this.badge.setVisibility(0);
        this.badge.setText(paramDiscoveryItem.SubTitle);
      }
      else
      {
        this.badge.setVisibility(8);
      }
      loadIcon(this.icon, paramDiscoveryItem);
      // The tag_position tag holds the badge view itself, not an index.
      setTag(R.id.tag_position, this.badge);
      setTag(R.id.tag_entity, paramDiscoveryItem);
      setOnClickListener(DiscoveryTopGroupHolder.this.itemClickListener);
    }

    private void loadIcon(final ImageView paramImageView, DiscoveryItem paramDiscoveryItem)
    {
      ImageLoader.preload(DiscoveryTopGroupHolder.this.context, paramDiscoveryItem.IconUrl, new GlideImageLoaderConfig.LoadCallback()
      {
        @Override
        public void onFailure(Exception paramAnonymousException)
        {
          // A single failed icon load hides the whole row, not just that icon.
          DiscoveryTopGroupHolder.this.rootView.setVisibility(8);
        }

        @Override
        public void onSuccess(Bitmap paramAnonymousBitmap)
        {
          // A null bitmap leaves whatever image the view had before.
          if (paramAnonymousBitmap != null)
            paramImageView.setImageBitmap(paramAnonymousBitmap);
        }
      });
    }
  }
}

/*
 * Feeds a RecyclerView with discovery entries and keeps the discovery tab's red dot in step with
 * what the user has opened. setDiscoveryItems flattens the incoming list into displayItems,
 * keeping one row per run of top-group entries (ShowType 1) and collecting every top-group entry
 * into topItems for the top-group holder. Each entry's ShowType doubles as the view type, which
 * picks the holder and layout. An entry counts as unseen while its PointVersion is above the value
 * stored under "Find_" + KeyName. Both click listeners store that version, recompute the red dot
 * and record tracking events, reading the entry from the clicked view's tags.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.DiscoveryItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.EventKeyBuilder;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.DiscoveryBannerHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.DiscoveryGameHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.DiscoveryTopGroupHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.DiscoveryViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.DiscussViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.GroupNameViewHolder;
import com.jaltelio.QDReader.ui.viewholder.discovery.GroupViewHolder;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryAdapter
  extends BaseRecyclerAdapter
{
  /**
   * Rows actually shown; position, view type and binding all index this list directly.
   */
  private ArrayList<DiscoveryItem> displayItems = new ArrayList();
  private View.OnClickListener itemClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      // The clicked view must carry its DiscoveryItem as the plain tag; with no tag, item is null
      // and reading KeyName throws.
      DiscoveryItem item = (DiscoveryItem)view.getTag();
      if ("YOUXI".equalsIgnoreCase(item.KeyName))
      {
        // The game-centre version and key are stored before the URL opens, so the opened screen
        // can already read them.
        QDConfig.getInstance().SetSetting("SettingGameCenterPointVersion", String.valueOf(item.PointVersion));
        QDConfig.getInstance().SetSetting("SettingGameCenterKeyName", item.KeyName);
      }
      if ((DiscoveryAdapter.this.context instanceof BaseActivity)) {
        ((BaseActivity)DiscoveryAdapter.this.context).openUrl(item.ActionUrl, item.ShowName);
      }
      // Saving first makes hasNewPoint false for this entry, so the red-dot pass and the full
      // refresh that follow drop its dot.
      DiscoveryAdapter.this.savePointVersion(item);
      // Recomputes only over displayItems, so top-group entries folded out of the list by
      // setDiscoveryItems are not counted here.
      DiscoveryAdapter.this.updateRedDot(DiscoveryAdapter.this.displayItems);
      DiscoveryAdapter.this.notifyDataSetChanged();
      // Every click records a generic event named from the pinyin of the shown name, then at most
      // one key-specific event below.
      UedasUidLoader.track("qd_C_" + EventKeyBuilder.toPinyin(item.ShowName), false);
      if ("YOUXI".equalsIgnoreCase(item.KeyName))
      {
        QDConfig.getInstance().SetSetting("SettingLocalLabelPotentialGameUser", String.valueOf(System.currentTimeMillis()));
        // The game click also stamps the current time under a separate setting and sends a second
        // event carrying the action URL.
        UedasUidLoader.track("qd_C_huodongzhongxin_lightoff", false, new IdNamePair(20161022, item.ActionUrl));
        return;
      }
      // Keys match case-insensitively and each branch returns; a key matching none of them records
      // only the generic event.
      if ("HUODONG".equalsIgnoreCase(item.KeyName))
      {
        UedasUidLoader.track("qd_C141", false);
        return;
      }
      if ("ZHUANLAN".equalsIgnoreCase(item.KeyName))
      {
        UedasUidLoader.track("qd_C176", false);
        return;
      }
      if ("HONGBAO".equalsIgnoreCase(item.KeyName))
      {
        UedasUidLoader.track("qd_C_hongbao", false);
        return;
      }
      if ("SHUDAN".equalsIgnoreCase(item.KeyName))
      {
        UedasUidLoader.track("qd_C131", false);
        return;
      }
    }
  };
  /**
   * Handles taps inside the top group: the entry comes from the tag_entity tag and its badge
   * TextView from the tag_position tag. The badge is hidden directly rather than through a notify.
   * Any exception, such as a missing tag, a wrong tag type or a null URL, is logged and the
   * remaining steps are skipped.
   */
  private View.OnClickListener pointClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      try
      {
        DiscoveryItem item = (DiscoveryItem)view.getTag(R.id.tag_entity);
        DeepLinkRouter.updateConfig(DiscoveryAdapter.this.context, Uri.parse(item.ActionUrl));
        ((TextView)view.getTag(R.id.tag_position)).setVisibility(View.GONE);
        DiscoveryAdapter.this.savePointVersion(item);
        DiscoveryAdapter.this.updateRedDot(DiscoveryAdapter.this.displayItems);
        return;
      }
      catch (Exception e)
      {
        Logger.exception(e);
      }
    }
  };
  /**
   * Every ShowType 1 entry in input order; the same list instance is handed to each top-group
   * holder at bind time.
   */
  private ArrayList<DiscoveryItem> topItems = new ArrayList();
  
  public DiscoveryAdapter(Context context)
  {
    super(context);
  }
  
  /**
   * A missing setting defaults to "0", so any positive version counts as new. Example: stored "3"
   * and PointVersion 5 gives true; once "5" is saved it gives false.
   */
  private boolean hasNewPoint(DiscoveryItem item)
  {
    return item.PointVersion > Long.parseLong(QDConfig.getInstance().GetSetting("Find_" + item.KeyName, "0"));
  }
  
  private void savePointVersion(DiscoveryItem item)
  {
    // The setting is rewritten on any difference, so a lower incoming version also replaces the
    // stored one (stored 5, item 3 stores "3").
    if (item.PointVersion != Long.parseLong(QDConfig.getInstance().GetSetting("Find_" + item.KeyName, "0"))) {
      QDConfig.getInstance().SetSetting("Find_" + item.KeyName, String.valueOf(item.PointVersion));
    }
  }
  
  // Shows the tab red dot when any regular item (not a discussion title or content) has an unseen point version
  private void updateRedDot(List<DiscoveryItem> items)
  {
    if ((items != null) && (items.size() > 0))
    {
      boolean hasNew = false;
      for (int i = 0; i < items.size(); i++)
      {
        DiscoveryItem item = items.get(i);
        if ((item.ShowType != 6) && (item.ShowType < 99) && (hasNewPoint(item)))
        {
          Logger.e("DiscoveryItem ShowType:" + item.ShowType);
          hasNew = true;
        }
      }
      // The dot is posted only when the host is MainGroupActivity; a null or empty list posts
      // nothing, so the previous dot state stays.
      if ((this.context instanceof MainGroupActivity)) {
        ((MainGroupActivity)this.context).postFindTabRedDot(hasNew);
      }
    }
  }
  
  /**
   * Returns null for any position outside 0 to size-1 instead of throwing.
   */
  public DiscoveryItem getItem(int position)
  {
    int count = this.displayItems == null ? 0 : this.displayItems.size();
    if ((position > -1) && (position < count)) {
      return this.displayItems.get(position);
    }
    return null;
  }
  
  @Override
  protected int getContentItemCount()
  {
    return this.displayItems.size();
  }
  
  public Object getItemObject(int position)
  {
    return getItem(position);
  }
  
  /**
   * The entry's ShowType is the view type. An empty list, or an exception such as an out-of-range
   * position, yields -1, which onCreateContentItemViewHolder turns into an empty placeholder view.
   */
  @Override
  protected int getContentItemViewType(int position)
  {
    try
    {
      if ((this.displayItems != null) && (this.displayItems.size() > 0))
      {
        return this.displayItems.get(position).ShowType;
      }
    }
    catch (Exception e)
    {
      Logger.exception(e);
    }
    return -1;
  }
  
  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    DiscoveryItem item = this.displayItems.get(position);
    // Only DiscoveryViewHolder subclasses are bound; the placeholder holder gets nothing. The
    // listener and item are set before bind(), and the top-group holder also gets the point
    // listener and topItems before bind().
    if ((holder != null) && ((holder instanceof DiscoveryViewHolder)))
    {
      DiscoveryViewHolder discoveryHolder = (DiscoveryViewHolder)holder;
      discoveryHolder.setClickListener(this.itemClickListener);
      discoveryHolder.setItem(item);
      if ((holder instanceof DiscoveryTopGroupHolder))
      {
        ((DiscoveryTopGroupHolder)holder).setItemClickListener(this.pointClickListener);
        ((DiscoveryTopGroupHolder)holder).setItems(this.topItems);
      }
      discoveryHolder.bind();
    }
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    // Types 2 and 3 share the same holder and layout. 4 uses the game holder, 5 the banner layout,
    // 6 the group title and 99 discussion content. Any other type gets a bare View.
    if (viewType == 1) {
      return new DiscoveryTopGroupHolder(this.context, this.inflater.inflate(R.layout.find_list_top_item, parent, false));
    }
    if (viewType == 2) {
      return new GroupViewHolder(this.context, this.inflater.inflate(R.layout.find_list_common_item, parent, false));
    }
    if (viewType == 3) {
      return new GroupViewHolder(this.context, this.inflater.inflate(R.layout.find_list_common_item, parent, false));
    }
    if (viewType == 4) {
      return new DiscoveryGameHolder(this.context, this.inflater.inflate(R.layout.find_list_common_item, parent, false));
    }
    if (viewType == 5) {
      return new DiscoveryBannerHolder(this.context, this.inflater.inflate(R.layout.find_list_live_item, parent, false));
    }
    if (viewType == 6) {
      return new GroupNameViewHolder(this.context, this.inflater.inflate(R.layout.find_list_dis_title_item, parent, false));
    }
    if (viewType == 99) {
      return new DiscussViewHolder(this.context, this.inflater.inflate(R.layout.find_list_dis_content_item, parent, false));
    }
    return new BaseViewHolder(new View(this.context));
  }
  
  public void setDiscoveryItems(ArrayList<DiscoveryItem> items)
  {
    // A null or empty list is ignored and the old rows stay. This method never calls
    // notifyDataSetChanged itself.
    if ((items == null) || (items.size() <= 0)) {
      return;
    }
    this.displayItems.clear();
    this.topItems.clear();
    // Top items (ShowType 1) all go to the top row; only the first of each group is listed
    int lastGroupId = -1;
    for (int i = 0; i < items.size(); i++)
    {
      DiscoveryItem item = items.get(i);
      if (item.ShowType == 1)
      {
        // Only the last top-group entry's group is compared. Groups g1, g1, g2 list two rows; g1,
        // g2, g1 list three. topItems always receives all of them.
        if (lastGroupId != item.GroupId)
        {
          this.displayItems.add(item);
          lastGroupId = item.GroupId;
        }
        this.topItems.add(item);
      }
      else
      {
        this.displayItems.add(item);
      }
    }
    // Unlike the click path, this pass covers the whole input, including top-group entries that
    // are not listed as rows.
    updateRedDot(items);
  }
}

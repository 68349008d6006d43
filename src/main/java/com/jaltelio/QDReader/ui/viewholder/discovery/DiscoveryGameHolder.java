/*
 * Binds a discovery game group: a header row with name, subtitle and new-content dot, then up to
 * two child tiles placed side by side. When the group is flagged new, bind also stores a
 * game-centre point setting and may send a tracking event. It then passes each child to bindChild,
 * which sizes an image to half the usable screen width and wires the tile to childClickListener.
 * Clicking a tile reads the DiscoveryChildItem from its tag and routes that item's ActionUrl
 * through DeepLinkRouter.
 */
package com.jaltelio.QDReader.ui.viewholder.discovery;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.QDFontTextView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.DiscoveryChildItem;
import com.jaltelio.QDReader.component.statistics.IdNamePair;
import com.jaltelio.QDReader.component.statistics.UedasUidLoader;
import com.jaltelio.QDReader.core.config.QDConfig;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.customerview.SmallDotsView;
import com.jaltelio.QDReader.other.DeepLinkRouter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.widget.RoundImageView;

import java.util.ArrayList;

public class DiscoveryGameHolder
  extends DiscoveryViewHolder
{
  /**
   * Shared by both tiles; it relies on bindChild having set the tile's tag to its
   * DiscoveryChildItem, and any cast, parse or routing exception is logged instead of thrown.
   */
  private View.OnClickListener childClickListener = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      try
      {
        DiscoveryChildItem childItem = (DiscoveryChildItem)view.getTag();
        DeepLinkRouter.updateConfig(DiscoveryGameHolder.this.context, Uri.parse(childItem.ActionUrl));
        return;
      }
      catch (Exception e)
      {
        Logger.exception(e);
      }
    }
  };
  private TextView groupMoreText;
  private SmallDotsView dots;
  private LinearLayout groupMore;
  private TextView groupName;
  private RelativeLayout groupNameLayout;
  private QDFontTextView leftDescription;
  private LinearLayout leftLayout;
  private RelativeLayout otherLayout;
  private QDFontTextView rightDescription;
  private LinearLayout rightLayout;

  public DiscoveryGameHolder(Context context, View view)
  {
    super(context, view);
    this.groupNameLayout = ((RelativeLayout)view.findViewById(R.id.group_name_layout));
    this.groupName = ((TextView)view.findViewById(R.id.group_name));
    this.groupMore = ((LinearLayout)view.findViewById(R.id.group_more));
    this.groupMoreText = ((TextView)view.findViewById(R.id.group_more_text));
    this.dots = ((SmallDotsView)view.findViewById(R.id.point));
    this.leftLayout = ((LinearLayout)view.findViewById(R.id.container_left_layout));
    this.leftDescription = ((QDFontTextView)view.findViewById(R.id.description_left_tv));
    this.rightLayout = ((LinearLayout)view.findViewById(R.id.container_right_layout));
    this.rightDescription = ((QDFontTextView)view.findViewById(R.id.description_right_tv));
    this.otherLayout = ((RelativeLayout)view.findViewById(R.id.other_layout));
    TextViewUtil.applyBoldFont(this.groupName);
  }

  // Only the first two children are shown, left and right.
  private void bindChild(int index, DiscoveryChildItem childItem)
  {
    // Indexes above 1 and null children return without touching the layout, so that tile keeps
    // whatever an earlier bind put there.
    if ((index <= 1) && (childItem != null))
    {
      LinearLayout container;
      if (index == 0)
        container = this.leftLayout;
      else
        container = this.rightLayout;
      // Two tiles share the screen width after three 16dp gaps (left, middle, right), and height
      // keeps a 108:45 ratio; with a 1080px screen and dp2px(16) at 48, width is (1080-144)/2 =
      // 468 and height 468*45/108 = 195.
      int width = (ScreenUtil.getScreenWidth() - DensityUtil.dp2px(16.0F) * 3) / 2;
      int height = width * 45 / 108;
      Logger.d("FindCommonView game child width:" + width);
      // Removing old views first stops a rebound tile from holding two images.
      container.removeAllViews();
      RoundImageView imageView = new RoundImageView(this.context);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      container.addView(imageView, new LinearLayout.LayoutParams(width, height));
      GlideLoaderUtil.loadWithPlaceholder(imageView, childItem.IconUrl, 0, 0, 2);
      container.setTag(childItem);
      container.setOnClickListener(this.childClickListener);
      QDFontTextView descriptionView;
      if (index == 0)
        descriptionView = this.leftDescription;
      else
        descriptionView = this.rightDescription;
      descriptionView.setText(childItem.ShowName);
    }
  }

  @Override
  public void bind()
  {
    if (this.item != null)
    {
      this.groupName.setText(this.item.ShowName);
      if (FormatUtils.isBlank(this.item.SubTitle))
        this.groupMoreText.setText(this.item.ActionName);
      else
        this.groupMoreText.setText(this.item.SubTitle);
      this.groupNameLayout.setTag(this.item);
      this.groupNameLayout.setOnClickListener(this.clickListener);
      this.dots.setDotsColor(ContextCompat.getColor(this.context, R.color.color_ed424b));
      if (hasNewVersion(this.item))
      {
        this.dots.setVisibility(View.VISIBLE);
        // The string "1" is stored under SettingGameCenterPoint on every bind of a group flagged
        // new, not only the first one.
        QDConfig.getInstance().SetSetting("SettingGameCenterPoint", String.valueOf(1));
        // The event is sent only for a group whose KeyName matches YOUXI, ignoring case.
        if ("YOUXI".equalsIgnoreCase(this.item.KeyName))
          UedasUidLoader.track("qd_C_huodongzhongxin_lighton", false, new IdNamePair(20161022, this.item.ActionUrl));
      }
      else
      {
        this.dots.setVisibility(View.GONE);
      }
      ArrayList<DiscoveryChildItem> children = this.item.Childs;
      // Every child is handed over, but bindChild drops all beyond the second.
      for (int i = 0; i < children.size(); i++)
        bindChild(i, children.get(i));
      // otherLayout is hidden on every bind, whatever the number of children.
      this.otherLayout.setVisibility(View.GONE);
    }
  }
}

/*
 * Binds one discovery group as a header row plus a single banner image taken from the group's
 * first child. bind fills the header texts and the new-content dot from the inherited item, then
 * rebuilds the banner container. It also attaches a click listener that reads the child stored in
 * the container's tag and hands its ActionUrl to DeepLinkRouter. The header click goes to the
 * inherited clickListener with the group item as its tag, while the banner click is handled here.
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

public class DiscoveryBannerHolder
  extends DiscoveryViewHolder
{
  private LinearLayout container;
  private QDFontTextView description;
  private SmallDotsView dots;
  private LinearLayout groupMore;
  private TextView groupMoreText;
  private TextView groupName;
  private RelativeLayout groupNameLayout;
  private ImageView moreImage;

  public DiscoveryBannerHolder(Context context, View view)
  {
    super(context, view);
    this.groupNameLayout = ((RelativeLayout)view.findViewById(R.id.group_name_layout));
    this.groupName = ((TextView)view.findViewById(R.id.group_name));
    this.groupMore = ((LinearLayout)view.findViewById(R.id.group_more));
    this.groupMoreText = ((TextView)view.findViewById(R.id.group_more_text));
    this.moreImage = ((ImageView)view.findViewById(R.id.group_more_img));
    this.dots = ((SmallDotsView)view.findViewById(R.id.point));
    this.container = ((LinearLayout)view.findViewById(R.id.container_layout));
    this.description = ((QDFontTextView)view.findViewById(R.id.description_tv));
    TextViewUtil.applyBoldFont(this.groupName);
  }

  @Override
  public void bind()
  {
    super.bind();
    if (this.item != null)
    {
      this.groupName.setText(this.item.ShowName);
      // The right-hand header text prefers SubTitle and falls back to ActionName only when
      // SubTitle is blank.
      if (FormatUtils.isBlank(this.item.SubTitle))
        this.groupMoreText.setText(this.item.ActionName);
      else
        this.groupMoreText.setText(this.item.SubTitle);
      this.groupNameLayout.setTag(this.item);
      this.groupNameLayout.setOnClickListener(this.clickListener);
      this.dots.setDotsColor(ContextCompat.getColor(this.context, R.color.color_ed424b));
      // The dot colour is set on every bind, but the dot only shows when the group is flagged as
      // new.
      if (hasNewVersion(this.item))
        this.dots.setVisibility(View.VISIBLE);
      else
        this.dots.setVisibility(View.GONE);
      // Only the first child is ever shown; with a null or empty Childs list, the container's
      // views and tag stay as an earlier bind left them.
      if ((this.item.Childs != null) && (this.item.Childs.size() > 0))
      {
        DiscoveryChildItem childItem = this.item.Childs.get(0);
        if (childItem != null)
        {
          this.description.setText(childItem.ShowName);
          // Clearing first keeps a recycled holder from stacking a second banner next to the old
          // one.
          this.container.removeAllViews();
          // Width fills the screen minus 16dp on each side, and height keeps a 343:120 ratio; for
          // example a 1080px screen with dp2px(16) at 48 gives width 984 and height 984*120/343 =
          // 344.
          int width = ScreenUtil.getScreenWidth() - 2 * DensityUtil.dp2px(16.0F);
          int height = width * 120 / 343;
          RoundImageView bannerImage = new RoundImageView(this.context);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
          GlideLoaderUtil.load(bannerImage, childItem.IconUrl);
          bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
          // The image carries only the ActionUrl under tag_entity, while the container's own tag
          // carries the whole child that the click listener below reads.
          bannerImage.setTag(R.id.tag_entity, childItem.ActionUrl);
          this.container.addView(bannerImage, layoutParams);
          this.container.setTag(childItem);
        }
      }
      this.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          try
          {
            // A container without a tag ignores the click; a tag that is not a DiscoveryChildItem,
            // or a URL that fails to parse or route, ends in the catch and is only logged.
            if (v.getTag() != null)
            {
              DiscoveryChildItem childItem = (DiscoveryChildItem)v.getTag();
              DeepLinkRouter.updateConfig(DiscoveryBannerHolder.this.context, Uri.parse(childItem.ActionUrl));
            }
            return;
          }
          catch (Exception e)
          {
            Logger.exception(e);
          }
        }
      });
    }
  }
}

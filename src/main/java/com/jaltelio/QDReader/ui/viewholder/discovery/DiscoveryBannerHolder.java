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

  public DiscoveryBannerHolder(Context paramContext, View paramView)
  {
    super(paramContext, paramView);
    this.groupNameLayout = ((RelativeLayout)paramView.findViewById(R.id.group_name_layout));
    this.groupName = ((TextView)paramView.findViewById(R.id.group_name));
    this.groupMore = ((LinearLayout)paramView.findViewById(R.id.group_more));
    this.groupMoreText = ((TextView)paramView.findViewById(R.id.group_more_text));
    this.moreImage = ((ImageView)paramView.findViewById(R.id.group_more_img));
    this.dots = ((SmallDotsView)paramView.findViewById(R.id.point));
    this.container = ((LinearLayout)paramView.findViewById(R.id.container_layout));
    this.description = ((QDFontTextView)paramView.findViewById(R.id.description_tv));
    TextViewUtil.applyBoldFont(this.groupName);
  }

  @Override
  public void bind()
  {
    super.bind();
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
        this.dots.setVisibility(View.VISIBLE);
      else
        this.dots.setVisibility(View.GONE);
      if ((this.item.Childs != null) && (this.item.Childs.size() > 0))
      {
        DiscoveryChildItem localDiscoveryChildItem = (DiscoveryChildItem)this.item.Childs.get(0);
        if (localDiscoveryChildItem != null)
        {
          this.description.setText(localDiscoveryChildItem.ShowName);
          // Clears the old banner first so rebinding does not add a second image.
          this.container.removeAllViews();
          // Full width less 16dp on each side. On a 1080px screen at 3x: 1080 - 96 = 984px.
          int i = ScreenUtil.getScreenWidth() - 2 * DensityUtil.dp2px(16.0F);
          // Keeps a 343:120 aspect, so 984px wide gives 344px tall.
          int j = i * 120 / 343;
          RoundImageView localRoundImageView = new RoundImageView(this.context);
          LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(i, j);
          GlideLoaderUtil.load(localRoundImageView, localDiscoveryChildItem.IconUrl);
          localRoundImageView.setScaleType(ImageView.ScaleType.FIT_XY);
          localRoundImageView.setTag(R.id.tag_entity, localDiscoveryChildItem.ActionUrl);
          this.container.addView(localRoundImageView, localLayoutParams);
          // The click listener reads the item from this tag. If there is no child, the tag left by
          // an earlier bind stays and is still used on click.
          this.container.setTag(localDiscoveryChildItem);
        }
      }
      this.container.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          try
          {
            // A null tag does nothing; a tag that is not a DiscoveryChildItem, or a bad URL, is
            // only logged.
            if (paramAnonymousView.getTag() != null)
            {
              DiscoveryChildItem localDiscoveryChildItem = (DiscoveryChildItem)paramAnonymousView.getTag();
              DeepLinkRouter.updateConfig(DiscoveryBannerHolder.this.context, Uri.parse(localDiscoveryChildItem.ActionUrl));
            }
            return;
          }
          catch (Exception localException)
          {
            Logger.exception(localException);
          }
        }
      });
    }
  }
}

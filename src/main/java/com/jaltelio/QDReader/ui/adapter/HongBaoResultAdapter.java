package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.HongBaoResultHead;
import com.jaltelio.QDReader.component.entity.HongBaoResultItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.widget.TextViewForLevels;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one red packet's header summary followed by the list of people who received from it.
 */
public class HongBaoResultAdapter
  extends BaseRecyclerAdapter
{
  boolean bookClickable;
  private HongBaoResultHead headData;
  private List<HongBaoResultItem> resultItems = new ArrayList();
  
  public HongBaoResultAdapter(Context paramContext)
  {
    super(paramContext);
    // Book cover taps stay off until setBookClickable(true) is called.
    this.bookClickable = false;
    this.resultItems = new ArrayList();
  }
  
  private void openBookDetail(Long paramLong)
  {
    ShowBookDetailItem localShowBookDetailItem = new ShowBookDetailItem(paramLong.longValue());
    ((BaseActivity)this.context).openBookDetail(localShowBookDetailItem);
  }
  
  private void openUserProfile(String paramString)
  {
    // Opens the author's page from a numeric id string; a string that is not numeric throws
    // NumberFormatException.
    ActivityLauncher.openBookReader(this.context, Long.valueOf(paramString).longValue());
  }
  
  public HongBaoResultItem getResultItem(int paramInt)
  {
    if (this.resultItems == null) {
      return null;
    }
    // Unchecked index; a position outside resultItems throws.
    return (HongBaoResultItem)this.resultItems.get(paramInt);
  }
  
  @Override
  protected int getHeaderItemCount()
  {
    if (this.headData != null) {
      return 1;
    }
    return 0;
  }
  
  @Override
  protected int getContentItemCount()
  {
    if (this.resultItems == null) {
      return 0;
    }
    return this.resultItems.size();
  }
  
  @Override
  public Object getItem(int paramInt)
  {
    return getResultItem(paramInt);
  }
  
  @Override
  protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder paramv, int paramInt)
  {
    HongBaoHeadViewHolder localHolder = (HongBaoHeadViewHolder)paramv;
    if (this.headData != null)
    {
      GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, this.headData.getBookId(), localHolder.bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
      GlideLoaderUtil.loadCircle(localHolder.userAvatar, this.headData.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
      localHolder.userNameText.setText(TextUtils.isEmpty(this.headData.getNikeName()) ? "" : this.headData.getNikeName());
      localHolder.bookNameText.setText(TextUtils.isEmpty(this.headData.getBookName()) ? "" : this.headData.getBookName());
      // %S, uppercase, makes the body uppercase, which changes Latin letters only.
      localHolder.contentText.setText(TextUtils.isEmpty(this.headData.getBody()) ? "" : String.format("“%1$S”", new Object[] { this.headData.getBody() }));
      // 0 is VISIBLE and 8 is GONE; the author badge appears only for a positive author id.
      localHolder.authorLevelView.setVisibility(this.headData.getAuthorId() > 0 ? 0 : 8);
      if (this.headData.getMyGrabbingMoney() == 0)
      {
        localHolder.hongBaoCountLayout.setVisibility(8);
      }
      else
      {
        localHolder.hongBaoCountLayout.setVisibility(0);
        localHolder.hongBaoCountText.setText(NumberFormatUtil.formatCount(this.headData.getMyGrabbingMoney()));
      }
      String str;
      // While the red packet is not used up, the count shown is the number of loaded results
      if ((this.headData.getTotalCount() != this.headData.getAlreadyReceivedCount()) && (this.headData.getTotalAmount() != this.headData.getAlreadyReceivedAmount()))
      {
        // The first argument is how many results are loaded, not the received count; e.g. 20
        // loaded out of 50 received shows 20.
        str = String.format(this.context.getString(R.string.hongbao_result_info), new Object[] { Integer.valueOf(this.resultItems.size()), Integer.valueOf(this.headData.getTotalCount()), Integer.valueOf(this.headData.getAlreadyReceivedAmount()), Integer.valueOf(this.headData.getTotalAmount()) });
      }
      else
      {
        str = String.format("%1$s\uff0c%2$s", new Object[] {
          String.format(this.context.getString(R.string.hongbao_result_info), new Object[] { Integer.valueOf(this.headData.getAlreadyReceivedCount()), Integer.valueOf(this.headData.getTotalCount()), Integer.valueOf(this.headData.getAlreadyReceivedAmount()), Integer.valueOf(this.headData.getTotalAmount()) }),
          String.format(this.context.getString(R.string.hongbao_result_already_not), new Object[] { DateFormatUtil.formatDurationSeconds(this.context, this.headData.getGrabbedInHours()) }) });
      }
      localHolder.getInfoText.setText(str);
      // The listeners read headData when tapped, not when bound, so a later setHeadData changes
      // where they go.
      localHolder.userLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          if (HongBaoResultAdapter.this.headData.getAuthorId() > 0L) {
            HongBaoResultAdapter.this.openUserProfile(String.valueOf(HongBaoResultAdapter.this.headData.getAuthorId()));
          }
        }
      });
      localHolder.bookCover.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          if ((HongBaoResultAdapter.this.headData.getBookId() > 0L) && (HongBaoResultAdapter.this.bookClickable)) {
            HongBaoResultAdapter.this.openBookDetail(Long.valueOf(HongBaoResultAdapter.this.headData.getBookId()));
          }
        }
      });
    }
  }
  
  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder paramv, int paramInt)
  {
    final HongBaoResultItem localHongBaoResultItem = getResultItem(paramInt);
    HongBaoItemViewHolder localHolder = (HongBaoItemViewHolder)paramv;
    if (localHongBaoResultItem != null)
    {
      if (!TextUtils.isEmpty(localHongBaoResultItem.getUserIcon())) {
        GlideLoaderUtil.loadCircle(localHolder.userPicView, localHongBaoResultItem.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
      }
      localHolder.hintText.setVisibility(8);
      // getUserName must not be null, since equals is called before the emptiness check. The
      // literal "null" is treated as no name.
      localHolder.userNameText.setText((!localHongBaoResultItem.getUserName().equals("null")) && (!TextUtils.isEmpty(localHongBaoResultItem.getUserName())) ? localHongBaoResultItem.getUserName() : "");
      localHolder.timeText.setText(DateFormatUtil2.formatTime(localHongBaoResultItem.getReceivedTime()));
      localHolder.moneyText.setText(localHongBaoResultItem.getGrabbedMoney() + "");
      localHolder.authorLevelView.setVisibility(localHongBaoResultItem.getUserId() > 0L ? 0 : 8);
      // The last row hints that not all red packets have been received yet
      if ((this.headData != null) && (this.resultItems.size() > 0) && (paramInt == this.resultItems.size() - 1) && (this.headData.getTotalCount() > this.headData.getAlreadyReceivedCount())) {
        localHolder.hintText.setVisibility(0);
      }
      localHolder.authorLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          if (localHongBaoResultItem.getUserId() > 0L) {
            HongBaoResultAdapter.this.openUserProfile(String.valueOf(localHongBaoResultItem.getUserId()));
          }
        }
      });
    }
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new HongBaoHeadViewHolder(this.inflater.inflate(R.layout.item_hongbao_result_head, paramViewGroup, false));
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup paramViewGroup, int paramInt)
  {
    return new HongBaoItemViewHolder(this.inflater.inflate(R.layout.item_hongbao_result, paramViewGroup, false));
  }
  
  public void setBookClickable(boolean paramBoolean)
  {
    this.bookClickable = paramBoolean;
  }
  
  public void setHeadData(HongBaoResultHead paramHongBaoResultHead)
  {
    // Does not notify; call setResultItems or notify afterwards so the header appears or
    // refreshes.
    this.headData = paramHongBaoResultHead;
  }
  
  public void setResultItems(List<HongBaoResultItem> paramList)
  {
    // Copies into the adapter's own list, so later changes to the caller's list are not seen. A
    // null argument throws once the list has been cleared, leaving it empty.
    this.resultItems.clear();
    this.resultItems.addAll(paramList);
    notifyDataSetChanged();
  }
  
  private class HongBaoHeadViewHolder
    extends RecyclerView.ViewHolder
  {
    ImageView bookCover;
    TextView bookNameText;
    TextView contentText;
    TextViewForLevels authorLevelView;
    LinearLayout hongBaoCountLayout;
    TextView hongBaoCountText;
    TextView getInfoText;
    ImageView userAvatar;
    TextView userNameText;
    LinearLayout userLayout;
    
    public HongBaoHeadViewHolder(View paramView)
    {
      super(paramView);
      this.bookCover = ((ImageView)paramView.findViewById(R.id.ivBook));
      this.userAvatar = ((ImageView)paramView.findViewById(R.id.iv_user));
      this.bookNameText = ((TextView)paramView.findViewById(R.id.tv_book));
      this.hongBaoCountText = ((TextView)paramView.findViewById(R.id.tv_hongbao_count));
      this.contentText = ((TextView)paramView.findViewById(R.id.tv_content));
      this.userNameText = ((TextView)paramView.findViewById(R.id.tv_user_name));
      this.hongBaoCountLayout = ((LinearLayout)paramView.findViewById(R.id.ll_hongbao_count));
      this.authorLevelView = ((TextViewForLevels)paramView.findViewById(R.id.tv_author));
      // Level 100 is passed to setLevel on every holder and is not changed per row.
      this.authorLevelView.setLevel(100);
      this.getInfoText = ((TextView)paramView.findViewById(R.id.tv_get_info));
      this.userLayout = ((LinearLayout)paramView.findViewById(R.id.ll_user));
      TextViewUtil.applyRegularFont(this.hongBaoCountText);
      this.hongBaoCountText.setLineSpacing(0.0F, 1.0F);
    }
  }
  
  private class HongBaoItemViewHolder
    extends RecyclerView.ViewHolder
  {
    TextViewForLevels authorLevelView;
    LinearLayout authorLayout;
    TextView hintText;
    TextView moneyText;
    TextView timeText;
    ImageView userPicView;
    TextView userNameText;
    
    public HongBaoItemViewHolder(View paramView)
    {
      super(paramView);
      this.authorLevelView = ((TextViewForLevels)paramView.findViewById(R.id.tv_author));
      this.authorLevelView.setLevel(100);
      this.authorLayout = ((LinearLayout)paramView.findViewById(R.id.ll_author));
      this.userPicView = ((ImageView)paramView.findViewById(R.id.iv_user_pic));
      this.userNameText = ((TextView)paramView.findViewById(R.id.tv_user_name));
      this.timeText = ((TextView)paramView.findViewById(R.id.tvTime));
      this.moneyText = ((TextView)paramView.findViewById(R.id.tv_money));
      this.hintText = ((TextView)paramView.findViewById(R.id.tv_hint));
    }
  }
}

/*
 * Shows the result of one red packet in a RecyclerView: a header row with the book, the sender,
 * the message, the user's own grabbed amount and a received-versus-total summary, then one row per
 * receiver. setHeadData only stores the header and does not refresh, so it shows at the next
 * notify, such as the one setResultItems makes after copying the rows. Taps on people open a
 * screen by their numeric id. A tap on the cover opens book details only after
 * setBookClickable(true).
 */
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

public class HongBaoResultAdapter
  extends BaseRecyclerAdapter
{
  /**
   * Starts false, so cover taps do nothing until setBookClickable(true) is called.
   */
  boolean bookClickable;
  private HongBaoResultHead headData;
  private List<HongBaoResultItem> resultItems = new ArrayList();
  
  public HongBaoResultAdapter(Context context)
  {
    super(context);
    this.bookClickable = false;
    this.resultItems = new ArrayList();
  }
  
  private void openBookDetail(Long bookId)
  {
    // Requires the context to be a BaseActivity; any other type throws ClassCastException here.
    ShowBookDetailItem detailItem = new ShowBookDetailItem(bookId.longValue());
    ((BaseActivity)this.context).openBookDetail(detailItem);
  }
  
  private void openUserProfile(String userId)
  {
    // The id is parsed back to a long; callers pass String.valueOf of a positive id, so parsing
    // succeeds.
    ActivityLauncher.openBookReader(this.context, Long.valueOf(userId).longValue());
  }
  
  public HongBaoResultItem getResultItem(int position)
  {
    if (this.resultItems == null) {
      return null;
    }
    // An out-of-range position throws from List.get.
    return this.resultItems.get(position);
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
  public Object getItem(int position)
  {
    return getResultItem(position);
  }
  
  @Override
  protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    HongBaoHeadViewHolder holder = (HongBaoHeadViewHolder)viewHolder;
    if (this.headData != null)
    {
      GlideLoaderUtil.loadCover(GlideLoaderUtil.CoverType.BOOK, this.headData.getBookId(), holder.bookCover, R.drawable.defaultcover, R.drawable.defaultcover);
      GlideLoaderUtil.loadCircle(holder.userAvatar, this.headData.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
      holder.userNameText.setText(TextUtils.isEmpty(this.headData.getNikeName()) ? "" : this.headData.getNikeName());
      holder.bookNameText.setText(TextUtils.isEmpty(this.headData.getBookName()) ? "" : this.headData.getBookName());
      holder.contentText.setText(TextUtils.isEmpty(this.headData.getBody()) ? "" : String.format("“%1$S”", new Object[] { this.headData.getBody() }));
      // 0 and 8 are View.VISIBLE and View.GONE; the author badge shows only for a positive author
      // id.
      holder.authorLevelView.setVisibility(this.headData.getAuthorId() > 0 ? 0 : 8);
      // When the user grabbed nothing, the amount block is hidden rather than showing 0.
      if (this.headData.getMyGrabbingMoney() == 0)
      {
        holder.hongBaoCountLayout.setVisibility(View.GONE);
      }
      else
      {
        holder.hongBaoCountLayout.setVisibility(View.VISIBLE);
        holder.hongBaoCountText.setText(NumberFormatUtil.formatCount(this.headData.getMyGrabbingMoney()));
      }
      String info;
      // While the red packet is not used up, the count shown is the received count without the finish time
      if ((this.headData.getTotalCount() != this.headData.getAlreadyReceivedCount()) && (this.headData.getTotalAmount() != this.headData.getAlreadyReceivedAmount()))
      {
        // The first argument is the received count, not how many results are loaded.
        info = String.format(this.context.getString(R.string.hongbao_result_info), new Object[] { Integer.valueOf(this.headData.getAlreadyReceivedCount()), Integer.valueOf(this.headData.getTotalCount()), Integer.valueOf(this.headData.getAlreadyReceivedAmount()), Integer.valueOf(this.headData.getTotalAmount()) });
      }
      else
      {
        // Reached when either the count or the amount is fully received. Example: 10 of 10 packets
        // received adds the grab duration after the summary; 3 of 10 packets and 50 of 100 in
        // amount shows the summary alone.
        info = String.format("%1$s\uff0c%2$s", new Object[] {
          String.format(this.context.getString(R.string.hongbao_result_info), new Object[] { Integer.valueOf(this.headData.getAlreadyReceivedCount()), Integer.valueOf(this.headData.getTotalCount()), Integer.valueOf(this.headData.getAlreadyReceivedAmount()), Integer.valueOf(this.headData.getTotalAmount()) }),
          String.format(this.context.getString(R.string.hongbao_result_already_not), new Object[] { DateFormatUtil.formatDurationSeconds(this.context, this.headData.getGrabbedInHours()) }) });
      }
      holder.getInfoText.setText(info);
      // Listeners are replaced on every bind and read headData when tapped, so they use the head
      // data current at that moment.
      holder.userLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (HongBaoResultAdapter.this.headData.getAuthorId() > 0L) {
            HongBaoResultAdapter.this.openUserProfile(String.valueOf(HongBaoResultAdapter.this.headData.getAuthorId()));
          }
        }
      });
      // A tap opens details only when the book id is positive and bookClickable is true.
      holder.bookCover.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if ((HongBaoResultAdapter.this.headData.getBookId() > 0L) && (HongBaoResultAdapter.this.bookClickable)) {
            HongBaoResultAdapter.this.openBookDetail(Long.valueOf(HongBaoResultAdapter.this.headData.getBookId()));
          }
        }
      });
    }
  }
  
  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder viewHolder, int position)
  {
    final HongBaoResultItem item = getResultItem(position);
    HongBaoItemViewHolder holder = (HongBaoItemViewHolder)viewHolder;
    if (item != null)
    {
      if (!TextUtils.isEmpty(item.getUserIcon())) {
        GlideLoaderUtil.loadCircle(holder.userPicView, item.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
      }
      holder.hintText.setVisibility(View.GONE);
      // A literal "null" name from the data is shown as empty text.
      holder.userNameText.setText((!item.getUserName().equals("null")) && (!TextUtils.isEmpty(item.getUserName())) ? item.getUserName() : "");
      // The received time is formatted per row, and the amount is shown as its plain number.
      holder.timeText.setText(DateFormatUtil2.formatTime(item.getReceivedTime()));
      holder.moneyText.setText(item.getGrabbedMoney() + "");
      holder.authorLevelView.setVisibility(item.getUserId() > 0L ? 0 : 8);
      // The last row hints that not all red packets have been received yet
      if ((this.headData != null) && (this.resultItems.size() > 0) && (position == this.resultItems.size() - 1) && (this.headData.getTotalCount() > this.headData.getAlreadyReceivedCount())) {
        holder.hintText.setVisibility(View.VISIBLE);
      }
      // Captures this row's item, so a tap opens the profile of the user in that row even after
      // the view is rebound.
      holder.authorLayout.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (item.getUserId() > 0L) {
            HongBaoResultAdapter.this.openUserProfile(String.valueOf(item.getUserId()));
          }
        }
      });
    }
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType)
  {
    return new HongBaoHeadViewHolder(this.inflater.inflate(R.layout.item_hongbao_result_head, parent, false));
  }
  
  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    return new HongBaoItemViewHolder(this.inflater.inflate(R.layout.item_hongbao_result, parent, false));
  }
  
  public void setBookClickable(boolean clickable)
  {
    this.bookClickable = clickable;
  }
  
  /**
   * Does not notify; the header count and content change only at the next refresh.
   */
  public void setHeadData(HongBaoResultHead head)
  {
    this.headData = head;
  }
  
  public void setResultItems(List<HongBaoResultItem> items)
  {
    // Copies into the adapter's own list, so later changes to the caller's list do not affect the
    // rows.
    this.resultItems.clear();
    this.resultItems.addAll(items);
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
    
    public HongBaoHeadViewHolder(View view)
    {
      super(view);
      this.bookCover = ((ImageView)view.findViewById(R.id.ivBook));
      this.userAvatar = ((ImageView)view.findViewById(R.id.iv_user));
      this.bookNameText = ((TextView)view.findViewById(R.id.tv_book));
      this.hongBaoCountText = ((TextView)view.findViewById(R.id.tv_hongbao_count));
      this.contentText = ((TextView)view.findViewById(R.id.tv_content));
      this.userNameText = ((TextView)view.findViewById(R.id.tv_user_name));
      this.hongBaoCountLayout = ((LinearLayout)view.findViewById(R.id.ll_hongbao_count));
      this.authorLevelView = ((TextViewForLevels)view.findViewById(R.id.tv_author));
      // Both holders fix the author badge at level 100 once, when the view is created, not on each
      // bind.
      this.authorLevelView.setLevel(100);
      this.getInfoText = ((TextView)view.findViewById(R.id.tv_get_info));
      this.userLayout = ((LinearLayout)view.findViewById(R.id.ll_user));
      TextViewUtil.applyRegularFont(this.hongBaoCountText);
      // The count text gets the regular font, with no extra line spacing and a multiplier of 1.0.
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
    
    public HongBaoItemViewHolder(View view)
    {
      super(view);
      this.authorLevelView = ((TextViewForLevels)view.findViewById(R.id.tv_author));
      this.authorLevelView.setLevel(100);
      this.authorLayout = ((LinearLayout)view.findViewById(R.id.ll_author));
      this.userPicView = ((ImageView)view.findViewById(R.id.iv_user_pic));
      this.userNameText = ((TextView)view.findViewById(R.id.tv_user_name));
      this.timeText = ((TextView)view.findViewById(R.id.tvTime));
      this.moneyText = ((TextView)view.findViewById(R.id.tv_money));
      this.hintText = ((TextView)view.findViewById(R.id.tv_hint));
    }
  }
}

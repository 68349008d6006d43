/*
 * Lists comic sections for batch selection in a download screen. Each row shows the section name,
 * a price or status, and a check box that is ticked when the section id is in selectedIds. On
 * every bind the hosting DalsaTorDownloadActivity is asked whether the section is already
 * downloaded, which decides the colors, the check box and the status text. All rows share one
 * click listener. Each row's tag is a BatchOrderTag holding the adapter position and the holder,
 * so the listener can tell which row was tapped and update its check box. setChapters must be
 * called before the list is measured, since the count reads chapters directly.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.framework.widget.checkbox.QDListViewCheckBox;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDownloadActivity;

import java.util.ArrayList;

public class ComicBatchOrderAdapter extends BaseRecyclerAdapter
{
  /**
   * This stays null until setChapters runs. Passing null to setChapters stores an empty list
   * instead.
   */
  private ArrayList<ComicSectionInfo> chapters;
  private int normalColor;
  private int greyColor;
  /**
   * The caller's list is kept by reference, so ticking items in that list changes what the check
   * boxes show on the next bind.
   */
  private ArrayList<String> selectedIds = new ArrayList();
  private View.OnClickListener itemClickListener;
  /**
   * The code checks 1 (price and status hidden) and 0 (unpaid pay-type-1 sections show their
   * price). The field starts at 0.
   */
  private int mode;
  private boolean showPrice = false;

  @Override
  public Object get(int position)
  {
    return getChapterAt(position);
  }

  public ComicBatchOrderAdapter(Context context)
  {
    super(context);
    initColors();
  }

  @Override
  protected int getContentItemCount()
  {
    return chapters.size();
  }

  /**
   * When a list is set there is no range check, so a position past the end throws
   * IndexOutOfBoundsException.
   */
  public ComicSectionInfo getChapterAt(int paramInt)
  {
    ComicSectionInfo localQDHistoryItem;
    if (chapters == null)
      localQDHistoryItem = null;
    else
      localQDHistoryItem = (ComicSectionInfo)chapters.get(paramInt);
    return localQDHistoryItem;
  }

  private void initColors()
  {
    normalColor = ContextCompat.getColor(context, R.color.batch_order_text_nomal);
    greyColor = ContextCompat.getColor(context, R.color.batch_order_text_grey);
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    return new BatchOrderViewHolder(inflater.inflate(R.layout.comic_batch_order_buychapter_item, parent, false));
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder paramv, int paramInt)
  {
    if ((paramv instanceof BatchOrderViewHolder))
    {
      BatchOrderViewHolder localBatchOrderViewHolder = (BatchOrderViewHolder)paramv;
      // This guard skips binding for positions past the end of the list.
      if (paramInt < chapters.size())
      {
        ComicSectionInfo localChapter = getChapterAt(paramInt);
        if (localChapter != null)
        {
          if (!TextUtils.isEmpty(localChapter.getSectionName()))
            localBatchOrderViewHolder.nameText.setText(localChapter.getSectionName());
          // With showPrice, batch_dian is filled with the section's price, or 0 when there is no
          // buy status; a price of 30 is formatted as that string with 30 in it. Without
          // showPrice, mode 1 hides the price and any other mode shows "--".
          if (showPrice)
            localBatchOrderViewHolder.priceText.setText(String.format(context.getString(R.string.batch_dian), new Object[] { Integer.valueOf(localChapter.getBuyStatus() != null ? localChapter.getBuyStatus().price : 0) }));
          else if (mode == 1)
            localBatchOrderViewHolder.priceText.setVisibility(View.GONE);
          else
            localBatchOrderViewHolder.priceText.setText(String.format(context.getString(R.string.batch_dian), new Object[] { "--" }));
          localBatchOrderViewHolder.checkBox.setCheck(selectedIds.contains(localChapter.getSectionId()));
          // Grey is the default. Sections that are not downloaded switch it to the normal color in
          // the branch below.
          localBatchOrderViewHolder.priceText.setTextColor(greyColor);
          // The context must be a DalsaTorDownloadActivity. Any other context throws
          // ClassCastException here.
          if (!((DalsaTorDownloadActivity) context).isSectionDownloaded(localChapter.getSectionId()))
          {
            localBatchOrderViewHolder.checkBox.setVisibility(View.VISIBLE);
            localBatchOrderViewHolder.nameText.setTextColor(normalColor);
            localBatchOrderViewHolder.priceText.setTextColor(normalColor);
            // For sections not yet downloaded, the first matching case wins. A paid pay-type-1
            // section shows "ordered" and hides the price. An unpaid pay-type-1 section in mode 0
            // shows the price and hides the status. In mode 1 both are hidden. Anything else shows
            // "free".
            if ((localChapter.getPayType() == 1) && (localChapter.getBuyStatus() != null) && (localChapter.getBuyStatus().isSectionPaid()))
            {
              localBatchOrderViewHolder.statusText.setText(context.getString(R.string.batch_filter_list_item_ordered));
              localBatchOrderViewHolder.statusText.setVisibility(View.VISIBLE);
              localBatchOrderViewHolder.priceText.setVisibility(View.GONE);
            }
            else if ((localChapter.getPayType() == 1) && (mode == 0))
            {
              localBatchOrderViewHolder.statusText.setText(" -- ");
              localBatchOrderViewHolder.statusText.setVisibility(View.GONE);
              // This sets the price back to VISIBLE, because a recycled holder may have hidden it
              // in an earlier bind.
              localBatchOrderViewHolder.priceText.setVisibility(View.VISIBLE);
            }
            else if (mode == 1)
            {
              localBatchOrderViewHolder.priceText.setVisibility(View.GONE);
              localBatchOrderViewHolder.statusText.setVisibility(View.GONE);
            }
            else
            {
              localBatchOrderViewHolder.statusText.setText(context.getString(R.string.batch_filter_list_item_free));
              localBatchOrderViewHolder.statusText.setVisibility(View.VISIBLE);
              localBatchOrderViewHolder.priceText.setVisibility(View.GONE);
            }
          }
          else
          {
            // A downloaded section cannot be selected, so its check box is made INVISIBLE, which
            // keeps the row aligned. Both texts turn grey and the status reads "already
            // downloaded".
            localBatchOrderViewHolder.checkBox.setVisibility(View.INVISIBLE);
            localBatchOrderViewHolder.nameText.setTextColor(greyColor);
            localBatchOrderViewHolder.priceText.setTextColor(greyColor);
            localBatchOrderViewHolder.statusText.setText(context.getString(R.string.yijing_xiazai));
            localBatchOrderViewHolder.statusText.setVisibility(View.VISIBLE);
            localBatchOrderViewHolder.priceText.setVisibility(View.GONE);
          }
          // A new tag is made on every bind, so the position it holds always matches the row's
          // current binding.
          BatchOrderTag localBatchOrderTag = new BatchOrderTag();
          localBatchOrderTag.position = paramInt;
          localBatchOrderTag.viewHolder = localBatchOrderViewHolder;
          localBatchOrderViewHolder.layoutRoot.setTag(localBatchOrderTag);
          localBatchOrderViewHolder.layoutRoot.setOnClickListener(itemClickListener);
        }
      }
    }
  }

  public void setChapters(ArrayList<ComicSectionInfo> chapterList)
  {
    if (chapterList != null)
      chapters = chapterList;
    else
      chapters = new ArrayList();
  }

  public void setSelectedIds(ArrayList<String> ids)
  {
    if (ids != null)
      selectedIds = ids;
  }

  public void setShowPrice(boolean show)
  {
    showPrice = show;
  }

  public void setItemClickListener(View.OnClickListener listener)
  {
    itemClickListener = listener;
  }

  /**
   * The fields are public so the shared click listener can reach the check box through
   * BatchOrderTag.viewHolder.
   */
  public class BatchOrderViewHolder extends RecyclerView.ViewHolder
  {
    public View layoutRoot;
    public QDListViewCheckBox checkBox;
    public TextView nameText;
    public TextView priceText;
    public View lineTop;
    public TextView statusText;

    public BatchOrderViewHolder(View view)
    {
      super(view);
      layoutRoot = view.findViewById(R.id.layoutRoot);
      this.checkBox = ((QDListViewCheckBox)view.findViewById(R.id.cbxBatchSelect));
      this.nameText = ((TextView)view.findViewById(R.id.text_Name));
      this.priceText = ((TextView)view.findViewById(R.id.chapter_Price));
      this.lineTop = view.findViewById(R.id.line_top);
      this.statusText = ((TextView)view.findViewById(R.id.chapter_status));
    }
  }

  /**
   * This is the row tag read by the shared click listener. position is the adapter position at
   * bind time.
   */
  public class BatchOrderTag
  {
    public int position;
    public ComicBatchOrderAdapter.BatchOrderViewHolder viewHolder;

    public BatchOrderTag()
    {
    }
  }
}

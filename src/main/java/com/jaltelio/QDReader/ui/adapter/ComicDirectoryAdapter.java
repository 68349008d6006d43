/*
 * Shows a comic's sections as a directory list. Title colors mark downloaded and highlighted
 * sections, and a lock icon marks sections that are neither free nor paid for. setReversed flips
 * the display order: at bind time each displayed position is mapped to its mirrored list index.
 * The click callbacks and the position stored on each section still use the displayed position.
 * The three colors are read from the hosting DalsaTorDirectoryActivity once, in the constructor.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.entity.ComicSectionInfo;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.DalsaTorDirectoryActivity;

import java.util.ArrayList;
import java.util.List;

public class ComicDirectoryAdapter extends BaseRecyclerAdapter
{
  private int downloadedColor;
  private int normalColor;
  private int highlightColor;
  private ComicDirectoryAdapter.OnItemClickListener itemClickListener;
  private ComicDirectoryAdapter.OnItemLongClickListener itemLongClickListener;
  private DalsaTorDirectoryActivity activity;
  /**
   * The list starts empty. setSections ignores null or empty lists, so it never becomes null and
   * an earlier list can't be cleared that way.
   */
  private List<ComicSectionInfo> sections = new ArrayList();
  private boolean reversed;
  private boolean sourceReversed;
  private int selectedPosition = -1;
  private int displayMode;
  private String highlightSectionId;
  private boolean hideLock;

  @Override
  public Object get(int position)
  {
    return getSection(position);
  }

  public ComicDirectoryAdapter(DalsaTorDirectoryActivity directoryActivity)
  {
    super(directoryActivity);
    activity = directoryActivity;
    downloadedColor = ContextCompat.getColor(directoryActivity, R.color.color_3b3f47);
    normalColor = ContextCompat.getColor(directoryActivity, R.color.color_838a96);
    highlightColor = ContextCompat.getColor(directoryActivity, R.color.color_ed424b);
  }

  @Override
  protected int getContentItemCount()
  {
    return sections.size();
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
  {
    return new DirectoryViewHolder(inflater.inflate(R.layout.item_comic_directory, parent, false));
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder paramv, int paramInt)
  {
    ComicSectionInfo localSection;
    // The reversed flag is read on every bind, so changing it only takes effect once the rows are
    // rebound.
    if (reversed)
      localSection = getSection(reverseIndex(paramInt));
    else
      localSection = getSection(paramInt);
    DirectoryViewHolder localDirectoryViewHolder = (DirectoryViewHolder)paramv;
    // The displayed position is bound here, not the list index. When the order is reversed,
    // listeners get the on-screen position and must map it back themselves.
    bindClick(localDirectoryViewHolder.itemView, paramInt);
    if (localSection != null)
    {
      localSection.setPos(paramInt);
      if (!TextUtils.isEmpty(localSection.getSectionName()))
      {
        localDirectoryViewHolder.titleView.setText(localSection.getSectionName());
        localDirectoryViewHolder.titleView.setTextColor(normalColor);
      }
      // The lock image and visibility are reset first, so a recycled holder never keeps the
      // previous row's lock state.
      localDirectoryViewHolder.lockView.setImageResource(R.drawable.v7_ic_weijiesuo_huise);
      localDirectoryViewHolder.lockView.setVisibility(View.INVISIBLE);
      if (localSection.getIsDownlod())
        localDirectoryViewHolder.titleView.setTextColor(downloadedColor);
      else
        localDirectoryViewHolder.titleView.setTextColor(normalColor);
      // The lock shows only when all of these hold: pay type is not 2, the section is not a paid
      // pay-type-1 section, displayMode is not 1, and hideLock is false. For example, a pay-type-1
      // section with a paid buy status shows no lock, while pay type 0 shows one in the default
      // display mode.
      if ((localSection.getPayType() != 2) && ((localSection.getPayType() != 1) || (localSection.getBuyStatus() == null) || (!localSection.getBuyStatus().isSectionPaid())) && (displayMode != 1) && (!hideLock))
        localDirectoryViewHolder.lockView.setVisibility(View.VISIBLE);
      else
        localDirectoryViewHolder.lockView.setVisibility(View.GONE);
      // Section ids are compared ignoring case. The highlight color is applied last, so it
      // overrides the downloaded and normal colors.
      if ((highlightSectionId != null) && (highlightSectionId.equalsIgnoreCase(localSection.getSectionId())))
        localDirectoryViewHolder.titleView.setTextColor(highlightColor);
    }
  }

  /**
   * There is no range check, so a position outside the list throws IndexOutOfBoundsException.
   */
  public ComicSectionInfo getSection(int paramInt)
  {
    ComicSectionInfo localQDHistoryItem;
    if (sections == null)
      localQDHistoryItem = null;
    else
      localQDHistoryItem = (ComicSectionInfo)sections.get(paramInt);
    return localQDHistoryItem;
  }

  // maps a displayed position to the list index when the order is reversed
  private int reverseIndex(int paramInt)
  {
    int i;
    // The index is mirrored as size - 1 - position. With 10 sections, position 0 maps to 9 and
    // position 3 maps to 6.
    if (sections == null)
      i = 0;
    else
      i = sections.size() - 1 - paramInt;
    return i;
  }

  public void setSections(List<ComicSectionInfo> sectionList, boolean reversedSource)
  {
    sourceReversed = reversedSource;
    // The list is kept by reference. A null or empty argument leaves the current sections in
    // place, but the reversedSource flag is still stored.
    if ((sectionList != null) && (sectionList.size() > 0))
      sections = sectionList;
  }

  public void setDisplayMode(int mode)
  {
    displayMode = mode;
  }

  public void setHideLock(boolean hide)
  {
    hideLock = hide;
  }

  public void setHighlightSectionId(String sectionId)
  {
    highlightSectionId = sectionId;
  }

  /**
   * New listeners are created on each bind, capturing that bind's position. The long click is
   * consumed only when a long-click listener is set; otherwise it returns false and the view's
   * default handling runs.
   */
  private void bindClick(View view, final int position)
  {
    view.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        if (itemClickListener != null)
          itemClickListener.onItemClick(v, position);
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View v)
      {
        boolean consumed=false;
        if (itemLongClickListener != null)
        {
          itemLongClickListener.onItemLongClick(v, position);
          consumed=true;
        }
        return consumed;
      }
    });
  }

  public void setItemLongClickListener(OnItemLongClickListener listener)
  {
    itemLongClickListener = listener;
  }

  public void setItemClickListener(OnItemClickListener listener)
  {
    itemClickListener = listener;
  }

  public void setReversed(boolean reverse)
  {
    reversed = reverse;
  }

  private class DirectoryViewHolder extends RecyclerView.ViewHolder
  {
    public TextView titleView;
    public ImageView lockView;

    public DirectoryViewHolder(View view)
    {
      super(view);
      titleView = ((TextView)view.findViewById(R.id.txvChapterName));
      lockView = ((ImageView)view.findViewById(R.id.imgLock));
    }
  }

  public static abstract interface OnItemClickListener
  {
    public abstract void onItemClick(View view, int position);
  }

  public static abstract interface OnItemLongClickListener
  {
    public abstract void onItemLongClick(View view, int position);
  }
}

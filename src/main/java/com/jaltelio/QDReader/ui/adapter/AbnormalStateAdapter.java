/*
 * Shows one placeholder row for an abnormal state of a book list, with its icon, message and
 * cancel button chosen by a numeric state. setState stores the state and message and redraws, and
 * the bind step then fills the row from them. A blank message falls back to a string resource for
 * that state. The listener from the constructor or setClickListener is attached to the cancel view
 * only in state 2. setShowCancel takes effect at the next bind.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public class AbnormalStateAdapter extends BaseRecyclerAdapter
{
  /**
   * Only 1 and 2 change the bound views; any other value, including the default 0, leaves the
   * inflated layout as it is.
   */
  private int state;
  private String message;
  private boolean showAction = true;
  private boolean showCancel = false;
  private View.OnClickListener clickListener;

  public AbnormalStateAdapter(Context context, View.OnClickListener clickListener) {
    super(context);
    this.clickListener = clickListener;
  }

  @Override
  protected int getContentItemCount()
  {
    // Always exactly one row whatever the state, so the placeholder stands alone in the list.
    return 1;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType)
  {
    View view = LayoutInflater.from(this.context).inflate(R.layout.recom_book_list_detail_activity_abnormal_layout, viewGroup, false);
    return new AbnormalViewHolder(view);
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    AbnormalViewHolder abnormalViewHolder = (AbnormalViewHolder)holder;
    // With showAction false the row keeps the defaults of the inflated layout and no listener is
    // attached.
    if (!this.showAction) {
      return;
    }
    switch (this.state) {
    case 1:
      abnormalViewHolder.iconView.setBackgroundResource(R.drawable.v7_ic_empty_book_or_booklist);
      abnormalViewHolder.messageView.setText(FormatUtils.isBlank(this.message) ? this.context.getString(R.string.recombooklist_notice_deleted) : this.message);
      abnormalViewHolder.cancelView.setVisibility(View.GONE);
      break;
    case 2:
      abnormalViewHolder.iconView.setBackgroundResource(R.drawable.v7_ic_empty_book_or_booklist);
      abnormalViewHolder.messageView.setText(FormatUtils.isBlank(this.message) ? this.context.getString(R.string.recombooklist_notice_reported) : this.message);
      // The cancel view shows only if setShowCancel(true) ran before this bind, since
      // setShowCancel does not redraw by itself.
      abnormalViewHolder.cancelView.setVisibility(this.showCancel ? View.VISIBLE : View.GONE);
      abnormalViewHolder.cancelView.setOnClickListener(this.clickListener);
    }
  }

  @Override
  public Object getItem(int position)
  {
    return this.message;
  }

  public void setState(int state, String message) {
    this.state = state;
    this.message = message;
    // Rebinds the single row so the new state and message are applied at once.
    notifyDataSetChanged();
  }

  public void setClickListener(View.OnClickListener clickListener) {
    this.clickListener = clickListener;
  }
  
  public void setShowCancel(boolean showCancel) {
    this.showCancel = showCancel;
  }

  private static class AbnormalViewHolder extends BaseViewHolder
  {
    TextView messageView;
    TextView cancelView;
    ImageView iconView;

    AbnormalViewHolder(View view)
    {
      super(view);
      bindViews();
    }

    private void bindViews() {
      this.iconView = ((ImageView)this.rootView.findViewById(R.id.ivAbnormalIcon));
      this.messageView = ((TextView)this.rootView.findViewById(R.id.tvMessage));
      this.cancelView = ((TextView)this.rootView.findViewById(R.id.tvCancelCollect));
    }
  }
}

/*
 * Abstract base for red-packet list holders: it takes the context from the root view and calls
 * bindViews, so subclasses look up their views here and fill them later in bindItem.
 */
package com.jaltelio.QDReader.ui.viewholder.hongbao;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.component.entity.HourHongBao.HourHongBaoBaseItem;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

public abstract class HongBaoBaseHolder extends BaseViewHolder
{
  protected Context context;

  public HongBaoBaseHolder(View itemView)
  {
    super(itemView);
    if (this.rootView != null)
    {
      this.context = this.rootView.getContext();
      bindViews();
    }
  }

  /**
   * Called from the base constructor, before subclass field initializers and constructor bodies
   * run, so implementations must not rely on them.
   */
  protected abstract void bindViews();

  public abstract void bindItem(HourHongBaoBaseItem item);

  protected String getString(int resId)
  {
    return this.context != null ? this.context.getString(resId) : "";
  }

  public void onRecycle()
  {
  }
}

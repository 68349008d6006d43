/*
 * Builds the user center list: one fixed header row bound with the account JSON, followed by one
 * row per UserCenterItem. Binding a content row compares GroupId with the neighbouring items to
 * decide whether the row starts a new group and whether it draws a bottom line. The same step
 * decides whether the ad goes with that row. adShown and adPosition persist across binds so the ad
 * stays on a single row, and resetAdShown clears only the flag.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDADItem;
import com.jaltelio.QDReader.component.entity.UserCenterItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.MainGroupActivity;
import com.jaltelio.QDReader.ui.viewholder.AccountItemViewHolder;
import com.jaltelio.QDReader.ui.viewholder.UserCenterViewHolder;

import java.util.List;

import org.json.JSONObject;

public class UserCenterAdapter extends BaseRecyclerAdapter
{
  private MainGroupActivity activity;
  private JSONObject accountJson;
  private QDADItem adItem;

  private boolean adShown = false;
  private int adPosition = -1;
  private List<UserCenterItem> userCenterItems;
  private LayoutInflater inflater;

  public UserCenterAdapter(Context context)
  {
    super(context);
    // The cast throws ClassCastException for any other context, so the adapter can only be built
    // from that activity.
    this.activity = ((MainGroupActivity)context);
    this.inflater = LayoutInflater.from(context);
  }

  public void setAccountInfo(JSONObject accountJson) {
    this.accountJson = accountJson;
  }

  public void setAdItem(QDADItem adItem) {
    this.adItem = adItem;
    // Redraws only when items already exist; with no items the ad is just stored for the first
    // later bind.
    if ((this.userCenterItems != null) && (this.userCenterItems.size() > 0))
      notifyDataSetChanged();
  }

  public void resetAdShown()
  {
    this.adShown = false;
  }

  public void setItems(List<UserCenterItem> items) {
    this.userCenterItems = items;
  }

  public UserCenterItem getUserCenterItem(int position)
  {
    // Returns null for a null list or a position past the last index.
    return (this.userCenterItems != null) && (position <= this.userCenterItems.size() - 1) ? this.userCenterItems.get(position) : null;
  }

  @Override
  protected int getContentItemCount()
  {
    return this.userCenterItems != null ? this.userCenterItems.size() : 0;
  }

  @Override
  public Object getItem(int position)
  {
    return getUserCenterItem(position);
  }

  @Override
  protected int getHeaderItemCount()
  {
    // The header row always exists, even before setAccountInfo has been called.
    return 1;
  }

  @Override
  protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup viewGroup, int viewType)
  {
    View view = this.inflater.inflate(R.layout.item_usercenter_account_header, viewGroup, false);
    return new UserCenterViewHolder(view, this.activity);
  }

  @Override
  protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    UserCenterViewHolder userCenterViewHolder = (UserCenterViewHolder)holder;
    userCenterViewHolder.bind(this.accountJson);
  }

  @Override
  protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup viewGroup, int viewType)
  {
    View view = this.inflater.inflate(R.layout.item_usercenter_account, viewGroup, false);
    return new AccountItemViewHolder(view, this.activity);
  }

  @Override
  protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    AccountItemViewHolder accountItemViewHolder = (AccountItemViewHolder)holder;
    UserCenterItem userCenterItem = getUserCenterItem(position);

    if (userCenterItem != null)
    {
      // The first row never starts a group; every other row compares its GroupId with the previous
      // item's and writes the result into the item itself.
      if (position > 0) {
        if (getUserCenterItem(position).GroupId != getUserCenterItem(position - 1).GroupId)
          userCenterItem.IsNewGroup = 1;
        else
          userCenterItem.IsNewGroup = 0;
      }
      else {
        userCenterItem.IsNewGroup = 0;
      }
      boolean newGroup = false;
      boolean showAd = false;
      if (userCenterItem.IsNewGroup == 1) {
        // the ad is shown once, at the first new group after the top
        if ((position != 0) && ((!this.adShown) || (position == this.adPosition)) && (this.adItem != null)) {
          showAd = true;
          this.adShown = true;
          this.adPosition = position;
        }
        newGroup = true;
      } else if (userCenterItem.IsNewGroup == 0) {
        newGroup = false;
      }
      // A bottom line is drawn only when the next item is in the same group, and the last row
      // never has one; for A,A,B that gives true, false, false.
      if (position < this.userCenterItems.size() - 1) {
        if (getUserCenterItem(position).GroupId != getUserCenterItem(position + 1).GroupId)
          userCenterItem.showBottomLine = false;
        else
          userCenterItem.showBottomLine = true;
      } else {
        userCenterItem.showBottomLine = false;
      }

      accountItemViewHolder.bind(position, showAd, newGroup, this.adItem, userCenterItem);
    }
  }
}

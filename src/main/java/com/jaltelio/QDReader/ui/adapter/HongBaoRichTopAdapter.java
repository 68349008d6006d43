/*
 * Shows a ranked list of HongBaoRichTopItem rows from a list handed in through setItems, capped at
 * 500 rows. Each bind gives the first three positions a coloured border and every other row a
 * transparent background, then loads the picture and name and formats the sent amount as bold
 * coloured HTML inside the _dian string. Rows whose author id is positive show the author icon and
 * open the reader on tap. The base adapter drives everything through getItem, the content count
 * and the create and bind hooks.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.HongBaoRichTopItem;
import com.jaltelio.QDReader.core.text.DateFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.framework.widget.drawable.RoundBorderDrawable;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.List;

public class HongBaoRichTopAdapter extends BaseRecyclerAdapter
{
    /**
     * Starts as an empty list, so the count is 0 before setItems is called.
     */
    private List<HongBaoRichTopItem> items = new ArrayList<>();

    @Override
    public Object getItem(int position)
    {
        return getRichTopItem(position);
    }

    public HongBaoRichTopAdapter(Context context)
    {
        super(context);
    }

    /**
     * A null argument is ignored and the previous list stays shown. Otherwise the caller's list
     * itself is kept, not a copy, so later changes to it appear on the next refresh.
     */
    public void setItems(List<HongBaoRichTopItem> items)
    {
        if(items == null)
            return;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.item_hongbao_rich_top, parent, false);
        return new HongBaoRichTopHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final HongBaoRichTopItem item = getRichTopItem(position);
        HongBaoRichTopHolder holderItem = (HongBaoRichTopHolder)holder;
        if (item != null)
        {
            // Positions 0, 1 and 2 each get a 1dp round border in their own colour. Every other
            // position resets to a transparent background, which also clears a border left on a
            // recycled holder.
            if (position == 0)
            {
                holderItem.userPicView.setBackgroundDrawable(new RoundBorderDrawable(android.support.v4.content.ContextCompat.getColor(context,R.color.color_ed424b), DensityUtil.dp2px(1.0f),-1.0f));

            }
            else if (position == 1)
            {
                holderItem.userPicView.setBackgroundDrawable(new RoundBorderDrawable(android.support.v4.content.ContextCompat.getColor(context,R.color.color_ffb158), DensityUtil.dp2px(1.0f),-1.0f));
            }
            else if (position == 2)
            {
                holderItem.userPicView.setBackgroundDrawable(new RoundBorderDrawable(android.support.v4.content.ContextCompat.getColor(context,R.color.color_ffc800), DensityUtil.dp2px(1.0f),-1.0f));
            }
            else{
                holderItem.userPicView.setBackgroundResource(R.drawable.transparent);
            }

            // An empty icon or nickname falls back to the default picture or an empty name, so a
            // recycled row does not keep the previous user's picture or name.
            if (!TextUtils.isEmpty(item.getUserIcon()))
                GlideLoaderUtil.loadWithPlaceholder(holderItem.userPicView, item.getUserIcon(), R.drawable.user_default, R.drawable.user_default);
            else
                holderItem.userPicView.setImageResource(R.drawable.user_default);
            if (!TextUtils.isEmpty(item.getNickName()))
                holderItem.userNameView.setText(item.getNickName());
            else
                holderItem.userNameView.setText("");
            // The amount goes through DateFormatUtil.groupDigits and is wrapped in a bold ed424b
            // font tag, then substituted into the _dian string. Html.fromHtml turns the tags into
            // styled text.
            holderItem.moneyView.setText(Html.fromHtml(String.format(context.getString(R.string._dian), "<font color='#ed424b'><b>" + DateFormatUtil.groupDigits(String.valueOf(item.getSentMoneyAmount())) + "</b></font> ")));
            // Hides the author icon when the id is 0 or below, so a recycled row loses an icon
            // from its previous item.
            holderItem.authorIcon.setVisibility((item.getAuthorId()>0) ? View.VISIBLE : View.GONE);
            // A new listener is set on every bind, replacing the one from the row's previous item.
            // Taps on rows without a positive author id do nothing.
            holderItem.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.getAuthorId()>0) {
                        ActivityLauncher.openBookReader(context, Long.valueOf(item.getAuthorId()));
                    }
                }
            });
        }
    }

    // at most 500 entries are shown
    @Override
    protected int getContentItemCount()
    {
        // Example: 620 items give 500 rows, 30 items give 30, and an empty list gives 0.
        return items.size() == 0 || items == null ? 0 : (items.size() <= 500 ? items.size() : 500);
    }

    /**
     * Expects a position inside the list; it is not checked against the 500-row cap.
     */
    public HongBaoRichTopItem getRichTopItem(int position)
    {
        return items == null ? null : items.get(position);
    }

    /**
     * Looks up the row's views once, when the holder is created, so each bind only sets values.
     */
    private class HongBaoRichTopHolder extends RecyclerView.ViewHolder
    {
        View authorIcon;
        RelativeLayout rootLayout;
        TextView moneyView,userNameView;
        ImageView userPicView;
        public HongBaoRichTopHolder(View itemView)
        {
            super(itemView);
            authorIcon=itemView.findViewById(R.id.iv_author);
            rootLayout =(RelativeLayout) itemView.findViewById(R.id.layoutRoot);
            moneyView = (TextView) itemView.findViewById(R.id.tv_money);
            userNameView=(TextView) itemView.findViewById(R.id.tv_user_name);
            userPicView = (ImageView) itemView.findViewById(R.id.iv_user_pic);
        }
    }
}

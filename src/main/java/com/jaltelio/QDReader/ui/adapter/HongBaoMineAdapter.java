/*
 * Shows a user's hongbao history as one flat list mixing three row kinds, head, section and
 * content, where each item's own view type decides which layout is inflated and which bind method
 * runs. mode switches content and section rows between the received and the sent form: which
 * timestamp is used, the sign on the amount and whether the other user's name is shown. Section
 * rows turn the item's timestamp into a month label and add the year only when it differs from the
 * current one. setItems copies the given items into the adapter's own list and refreshes.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.comic.screenshot.util.BitmapLoader;
import com.jaltelio.QDReader.component.entity.HongBaoMine;
import com.jaltelio.QDReader.component.entity.HongBaoViewType;
import com.jaltelio.QDReader.core.text.DateFormatUtil2;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.core.text.TextViewUtil;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.GetHongBaoResultActivity;
import com.jaltelio.QDReader.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HongBaoMineAdapter extends BaseRecyclerAdapter
{
    /**
     * This list object is created once and never reassigned; setItems clears and refills it, which
     * is why the null checks below never fire.
     */
    private List<HongBaoMine> items =new ArrayList<HongBaoMine>();
    private int mode;

    public HongBaoMineAdapter(Context context)
    {
        super(context);
    }

    // 1: received hongbao, 2: sent hongbao
    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setItems(List<HongBaoMine> items)
    {
        // Copying means later changes to the caller's list do not reach the adapter; the argument
        // must not be null, or addAll throws.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    protected int getContentItemCount()
    {
        return items == null ? 0 : items.size();
    }


    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder holder = null;
        View view;
        // viewType is compared with HongBaoViewType ordinals, the same values
        // getContentItemViewType returns for each item.
        if (viewType == HongBaoViewType.HEAD.ordinal())
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hongbao_mine_header, parent, false);
            holder = new MineHeaderHolder(view);
        } else if (viewType == HongBaoViewType.SECTION.ordinal())
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hongbao_mine_section, parent, false);
            holder = new MineSectionHolder(view);
        } else if (viewType == HongBaoViewType.CONTENT.ordinal())
        {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hongbao_mine, parent, false);
            holder = new MineContentHolder(view);
        }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The type is read again for this position so the cast matches the holder class created
        // for that type.
        int viewType = getContentItemViewType(position);
        if (viewType == HongBaoViewType.HEAD.ordinal())
        {
            bindHeader((MineHeaderHolder) holder, position);
        } else if (viewType == HongBaoViewType.SECTION.ordinal())
        {
            bindSection((MineSectionHolder) holder, position);
        } else if (viewType == HongBaoViewType.CONTENT.ordinal())
        {
            bindContent((MineContentHolder) holder, position);
        }
    }

    public HongBaoMine getItemAt(int pos) {
        return items == null ? null : items.get(pos);
    }

    private void bindContent(MineContentHolder holder, int position)
    {
        final HongBaoMine item = getItemAt(position);
        if (item != null)
        {
            // Received rows show "+" and the amount, e.g. 50 becomes "+50", the receive date, the
            // book name followed by a hyphen and the sender through the laizi_ format; sent rows
            // show "-50", the send date, the book name alone and clear the name field.
            if (mode == 1) {
                holder.money.setText("+" + item.getAmount());
                holder.month.setText(DateFormatUtil2.formatDate(item.getReceivedTime()));
                holder.bookName.setText(String.format("%1$s-", item.getBookName()));
                holder.userName.setText(String.format(context.getString(R.string.laizi_), item.getUserName()));
            } else if (mode == 2) {
                holder.money.setText("-" + item.getAmount());
                holder.month.setText(DateFormatUtil2.formatDate(item.getSendTime()));
                holder.bookName.setText(String.format("%1$s", item.getBookName()));
                holder.userName.setText("");
            }

            // The listener acts only when the author id is positive; the id is turned into a
            // string here and parsed back into a long by openUserPage.
            holder.userName.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (item.getUserAuthorId() > 0)
                    {
                        openUserPage(item.getUserAuthorId() + "");
                    }
                }
            });

            // Tapping the row opens the result screen for this item's hongbao id.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    GetHongBaoResultActivity.start(context, item.getHongBaoId());
                }
            });
        }
    }


    private void bindSection(MineSectionHolder holder, int position)
    {
        HongBaoMine item = items.get(position);
        // The current year is read on each bind to decide whether the year is shown.
        int curYear = Calendar.getInstance().get(Calendar.YEAR);
        if (mode == 1)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.getReceivedTime());
            if (curYear == calendar.get(Calendar.YEAR))
            {
                // Calendar.MONTH is zero-based, so March's 2 becomes 3; an item from March of the
                // current year shows 3 and the month string, while one from March of an earlier
                // year Y shows Y, the year string, 3 and the month string.
                holder.sectionText.setText((calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.yue_one));
            } else
            {
                holder.sectionText.setText(calendar.get(Calendar.YEAR) + context.getString(R.string.nian_one) + (calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.yue_one));
            }
        } else if (mode == 2)
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(item.getSendTime());
            if (curYear == calendar.get(Calendar.YEAR))
            {
                holder.sectionText.setText((calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.yue_one));
            } else
            {
                holder.sectionText.setText(calendar.get(Calendar.YEAR) + context.getString(R.string.nian_one) + (calendar.get(Calendar.MONTH) + 1) + context.getString(R.string.yue_one));
            }
        }
    }

    private void bindHeader(MineHeaderHolder holder, int position)
    {
        HongBaoMine item = items.get(position);
        // The gong string is placed before the formatted count string with nothing between them.
        holder.totalCount.setText(String.format("%1$s%2$s", context.getString(R.string.gong), context.getString(R.string.hongbao_mine_count, item.getHongbaoCount())));
        // The coin total is formatted with comma grouping.
        holder.totalTips.setText(NumberFormatUtil.formatWithComma(item.getSumCoin()));
    }

    @Override
    protected int getContentItemViewType(int position)
    {
        // Row kinds come straight from the items, so the list order given to setItems is the
        // display order, with head and section items placed by the caller.
        return items.get(position).getViewType().ordinal();
    }

    private class MineSectionHolder extends RecyclerView.ViewHolder
    {
        TextView sectionText;

        public MineSectionHolder(View itemView)
        {
            super(itemView);
            sectionText = (TextView) itemView.findViewById(R.id.tv_section);
        }
    }

    private class MineHeaderHolder extends RecyclerView.ViewHolder
    {
        TextView totalCount;
        TextView totalTips;

        public MineHeaderHolder(View itemView)
        {
            super(itemView);
            totalCount = (TextView) itemView.findViewById(R.id.tvAll_count);
            totalTips = (TextView) itemView.findViewById(R.id.tvAll_tips);
            // The totals text gets the regular font once, when the holder is built.
            TextViewUtil.applyRegularFont(totalTips);
            // The background is decoded through BitmapLoader; if that throws, the exception is
            // logged and a plain white background is used instead.
            try {
                Bitmap bitmap = BitmapLoader.decodeResource(context, R.drawable.v7_bg_hongbao_received_header);
                itemView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (Exception ex) {
                Logger.exception(ex);
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.app_background_white));
            }
        }
    }

    private class MineContentHolder extends RecyclerView.ViewHolder
    {
        TextView bookName;
        TextView userName;
        TextView month;
        TextView money;
        View divider;
        public MineContentHolder(View itemView)
        {
            super(itemView);
            bookName = (TextView) itemView.findViewById(R.id.tv_book_name);
            month = (TextView) itemView.findViewById(R.id.tvMonth);
            userName = (TextView) itemView.findViewById(R.id.tv_user_name);
            money = (TextView) itemView.findViewById(R.id.tv_money);
            divider = itemView.findViewById(R.id.divide);
        }
    }

    private void openUserPage(String userid)
    {
        // Long.valueOf parses the id back from the string built in bindContent.
        ActivityLauncher.openBookReader(context, Long.valueOf(userid));
    }

    @Override
    public Object getItem(int position)
    {
        // Positions here are content positions, passed straight to getItemAt.
        return getItemAt(position);
    }

}

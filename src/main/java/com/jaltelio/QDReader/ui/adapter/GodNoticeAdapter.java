/*
 * Lists notice items in a RecyclerView through BaseRecyclerAdapter's content-item hooks, binding
 * each to a GodNoticeViewHolder that receives this adapter as its remind callback together with
 * its position. When a holder reports a successful remind, onRemindSuccess marks the matching item
 * as reminded and redraws the whole list. setNotices only swaps the list reference and does not
 * notify, so the caller triggers a refresh itself.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.GodNoticeItem;
import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.viewholder.GodNoticeViewHolder;

import java.util.ArrayList;

public class GodNoticeAdapter extends BaseRecyclerAdapter implements GodNoticeViewHolder.RemindCallback
{
    public String headerText = null;
    private ArrayList<GodNoticeItem> notices = new ArrayList<GodNoticeItem>();

    public GodNoticeAdapter(Context context)
    {
        super(context);
    }

    public void setNotices(ArrayList<GodNoticeItem> notices)
    {
        // A null argument is ignored, so the field keeps its previous list and the item count can
        // still be read.
        if (notices != null)
            this.notices = notices;
    }

    @Override
    protected int getContentItemCount()
    {
        return notices.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType)
    {
        View view = inflater.inflate(R.layout.god_forenotice_item_view, parent, false);
        return new GodNoticeViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        GodNoticeItem item = getNotice(position);
        if (item != null)
        {
            GodNoticeViewHolder godNoticeHolder = (GodNoticeViewHolder) holder;
            // The holder gets this adapter and its position, and hands both the notice id and that
            // position back to onRemindSuccess.
            godNoticeHolder.setListener(this);
            godNoticeHolder.setPosition(position);
            godNoticeHolder.setNoticeItem(item);
            godNoticeHolder.bindData();
        }
    }

    public GodNoticeItem getNotice(int position)
    {
        return notices == null ? null : notices.get(position);
    }

    @Override
    public void onRemindSuccess(long noticeId, int position)
    {
        try
        {
            GodNoticeItem item = notices.get(position);
            // The id check makes sure the position still holds the notice that was reminded; only
            // then is isReminded set to 1.
            if (item != null && item.NoticeId == noticeId)
                notices.get(position).isReminded = 1;
            // The whole list is redrawn even when no item matched.
            notifyDataSetChanged();
        }
        catch (Exception e)
        {
            // Failures such as an out-of-range position are logged instead of thrown.
            Logger.exception(e);
        }
    }

    @Override
    public Object getItem(int position)
    {
        return getNotice(position);
    }
}

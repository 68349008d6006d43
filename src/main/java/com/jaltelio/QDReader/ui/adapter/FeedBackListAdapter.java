/*
 * A RecyclerView adapter, built on BaseRecyclerAdapter with no header rows, that lists submitted
 * feedback threads with their title and creation date. At bind time each row's position is stored
 * as the tag of its item layout. One shared click listener reads that tag back and opens
 * SubmitFeedBackForumActivity for the matching item's id.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.SubmitFeedBackItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.SubmitFeedBackForumActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FeedBackListAdapter extends BaseRecyclerAdapter {
    ArrayList<SubmitFeedBackItem> items;

    LayoutInflater inflater;

    public FeedBackListAdapter(Context context, ArrayList<SubmitFeedBackItem> items) {
        super(context);

        inflater = LayoutInflater.from(context);
        setItems(items);
    }

    /**
     * A null list becomes an empty one, so getContentItemCount returns 0 instead of throwing.
     */
    private void setItems(ArrayList<SubmitFeedBackItem> items) {
        if (null != items) {
            this.items = items;
        } else {
            this.items = new ArrayList<SubmitFeedBackItem>();
        }
    }


    /**
     * There are no header rows; the header hooks below return null and do nothing.
     */
    @Override
    protected int getHeaderItemCount() {
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        return items.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        // Inflating with parent but without attaching applies the parent's layout params;
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_submit_feedback, parent, false);
        FeedBackViewHolder viewHolder = new FeedBackViewHolder(v);
        return viewHolder;
    }

    @Override
    protected void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeedBackViewHolder viewHolder = (FeedBackViewHolder) holder;
        SubmitFeedBackItem item = getItemAt(position);

        String title = item.title;
        viewHolder.titleView.setText(title);

        // createTime is read as epoch milliseconds and shown as a yyyy-MM-dd date in the device's
        // default time zone and locale.
        Long tsLong = item.createTime;
        Date date = new Date(tsLong);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String createtime = sdf.format(date);
        viewHolder.createTimeView.setText(createtime);
        // The position is stored on the item layout so that the single shared listener can find
        // which item was tapped.
        viewHolder.itemLayout.setTag(position);
        viewHolder.itemLayout.setOnClickListener(forumClickListener);
    }

    /**
     * One listener serves every row. It reads the row position from the tag and passes the item id
     * under the "rid" extra.
     */
    View.OnClickListener forumClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();

            SubmitFeedBackItem forum = items.get(index);
            Intent i = new Intent();
            i.setClass(context, SubmitFeedBackForumActivity.class);
            i.putExtra("rid", forum.id);
            context.startActivity(i);
        }
    };

    @Override
    public Object getItem(int index) {
        return getItemAt(index);
    }

    public SubmitFeedBackItem getItemAt(int index) {
        // After the constructor items is never null, so out-of-range indexes still throw from the
        // list.
        return items == null ? null : items.get(index);
    }

    /**
     * Holds the row views found by id; creatorNameView is looked up but this adapter never fills
     * it.
     */
    class FeedBackViewHolder extends BaseViewHolder {

        public TextView titleView;
        public TextView creatorNameView;
        public TextView createTimeView;
        public LinearLayout itemLayout;

        public FeedBackViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title);
            creatorNameView = (TextView) itemView.findViewById(R.id.creatorName);
            createTimeView = (TextView) itemView.findViewById(R.id.createtime);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.item);
        }
    }
}

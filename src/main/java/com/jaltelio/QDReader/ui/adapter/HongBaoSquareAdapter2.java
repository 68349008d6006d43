/*
 * Lists red packets on the square in an adapter view. setItems stores the items and refreshes,
 * getView recycles rows through a holder kept in the view tag, and bindHolder fills each row's
 * type text, status label, user name and divider. Each row's root view carries its
 * HongBaoSquareItem as its tag, so one shared click listener can recover the item and call
 * openHongBao. openHongBao opens the result screen, fetches the packet through HongBaoHelper with
 * the stored source, or asks the hosting BaseActivity to show its reward dialog. The context must
 * be a BaseActivity for clicks to work.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.component.entity.HongBaoSquareItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.BaseActivity;
import com.jaltelio.QDReader.ui.activity.GetHongBaoResultActivity;
import com.jaltelio.QDReader.util.HongBaoHelper;

import java.util.List;

//广场上红包的列表
public class HongBaoSquareAdapter2 extends BaseAdapter {

    Context context;
    private List<HongBaoSquareItem> items;
    /**
     * Passed unchanged to HongBaoHelper.fetchHongBao on every fetch started from this list.
     */
    String source;

    //样式，为2时第二项也显示顶部分割线
    int style;

    /**
     * Shared by all rows, and it handles only clicks on the view with id layoutHongbaoRoot. Any
     * exception from the cast or from opening the packet is printed rather than thrown, so a bad
     * tag does not end the click with a crash.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layoutHongbaoRoot:
                    try {
                        if (v.getTag() != null) {
                            HongBaoSquareItem item = (HongBaoSquareItem) v.getTag();
                            openHongBao(item);
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    break;
            }
        }
    };

    public HongBaoSquareAdapter2(Context context, String source) {
        this.context = context;
        this.source = source;
    }

    public void setItems(List<HongBaoSquareItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setStyle(int style){
        this.style = style;
    }

    @Override
    public int getCount() {
        // Null items count as an empty list until setItems supplies data.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getHongBaoAt(i);
    }

    public HongBaoSquareItem getHongBaoAt(int pos) {
        // Returns null for any position outside the list instead of throwing. items must have been
        // set for the bounds check to run.
        return (pos <= -1 || pos >= items.size()) ? null : items.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        HongBaoViewHolder holder = null;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hongbao_book, viewGroup, false);
            holder = new HongBaoViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (HongBaoViewHolder) view.getTag();
        }
        bindHolder(holder, i);
        return view;
    }

    public void bindHolder(HongBaoViewHolder holder, int position) {
        // Position 0 always shows the top divider, and position 1 shows it only with style 2.
        // Every other row hides it. Each case sets the visibility, so recycled rows don't keep an
        // old state.
        if (position == 0) {
            holder.headLine.setVisibility(View.VISIBLE);
        } else if (position == 1) { //存在两条线
            if(style == 2){
                holder.headLine.setVisibility(View.VISIBLE);
            }else{
                holder.headLine.setVisibility(View.GONE);
            }
        } else {
            holder.headLine.setVisibility(View.GONE);
        }

        HongBaoSquareItem info = items.get(position);
        if (info != null) {
            // Types 2 and 1 each pick their own info string, and any other type uses the plain
            // one.
            if (info.getType() == 2) {
                holder.infoText.setText(context.getString(R.string.hongbaoxinxi_tuijianpiao));
            } else if (info.getType() == 1) {
                holder.infoText.setText(context.getString(R.string.hongbaoxinxi_yuepiao));
            } else {
                holder.infoText.setText(context.getString(R.string.hongbaoxinxi_putong));
            }
            // Statuses -1, -3 and -2 each show their own label at half opacity. Any other status
            // shows the go_rob label at full opacity, which is reset here because rows are
            // recycled.
            if (info.getStatus() == -1) {
                holder.openText.setText(context.getString(R.string.already_get_hongbao));
                holder.openText.setAlpha(0.5f);
            } else if (info.getStatus() == -3) {
                holder.openText.setText(context.getString(R.string.already_have_not));
                holder.openText.setAlpha(0.5f);
            } else if (info.getStatus() == -2) {
                holder.openText.setText(context.getString(R.string.already_past));
                holder.openText.setAlpha(0.5f);
            } else {
                holder.openText.setText(context.getString(R.string.go_rob));
                holder.openText.setAlpha(1f);
            }
            holder.userNameText.setText(info.getUserName());

            // Setting the item as the tag is what lets the shared listener know which packet was
            // tapped. A null item leaves the row's previous tag and listener in place.
            holder.rootView.setTag(info);
            holder.rootView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * The cast assumes the context is a BaseActivity. When isRefreshing is true, a packet with
     * status -1 opens GetHongBaoResultActivity for its id, and any other status starts a fetch
     * with the fixed argument 1 and this adapter's source. When it is false, only the reward
     * dialog is shown.
     */
    private void openHongBao(HongBaoSquareItem hongBao) {
        BaseActivity baseActivity = (BaseActivity) context;
        if (baseActivity.isRefreshing()) {
            if (hongBao.getStatus() == -1) { //已领取过
                GetHongBaoResultActivity.start(context, hongBao.getHongbaoId());
            } else {
                //领取红包
                HongBaoHelper helper = new HongBaoHelper();
                helper.fetchHongBao(context, hongBao.getHongbaoId(), 1, source,null);
            }
        } else {
            ((BaseActivity) context).showRewardDialog();
        }
    }

    /**
     * The RecyclerView holder type serves here only as a container for the looked-up views, which
     * getView keeps in the row's tag.
     */
    private class HongBaoViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView infoText;
        TextView openText;
        TextView userNameText;
        View headLine;

        public HongBaoViewHolder(View rootView1) {
            super(rootView1);
            rootView = rootView1.findViewById(R.id.layoutHongbaoRoot);
            infoText = (TextView) rootView1.findViewById(R.id.hongbaoInfoTv);
            openText = (TextView) rootView1.findViewById(R.id.openHongbaoTv);
            userNameText = (TextView) rootView1.findViewById(R.id.userNameTv);
            headLine = rootView1.findViewById(R.id.headLine);
        }
    }
}

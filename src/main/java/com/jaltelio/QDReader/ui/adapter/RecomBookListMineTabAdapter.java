/*
 * Lists QDRecomBookListMineTabItem rows, each in a RecomBookListItemHolder. The holder is given
 * the RecomBookListBottomDialog when it is created and the ShowBookDetailItem on every bind. Rows
 * whose mIsAdd is 0 show their mAddDesc and are drawn disabled and faded. The divider gap is
 * hidden when there is only one row.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.jaltelio.QDReader.component.entity.QDRecomBookListMineTabItem;
import com.jaltelio.QDReader.component.entity.ShowBookDetailItem;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.dialog.RecomBookListBottomDialog;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomBookListItemHolder;

import java.util.ArrayList;
import java.util.List;

public class RecomBookListMineTabAdapter extends BaseRecyclerAdapter {
    /**
     * Starts as an empty list, but setItems may replace it with null, which the count and the
     * lookup both treat as empty.
     */
    private List<QDRecomBookListMineTabItem> items = new ArrayList<>();

    private ShowBookDetailItem detailItem;

    private RecomBookListBottomDialog dialog;
    @Override
    public Object get(int position) {
        return checkViewType(position);
    }

    public RecomBookListMineTabAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getContentItemCount() {
        return items == null ? 0: items.size();
    }

    public  void setItems(List<QDRecomBookListMineTabItem> items){
        this.items = items;
    }

    public void setDetailItem(ShowBookDetailItem detailItem) {
        this.detailItem = detailItem;
    }

    /**
     * The dialog reaches holders only when they are created, so it must be set before the list
     * first lays out.
     */
    public void setDialog(RecomBookListBottomDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns null for a missing or empty list, or for a position at or beyond its size; the row
     * is then left unbound.
     */
    public QDRecomBookListMineTabItem checkViewType(int pos){
          if(items ==null || items.size() == 0 || pos >= items.size()){
              return null;
          }else {
              return items.get(pos);
          }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.recom_booklist_common_item,parent,false);
        RecomBookListItemHolder holder = new RecomBookListItemHolder(view,context,dialog);
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecomBookListItemHolder h = (RecomBookListItemHolder) holder;
        QDRecomBookListMineTabItem item = checkViewType(position);
        if(item != null){
            h.setBookDetail(detailItem);
            h.setItem(item);
            h.nameView.setText(item.mListName);
            // An mIsAdd of 0 makes the row show its status text, disables and greys the name and
            // status, and lowers the icon's alpha to 100 of 255.
            if(item.mIsAdd == 0){
                h.statusView.setVisibility(View.VISIBLE);
                h.statusView.setText(item.mAddDesc);
                h.nameView.setEnabled(false);
                h.nameView.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
                h.statusView.setEnabled(false);
                h.statusView.setTextColor(ContextCompat.getColor(context, R.color.color_cccccc));
                h.iconView.setAlpha(100);
            }else {
                h.statusView.setVisibility(View.GONE);
            }

            // With exactly one row the gap is hidden. With two or more rows it is shown on every
            // row, the last one included.
            if(getContentItemCount()==1){
                h.gapView.setVisibility(View.GONE);
            }else {
                h.gapView.setVisibility(View.VISIBLE);
            }
        }
    }
}

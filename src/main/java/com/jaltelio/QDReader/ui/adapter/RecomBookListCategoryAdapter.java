/*
 * Shows the label picker for book-list categories as a grid. Header rows span the full width and
 * each label takes one column. Each item's mType picks both its view type and its span. Headers
 * show a category name, and labels are styled as disabled, checked or unchecked from mEnable and
 * mChecked. Label holders receive the listener, this adapter and the item list itself at creation,
 * and pageTag on each bind.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.QDRecomBooklistCategoryItem;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.recyclerview.layoutmanager.SpeedLayoutManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.activity.QDRecomBookListCategoryActivity;
import com.jaltelio.QDReader.ui.viewholder.BaseViewHolder;
import com.jaltelio.QDReader.ui.viewholder.booklist.RecomCategoryHolder;

import java.util.List;

public class RecomBookListCategoryAdapter extends BaseRecyclerAdapter {

   private List<QDRecomBooklistCategoryItem> items;

   private String pageTag;

   private QDRecomBookListCategoryActivity.LabelSelectListener listener;
    @Override
    public Object get(int position) {
        return checkViewType(position);
    }

    /**
     * Installs the span lookup on the caller's layout manager, so that manager must be the one
     * attached to the RecyclerView showing this adapter. The lookup reads the current items on
     * every layout pass.
     */
    public RecomBookListCategoryAdapter(Context context, final SpeedLayoutManager layoutManager, QDRecomBookListCategoryActivity.LabelSelectListener listener) {
        super(context);
        this.listener = listener;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // a header takes the whole row
                if(isHeader2(position)){
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }


    /**
     * Tests whether the item at the position is a header. With no items, every position counts as
     * a single-column item.
     */
    private boolean isHeader2(int position) {
        if (items != null && items.size()>0) {
            return items.get(position).mType == QDRecomBooklistCategoryItem.TYPE_HEAD;
        }
        return false;
    }

    public  void setItems(List<QDRecomBooklistCategoryItem> items){
        this.items = items;
    }

    public  void setPageTag(String pageTag){
        this.pageTag = pageTag;
    }

    public QDRecomBooklistCategoryItem checkViewType(int pos){
           if(items != null && items.size()>0){
               return items.get(pos);
           }
           return null;
    }

    /**
     * The returned mType becomes the viewType passed to onCreateContentItemViewHolder, so each
     * item kind gets its own holder class.
     */
    @Override
    protected int getContentItemViewType(int position) {
        if(items != null && position >=0 && position <= items.size()){
           return items.get(position).mType;
        }
        return 0;
    }

    @Override
    protected int getContentItemCount() {
        if(items != null && items.size() > 0) {
            return items.size();
        }
        return 0;
    }

    /**
     * Unknown types get an empty plain View, so every type gets a holder.
     */
    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
         if(viewType == QDRecomBooklistCategoryItem.TYPE_HEAD){
             View view = inflater.inflate(R.layout.recom_booklist_category_item,parent,false);
             holder = new CategoryHeaderHolder(view);
         }else if(viewType == QDRecomBooklistCategoryItem.TYPE_ITEM){
             View view = inflater.inflate(R.layout.recom_booklist_category_sub_item,parent,false);
             holder = new RecomCategoryHolder(view,context,listener,this,items);
         }else {
                holder = new BaseViewHolder(new View(context));
         }
        return holder;
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        QDRecomBooklistCategoryItem item = checkViewType(position);
        if(item != null){
            // Both the view type and the holder class are checked before casting, so a placeholder
            // holder is left untouched.
            if(getContentItemViewType(position) ==  QDRecomBooklistCategoryItem.TYPE_HEAD && holder instanceof CategoryHeaderHolder){
                CategoryHeaderHolder h = (CategoryHeaderHolder)holder;
                h.titleView.setText(item.mCategoryName);
            }else if(getContentItemViewType(position) ==  QDRecomBooklistCategoryItem.TYPE_ITEM && holder instanceof RecomCategoryHolder){
                 RecomCategoryHolder h = (RecomCategoryHolder)holder;
                 h.setLabel(pageTag);
                 h.setMode(item.mEnable);
                 // The row background is cast to GradientDrawable and edited in place, so the
                 // layout must give the holder's rootView such a background.
                 GradientDrawable drawable = (GradientDrawable) h.rootView.getBackground();
                 drawable.setCornerRadius(DensityUtil.dip2px(3.0f));
                 // Every branch sets the text colour, fill, stroke and left icon, because a
                 // recycled holder keeps whatever the previous label set. mEnable 0 gives the
                 // muted style with no icon, whatever mChecked is. mEnable 1 with mChecked true
                 // gives the checked colours, the check icon and bold text.
                 if(item.mEnable != 1){
                     h.textView.setTextColor(ContextCompat.getColor(context,R.color.color_a3abb8));
                     drawable.setStroke(0,ContextCompat.getColor(context,R.color.color_f5f7fa));
                     drawable.setColor(ContextCompat.getColor(context,R.color.color_f5f7fa));
                     h.textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                     h.itemView.setBackgroundDrawable(drawable);
                 }else {
                     if(item.mChecked){
                         drawable.setColor(ContextCompat.getColor(context,R.color.color_fff5f5));
                         drawable.setStroke(0,ContextCompat.getColor(context,R.color.color_fff5f5));
                         h.textView.setTextColor(ContextCompat.getColor(context,R.color.color_ed424b));
                         h.textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.v7_ic_gou_hongse,0,0,0);

                         h.textView.setTypeface(h.textView.getTypeface(),Typeface.BOLD);
                         h.itemView.setBackgroundDrawable(drawable);
                     }else {
                         h.textView.setTextColor(ContextCompat.getColor(context,R.color.color_3b3f47));
                         drawable.setColor(ContextCompat.getColor(context,R.color.color_f5f7fa));
                         drawable.setStroke(0,ContextCompat.getColor(context,R.color.color_f5f7fa));
                         h.textView.setTypeface(h.textView.getTypeface(),Typeface.NORMAL);
                         h.textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                         h.itemView.setBackgroundDrawable(drawable);
                     }
                 }
                // The index, text and label id (as a tag) are set after styling, for every label
                // row whatever its state.
                h.setSelectedIndex(position);
                h.textView.setText(item.mLabelName);
                h.textView.setTag(item.mLabelId);
            }
        }
    }

    /**
     * Holder for a header row; it shows the category name in txTitle.
     */
    static class CategoryHeaderHolder extends BaseViewHolder {
        TextView titleView;
        CategoryHeaderHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.txTitle);
        }



    }

}

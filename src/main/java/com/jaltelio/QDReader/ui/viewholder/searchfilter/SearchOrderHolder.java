/*
 * Shows one sort-order row with a check mark on the current choice. A tap is reported through
 * changeListener.onCodeResult with the row's Id and Name. bind with the item and the selected id
 * as a string must run before bind(), which draws the row.
 */
package com.jaltelio.QDReader.ui.viewholder.searchfilter;

import android.content.Context;
import android.text.TextPaint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.search.SearchOptionItem;
import com.jaltelio.QDReader.component.entity.search.SearchOrderItem;
import com.jaltelio.QDReader.traditional.R;

public class SearchOrderHolder extends BaseSearchFilterHolder {
    private TextView nameView;
    private ImageView statusIcon;

    private View dividerLine;

    private SearchOptionItem optionItem2;
    private SearchOrderItem orderItem;

    private int selectedId;

    public SearchOrderHolder(Context context, View itemView) {
        super(context, itemView);
        nameView = (TextView) itemView.findViewById(R.id.group_name);
        statusIcon = (ImageView) itemView.findViewById(R.id.group_status);
        dividerLine = itemView.findViewById(R.id.dividing_line);
    }

    @Override
    public void bind(SearchOptionItem optionItem, String selectIds) {
        optionItem2 = optionItem;
        if (optionItem instanceof SearchOrderItem) {
            orderItem = (SearchOrderItem) optionItem;
        }
        // selectIds must be a decimal int here; null or any other text makes parseInt throw
        // NumberFormatException.
        selectedId = Integer.parseInt(selectIds);
    }

    @Override
    public void bind() {
        if (orderItem != null) {
            int id = orderItem.Id;
            TextPaint paint = nameView.getPaint();
            // Only the row whose Id equals the parsed id is bold and shows the icon. Other rows
            // set the icon to GONE, so it takes no space.
            if (id == selectedId) {
                paint.setFakeBoldText(true);
                statusIcon.setVisibility(View.VISIBLE);
                statusIcon.setImageResource(R.drawable.v7_ic_gou_hongse);
            } else {
                paint.setFakeBoldText(false);
                statusIcon.setVisibility(View.GONE);
            }
            nameView.setText(orderItem.Name);
            // Both the name and the whole row carry the item as a tag and share one listener, so a
            // tap on either reports the same item.
            nameView.setTag(orderItem);
            nameView.setOnClickListener(itemClickListener);
            itemView.setTag(orderItem);
            itemView.setOnClickListener(itemClickListener);
        }
    }

    public void setDividerVisible(boolean isVisible) {
        if (isVisible) {
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            dividerLine.setVisibility(View.GONE);
        }
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before any bind.
     * Nothing is reported when the tag is missing or no listener is set.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchOrderItem item = (SearchOrderItem) v.getTag();
            if (item != null){
                if(changeListener!=null){
                    changeListener.onCodeResult(item.Id,item.Name);
                }
            }
        }
    };

}

/*
 * Feeds a grid of selectable amount tags to an adapter view, in one of the setups chosen by type.
 * With type 1, the caller's DSGradeItem list is shown with its unit and text, and an item flagged
 * isDefaultSelect can preselect itself. With any other type, setGradeItems clears the passed list
 * and refills it with numbered tags ending in a quanbu tag: ten tags for type 3 and six for type
 * 2. getView draws the selected position in red, greys tags past limit and otherwise uses the
 * normal colour. getSelectedValue turns the selected tag back into a number.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltelio.QDReader.component.entity.DSGradeItem;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.ui.view.InteractionToolContentView;
import com.jaltelio.QDReader.ui.viewholder.ItemInfoHolder;

import java.util.ArrayList;

public class GradeGridAdapter extends BaseAdapter {
    Context context;
    ArrayList<DSGradeItem> gradeItems;
    /**
     * -1 means nothing is selected. getView may set this lazily for type 1. setSelectedPosition
     * changes it without refreshing the grid, so the caller must notify for the colours to update.
     */
    private int selectedPosition = -1;
    int type;

    /**
     * For types other than 1, positions at or beyond this count are greyed, except the last tag. A
     * value of 0 or less turns the check off.
     */
    private int limit;
    boolean unitMode;

    public GradeGridAdapter(Context context, int type,boolean unitMode) {
        this.context = context;
        this.type = type;
        this.unitMode = unitMode;
    }

    @Override
    public int getCount() {
        // gradeItems is null until setGradeItems runs, so the count can only be read after that
        // call.
        return gradeItems.size();
    }

    @Override
    public Object getItem(int position) {
        return gradeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemInfoHolder holder = null;
        if (convertView == null) {
            // Type 1 inflates a different tag layout. The holder is stored in the view's tag and
            // reused when the grid hands the view back for recycling.
            if (type != 1) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_interaction_tool_grid, parent, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_interaction_tool_grid_ds, parent, false);
            }
            holder = new ItemInfoHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemInfoHolder) convertView.getTag();
        }
        DSGradeItem item = gradeItems.get(position);
        if (type == 1) {
            // The first drawn item flagged isDefaultSelect becomes the selection only while none
            // exists. So getSelectedPosition returns -1 until that row is drawn, and a position
            // already chosen is never overridden.
            if(item.isDefaultSelect && selectedPosition == -1){
                selectedPosition = position;
            }
            if(unitMode){
                holder.infoView.setVisibility(View.GONE);
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(item.gradeUnit);
            }else {
                // Without unitMode, the price is compared with
                // InteractionToolContentView.dsNumLimit. At or above it, the unit goes into
                // infoView; below it, the unit goes into typeView.
                if (item.gradePrice >= InteractionToolContentView.dsNumLimit) {
                    holder.typeView.setVisibility(View.GONE);
                    holder.infoView.setVisibility(View.VISIBLE);
                    holder.infoView.setText(item.gradeUnit);
                } else {
                    holder.infoView.setVisibility(View.GONE);
                    holder.typeView.setVisibility(View.VISIBLE);
                    holder.typeView.setText(item.gradeUnit);
                }
            }
            holder.numView.setText(item.gradeText);

        } else {
            holder.numView.setText(item.gradeText);
            holder.typeView.setText(type == 2 ? R.string.yue_piao : R.string.tuijianpiao);
            // Position 9 is reached only in the ten-tag type 3 list, where it is the quanbu tag,
            // so that tag shows no type label. The six-tag type 2 list never gets there.
            if (position == 9) {
                holder.typeView.setVisibility(View.GONE);
            } else {
                holder.typeView.setVisibility(View.VISIBLE);
            }
            holder.infoView.setVisibility(View.GONE);
        }
        //选中文字颜色设置为红色，外框设置为红色边框
        //未选中正常显示
        if (selectedPosition == position) {
            convertView.setBackgroundResource(R.drawable.round_tag_red_bg);
            int color = ContextCompat.getColor(context, R.color.color_ed424b);
            holder.numView.setTextColor(color);
            holder.typeView.setTextColor(color);
        } else {
            // Example with limit 3 in the six-tag type 2 grid: positions 0 to 2 are normal and
            // positions 3 and 4 are greyed. Position 5, the last tag, keeps the normal colour. The
            // selected position is checked first, so it is red even beyond the limit.
            boolean last = position == getCount()-1 ?true:false;
            //不可点击的情况
            if (type != 1 && limit > 0 && !last && position + 1 > limit) {
                convertView.setBackgroundResource(R.drawable.interaction_round_tag_bg);
                int color = ContextCompat.getColor(context, R.color.color_838a96);
                holder.numView.setTextColor(color);
                holder.typeView.setTextColor(color);
            } else {
                convertView.setBackgroundResource(R.drawable.interaction_round_tag_bg);
                int color = ContextCompat.getColor(context, R.color.color_3b3f47);
                holder.numView.setTextColor(color);
                holder.typeView.setTextColor(color);
            }

        }
        return convertView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setGradeItems(ArrayList<DSGradeItem> gradeItems) {
        this.gradeItems = gradeItems;
        // Types other than 1 ignore the incoming contents. fillGradeItems clears the very list
        // passed in, so the caller's list is emptied and refilled, and any type other than 2 or 3
        // ends with an empty grid.
        if (type != 1) {
            fillGradeItems();
        }
        notifyDataSetChanged();
    }

    private void fillGradeItems() {
        if (gradeItems != null) {
            gradeItems.clear();
        } else {
            gradeItems = new ArrayList<>();
        }
        if (type == 3) {
            for (int i = 1; i <= 10; i++) {
                DSGradeItem item = new DSGradeItem();
                if (i == 10) {
                    item.gradeText = context.getResources().getString(R.string.quanbu);
                } else {
                    item.gradeText = String.valueOf(i);
                }
                gradeItems.add(item);
            }
        } else if (type == 2) {
            for (int i = 1; i <= 6; i++) {
                DSGradeItem item = new DSGradeItem();
                if (i == 6) {
                    item.gradeText = context.getResources().getString(R.string.quanbu);
                } else {
                    item.gradeText = String.valueOf(i);
                }
                gradeItems.add(item);
            }
        }

    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getSelectedValue(int tipValue) {
        // Requires a selection, because with selectedPosition -1 the lookup throws. Empty text
        // yields -1, the quanbu tag yields tipValue, and any other text is parsed, so non-numeric
        // text throws NumberFormatException. Example: tag "5" returns 5, and quanbu with tipValue
        // 30 returns 30.
        String currentTipValue = ((DSGradeItem) getItem(selectedPosition)).gradeText;
        if (TextUtils.isEmpty(currentTipValue)) {
            currentTipValue = "-1";
        } else if (currentTipValue.equals(context.getResources().getString(R.string.quanbu))) {
            currentTipValue = String.valueOf(tipValue);
        }
        return Integer.valueOf(currentTipValue);
    }
}

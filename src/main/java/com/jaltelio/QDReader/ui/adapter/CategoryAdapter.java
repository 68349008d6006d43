/*
 * Shows categories from a JSON array as tappable name chips and reports each tap, with its new
 * selected state, to a listener. setData supplies the array and a list of already selected ids.
 * getView inflates or reuses a row and wraps the JSON object at that position in a
 * ChooseCategoryItem. The holder's bind then sets the name, builds colors and a background that
 * follow pressed and selected state, and marks the chip selected when its id is in that list. A
 * tap flips the view's selected flag and sends the category id, kept as the view tag, to the
 * listener.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.ChooseCategoryItem;
import com.jaltelio.QDReader.component.font.TypefaceManager;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;

import org.json.JSONArray;

public class CategoryAdapter extends BaseAdapter {
    Context context;
    /**
     * Null until setData is called; while null, getCount is 0 and getCategory returns null.
     */
    private JSONArray categoryJson;
    /**
     * Read only in bind to pick the initial selected state; nothing in this adapter adds or
     * removes ids when a chip is tapped.
     */
    public ArrayList<Long> selectedIds;

    CategorySelectListener listener;

    public interface CategorySelectListener{
        void onCategorySelected(TextView nameView, boolean isSelected, long categoryId);
    }

    public void setListener(CategorySelectListener listener) {
        this.listener = listener;
    }

    /**
     * No notifyDataSetChanged here, so rows already on screen keep their old content until the
     * adapter is notified.
     */
    public void setData(JSONArray jsonArray, ArrayList<Long> ids) {
        this.categoryJson = jsonArray;
        this.selectedIds = ids;
    }

    public CategoryAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        return categoryJson == null ? 0 : categoryJson.length();
    }

    public ChooseCategoryItem getCategory(int position) {
        // Positions outside 0..length-1 give null; for a 5-element array, -1 and 5 are rejected
        // and 0 to 4 pass.
        if (categoryJson == null || position < 0 || position > categoryJson.length() - 1) {
            return null;
        }
        // A fresh wrapper is built on every call, so items are not cached between binds.
        return new ChooseCategoryItem(categoryJson.optJSONObject(position));
    }

    @Override
    public Object getItem(int position) {
        return getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CategoryViewHolder holder = null;
        // The holder is stored as the row's tag, so reused rows read it back instead of repeating
        // findViewById.
        if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
                holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder)convertView.getTag();
        }
        ChooseCategoryItem item = getCategory(position);
        // A null item leaves a reused row showing what it was last bound to.
        if (item != null) {
            holder.bind(item);
        }
        return convertView;
    }

    public class CategoryViewHolder {
        private TextView nameView;

        CategoryViewHolder(View itemView) {
            nameView = (TextView)itemView.findViewById(R.id.txvCategory);
        }

        void bind(final ChooseCategoryItem item) {
            if (item == null) {
                return;
            }
            nameView.setText(item.getName());
            // Colors and background react to the pressed and selected states, so the setSelected
            // calls below are enough to switch the chip's look.
            nameView.setTextColor(buildTextColors());
            nameView.setBackgroundDrawable(buildBackground());
            // Selection comes only from selectedIds at bind time, so a chip toggled by a tap
            // returns to this state when rebound unless the list was changed meanwhile.
            if (selectedIds != null && selectedIds.contains(item.getId())) {
                nameView.setSelected(true);
                Typeface typeface = TypefaceManager.getInstance().getTypeface(4);
                nameView.setTypeface(typeface);
            } else {
                nameView.setSelected(false);
                Typeface typeface = TypefaceManager.getInstance().getTypeface(3);
                nameView.setTypeface(typeface);
            }
            // The id rides on the view as its tag; onClick casts it back to Long.
            nameView.setTag(item.getId());
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle reads the view's own selected flag; the typeface is changed only
                    // on the next bind, not here.
                    if (v.isSelected()) {
                        v.setSelected(false);
                        listener.onCategorySelected(nameView, false, (Long)v.getTag());
                    } else {
                        v.setSelected(true);
                        listener.onCategorySelected(nameView, true, (Long)v.getTag());
                    }
                }
            });
        }
    }

    private ColorStateList buildTextColors() {
        // ColorStateList uses the first state set that matches, so pressed wins over selected, and
        // the empty set must be last because it matches everything.
        int[][] states = new int[][]{
            new int[]{android.R.attr.state_pressed},
            new int[]{android.R.attr.state_selected},
            new int[]{}
        };
        int selectTextColor = ContextCompat.getColor(context, R.color.color_ed424b);
        int[] colors = new int[]{
                selectTextColor, selectTextColor,
                ContextCompat.getColor(context, R.color.color_3b3f47)
        };
        return new ColorStateList(states, colors);
    }

    private StateListDrawable buildBackground() {
        StateListDrawable bgDrawable = new StateListDrawable();
        Drawable selectDrawable =
                ContextCompat.getDrawable(context, R.drawable.round_3_fff5f5_bg);
        Drawable normalDrawable =
                ContextCompat.getDrawable(context, R.drawable.round_3_f5f7fa_bg);
        // The same first-match rule holds here; adding the empty state earlier would hide the
        // pressed and selected drawables.
        bgDrawable.addState(new int[]{android.R.attr.state_pressed},
                selectDrawable);
        bgDrawable.addState(new int[]{android.R.attr.state_selected},
                selectDrawable);
        bgDrawable.addState(new int[]{}, normalDrawable);
        return bgDrawable;
    }
}

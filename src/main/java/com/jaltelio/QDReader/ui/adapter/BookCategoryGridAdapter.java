/*
 * Fills one grid cell per category entry with a rounded cover image, a display name and a
 * formatted book count. Each inflated cell keeps a holder in its view tag, so recycled cells skip
 * the view lookups. getView gets the entry from getCategoryItem and sets the cover width from the
 * book type chosen at construction. If the entry is null, the recycled cell keeps its old image
 * and text. getCount and getCategoryItem both treat a null list as empty.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.BookCategoryItem;
import com.jaltelio.QDReader.component.entity.QDBookType;
import com.jaltelio.QDReader.core.text.NumberFormatUtil;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.FormatUtils;
import com.jaltelio.QDReader.framework.imageloader.GlideLoaderUtil;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class BookCategoryGridAdapter extends BaseAdapter {
    private List<BookCategoryItem> items;
    private Context context;
    /**
     * Cover width in pixels for every book type except audio, converted once in the constructor
     * rather than on each getView call.
     */
    private int itemWidth;
    private int cornerRadius;
    private int audioItemWidth;
    /**
     * Compared with the audio type value in getView to choose between the two cover widths.
     */
    private int bookType;

    @Override
    public Object getItem(int position) {
        return getCategoryItem(position);
    }

    /**
     * Caches the three child views of a cell. getView stores the holder with setTag on a new view
     * and reads it back with getTag on a recycled one.
     */
    static class GridItemViewHolder {
        private TextView countView;
        private TextView nameView;
        private ImageView coverView;

        public GridItemViewHolder(View root) {
            countView = (TextView) root.findViewById(R.id.tvCategoryCount);
            nameView = (TextView) root.findViewById(R.id.tvCategoryName);
            coverView = (ImageView) root.findViewById(R.id.ivCover);
        }
    }

    public BookCategoryGridAdapter(Context context, List<BookCategoryItem> items, int bookType) {
        this.items = items;
        this.context = context;
        cornerRadius = DensityUtil.dpToPx(2.0F);
        itemWidth = DensityUtil.dpToPx(42.0F);
        audioItemWidth = DensityUtil.dpToPx(56.0F);
        this.bookType = bookType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        GridItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.gridview_category_right_item, viewGroup, false);
            holder = new GridItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridItemViewHolder) convertView.getTag();
        }

        BookCategoryItem categoryItem = getCategoryItem(position);

        // The cast requires the cover to sit directly inside a RelativeLayout in the inflated
        // layout. The width is set on every bind because a recycled cell keeps whatever width it
        // was last given.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.coverView.getLayoutParams();
        layoutParams.width = bookType == QDBookType.AUDIO.getValue() ? audioItemWidth : itemWidth;
        holder.coverView.setLayoutParams(layoutParams);

        if (categoryItem != null) {
            GlideLoaderUtil.loadRounded(holder.coverView, categoryItem.getImageUrl(),
                    cornerRadius, R.drawable.defaultcover, R.drawable.defaultcover);
            String categoryName;
            // A non-blank subcategory name wins; otherwise the parent category name is used. A
            // null or empty result is turned into an empty string, so text left from a recycled
            // cell is overwritten.
            if (FormatUtils.isBlank(categoryItem.getSubCategoryName())) {
                categoryName = categoryItem.getCategoryName();
            } else {
                categoryName = categoryItem.getSubCategoryName();
            }

            holder.nameView.setText(TextUtils.isEmpty(categoryName) ? "" : categoryName);
            // The total count is formatted first and then placed into the localized format string.
            holder.countView.setText(String.format(context.getString(R.string.xx_bu), NumberFormatUtil.formatCount(categoryItem.getTotalCount())));

        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public BookCategoryItem getCategoryItem(int position) {
        // The position must lie inside the list, because List.get throws for an out-of-range
        // index.
        return null == items ? null : items.get(position);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
}

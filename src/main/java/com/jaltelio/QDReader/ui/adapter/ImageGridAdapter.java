/*
 * Fills a GridView with images named by a list of strings, running each through
 * ImageUrlUtil.toFileUri and loading the result with Glide. setItems only stores the list, so the
 * grid needs its own refresh to show new entries. Cells are recycled through a holder kept in the
 * view tag.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jaltelio.QDReader.framework.core.bitmap.ImageUrlUtil;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    private Point thumbnailSize = new Point(0, 0);
    private SparseArray<Boolean> checkedStates = new SparseArray<>();
    private GridView gridView;
    protected LayoutInflater inflater;

    public ImageGridAdapter(Context context, GridView gridView) {
        this.context = context;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public String getItemAt(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the grid after a
     * refresh.
     */
    public List<String> getItems() {
        return items;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder viewHolder;
        if (convertView == null) {
            // Inflated with a null root, so the inflater applies no layout params from the root of
            // grid_child_item.
            convertView = inflater.inflate(R.layout.grid_child_item, null);
            viewHolder = new ImageViewHolder();
            viewHolder.image = (ImageView) convertView.findViewById(R.id.child_image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }
        String item = getItemAt(position);
        // A null or empty entry skips loading, so a recycled cell keeps the image it showed
        // before.
        if (!TextUtils.isEmpty(item)) {
            Uri imageUri = ImageUrlUtil.toFileUri(item);
            Glide.with(context).load(imageUri)
                    .into(viewHolder.image);
        }
        return convertView;
    }

    /**
     * Static, so the holder keeps no reference to the adapter.
     */
    public static class ImageViewHolder {
        public ImageView image;
    }
}

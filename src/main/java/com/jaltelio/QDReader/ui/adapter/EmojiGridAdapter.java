/*
 * Supplies grid cells of emoji images from a list of EmojiItem and reuses each cell's ImageView
 * through a holder stored in the view's tag. A negative code shows the drawable named by resId;
 * any other code shows a bitmap from EmojiBitmapFactory.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltelio.QDReader.framework.widget.emoji.EmojiBitmapFactory;
import com.jaltelio.QDReader.framework.widget.emoji.EmojiItem;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class EmojiGridAdapter extends BaseAdapter {

    private Context context;
    private List<EmojiItem> items;
    private LayoutInflater inflater;

    public EmojiGridAdapter(Context context, List<EmojiItem> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        // The list must be non-null, because there is no empty fallback.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        EmojiItem item = items.get(position);
        EmojiViewHolder holder = null;

        // A cell is inflated only when no recycled view is given. Its holder is stored as the tag,
        // so later calls skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.emoji_view_gridview_item, null);
            holder = new EmojiViewHolder();
            holder.emojiImage = (ImageView) convertView.findViewById(R.id.emoji_image);
            convertView.setTag(holder);
        } else {
            holder = (EmojiViewHolder) convertView.getTag();
        }
        // Removes any background from the cell, whether it is new or recycled.
        convertView.setBackgroundDrawable(null);

        // For example, code -1 shows item.resId, while code 0 or above goes through
        // EmojiBitmapFactory.loadEmoji.
        if (item.code < 0) {
            holder.emojiImage.setImageResource(item.resId);
        } else {
            holder.emojiImage.setImageBitmap(EmojiBitmapFactory.loadEmoji(context, item.code));
        }

        return convertView;
    }

    static class EmojiViewHolder {
        ImageView emojiImage;
    }
}

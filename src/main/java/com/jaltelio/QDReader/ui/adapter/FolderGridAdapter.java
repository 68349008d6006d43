/*
 * Feeds a GridView with one cell per image folder, showing the folder's name, its image count in
 * parentheses and its top image loaded by Glide from a file URI. The list passed to the
 * constructor is kept by reference and handed back by getFolders, so counts and positions follow
 * whatever that list holds at the time of each call. getView reuses recycled cells through a view
 * holder stored as each cell's tag.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jaltelio.QDReader.component.entity.ImageItem;
import com.jaltelio.QDReader.framework.core.bitmap.ImageUrlUtil;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class FolderGridAdapter extends BaseAdapter
{
    private Context context;
    private List<ImageItem> folders;
    private GridView gridView;
    protected LayoutInflater inflater;

    private Point origin = new Point(0, 0);

    public FolderGridAdapter(Context ctx, List<ImageItem> groups, GridView gridView)
    {
        context = ctx;
        folders = groups;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return folders.size();
    }

    @Override
    public Object getItem(int position)
    {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the item id, so an id names a slot in the list rather than a
        // particular folder.
        return position;
    }

    public List<ImageItem> getFolders()
    {
        return folders;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        FolderViewHolder holder = null;
        ImageItem group = folders.get(position);
        String path = group.getTopImagePath();


        // A cell is inflated and its child views looked up only when no recycled view is offered;
        // a recycled view already carries its holder in the tag.
        if (convertView == null)
        {
            holder = new FolderViewHolder();
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied, so the GridView decides the cell size.
            convertView = inflater.inflate(R.layout.grid_group_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.group_image);
            holder.title = (TextView) convertView.findViewById(R.id.group_title);
            holder.count = (TextView) convertView.findViewById(R.id.group_count);

            convertView.setTag(holder);
        }
        else
        {
            holder = (FolderViewHolder) convertView.getTag();
        }

        holder.title.setText(group.getFolderName());
        // The count is wrapped in parentheses, e.g. 12 images show as "(12)".
        holder.count.setText("(" + Integer.toString(group.getImageCounts()) + ")");
        // Glide is called on every bind, recycled cells included, so a reused ImageView is pointed
        // at the current folder's top image.
        Glide.with(context)
                .load(ImageUrlUtil.toFileUri(path))
                .into(holder.image);

        return convertView;
    }

    /**
     * Caches a cell's three child views so binding does not repeat findViewById.
     */
    public static class FolderViewHolder
    {
        public ImageView image;
        public TextView title;
        public TextView count;
    }
}

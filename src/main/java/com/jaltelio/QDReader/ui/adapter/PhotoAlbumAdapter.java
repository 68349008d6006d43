/*
 * Lists photo folders, one row each with a cover thumbnail, the folder name and its photo count in
 * brackets. The list comes from the constructor or setAlbums. A row tap passes the position
 * captured at bind time to the listener set through setClickListener. Covers load asynchronously,
 * so each holder remembers the album it last bound and ignores results that arrive for a different
 * one.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.photo.OnPhotoClickListener;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbum;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.traditional.R;

import java.util.List;

public class PhotoAlbumAdapter extends BaseRecyclerAdapter{

    private OnPhotoClickListener clickListener;
    private List<PhotoAlbum> albums;

    public PhotoAlbumAdapter(Context context, List<PhotoAlbum> albums) {
        super(context);
        this.albums = albums;
    }

    @Override
    public Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    protected int getContentItemCount() {
        return null == albums ? 0 : albums.size();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_picker_directory_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        PhotoAlbum album = getAlbum(position);
        if (null != album) {
            ((AlbumViewHolder) holder).bind(position, album);
        }
    }

    public PhotoAlbum getAlbum(int position) {
        // Range-checked: returns null for a negative index, an index past the end, or no list,
        // instead of throwing.
        return position <= -1 || position >= getContentItemCount() ? null : albums.get(position);
    }

    public void setAlbums(List<PhotoAlbum> albums) {
        this.albums = albums;
    }

    public void setClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class AlbumViewHolder extends RecyclerView.ViewHolder {

        ImageView coverView;
        TextView nameView;
        TextView countView;
        /**
         * 16dp and 72dp converted to pixels once per holder and reused on every bind.
         */
        int padding;
        int coverSize;
        PhotoAlbum boundAlbum;

        AlbumViewHolder(View itemView) {
            super(itemView);
            coverView = (ImageView) itemView.findViewById(R.id.iv_dir_cover);
            nameView = (TextView) itemView.findViewById(R.id.tv_dir_name);
            countView = (TextView) itemView.findViewById(R.id.tv_dir_count);

            padding = DensityUtil.dpToPx(16.0f);
            coverSize = DensityUtil.dpToPx(72.0f);
        }

        public void bind(final int position, final PhotoAlbum album) {
            if (null != album) {
                // Row 0 gets full top padding, other rows a quarter on top, and every row a
                // quarter at the bottom. Example: 16dp at 3x density is 48px, so row 0 has 48px
                // top and 12px bottom, and later rows have 12px on both.
                this.itemView.setPadding(padding, position == 0 ? padding : padding / 4, padding, padding / 4);
                // The cover is decoded at 72dp square. With a recycled holder, a result from an
                // earlier request is ignored once the holder is bound to another folder.
                boundAlbum = album;
                // Clears the previous folder's cover so a recycled row does not show it while the
                // new cover loads.
                coverView.setImageDrawable(null);
                ImageLoader.preloadBitmap(context, album.getCoverPath(), coverSize, coverSize, new GlideImageLoaderConfig.LoadCallback() {
                    @Override
                    public void onSuccess(Bitmap resource) {
                        // Compares references with the album bound now, not equality.
                        if (boundAlbum == album) {
                            coverView.setImageBitmap(resource);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (boundAlbum == album) {
                            coverView.setImageResource(R.drawable.v7_icon_edit_pic_huise);
                        }
                    }
                });

                nameView.setText(album.getName());
                // Example: a folder of 12 photos shows "(12)".
                countView.setText(String.format("(%1$d)", album.getPhotoCount()));

                this.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != clickListener) {
                            // Uses the position captured when this row was bound.
                            clickListener.onPhotoClick(v, position);
                        }
                    }
                });
            }
        }
    }
}

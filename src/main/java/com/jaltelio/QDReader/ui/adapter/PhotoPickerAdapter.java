/*
 * Photo grid to pick from; each cell shows a thumbnail and, when picked, its 1-based place in the
 * selection. The selection is the path list passed to setSelectedPaths, kept by reference, so its
 * order is the pick order and toggles here change the caller's list too. Tapping the image asks
 * the click listener to preview it. Tapping the check area toggles the pick unless the file fails
 * the size check or the count would pass maxCount, then reports the new count to the check
 * listener and rebinds all cells. Once the limit is reached, unpicked cells are dimmed.
 */
package com.jaltelio.QDReader.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltelio.QDReader.component.entity.photo.OnPhotoCheckListener;
import com.jaltelio.QDReader.component.entity.photo.OnPhotoClickListener;
import com.jaltelio.QDReader.component.entity.photo.Photo;
import com.jaltelio.QDReader.core.text.FragmentHelper;
import com.jaltelio.QDReader.framework.core.util.DensityUtil;
import com.jaltelio.QDReader.framework.core.util.ScreenUtil;
import com.jaltelio.QDReader.framework.imageloader.GlideImageLoaderConfig;
import com.jaltelio.QDReader.framework.imageloader.ImageLoader;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.FileSizeChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoPickerAdapter extends BaseRecyclerAdapter {

    protected ArrayList<String> selectedPaths;
    protected List<Photo> photos;
    private OnPhotoClickListener clickListener;
    private OnPhotoCheckListener checkListener;
    /**
     * Clamped to at least 0 in the constructor. At 0, no photo can be picked and every unpicked
     * cell is dimmed.
     */
    private int maxCount;
    private GlideImageLoaderConfig imageConfig;
    private int thumbPadding;

    public PhotoPickerAdapter(Context context, int maxCount) {
        super(context);

        this.maxCount = Math.max(0, maxCount);
        this.thumbPadding = DensityUtil.dpToPx(3.0f);

        initImageConfig();
    }

    public PhotoPickerAdapter(Context context, int maxCount, List<Photo> photos, ArrayList<String> selectedPaths) {
        // setSelectedPaths runs before any check listener can be set, so this constructor sends no
        // initial count.
        this(context, maxCount);
        setPhotos(photos);
        setSelectedPaths(selectedPaths);
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    private void initImageConfig() {
        // Thumbnails are square at a third of the screen width, with 300px used when the width
        // reads as 0 or less. Example: a 1080px-wide screen gives 360x360.
        int imageWidth = ScreenUtil.getScreenWidth() / 3;
        if(imageWidth<=0){
            imageWidth = 300;
        }
        GlideImageLoaderConfig.Builder builder = GlideImageLoaderConfig.toBuilder(ImageLoader.defaultConfig);
        builder.size(new GlideImageLoaderConfig.Size(imageWidth, imageWidth))
                .placeholder(R.drawable.transparent)
                .error(R.drawable.v7_icon_edit_pic_huise);

        imageConfig = builder.build();
    }

    @Override
    protected int getContentItemCount() {
        return null == photos ? 0 : photos.size();
    }

    public Photo getPhoto(int position) {
        return position <= -1 || position >= getContentItemCount() ? null : photos.get(position);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateContentItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_picker_item, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    protected void onBindContentItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        final Photo photo = getPhoto(position);

        if (null == photo) {
            return;
        }

        if (position < 3) { // 第一行上下都加padding
            viewHolder.itemView.setPadding(thumbPadding, thumbPadding * 2, thumbPadding, thumbPadding * 2);
        } else {            // 其它只在底部加padding
            viewHolder.itemView.setPadding(thumbPadding, 0, thumbPadding, thumbPadding * 2);
        }

        // The thumbnail load is skipped when FragmentHelper reports the context as not valid.
        if(FragmentHelper.isContextValid(context)) {
            ImageLoader.loadFile(viewHolder.photoView, new File(photo.getPath()), imageConfig, null);
        }

        boolean isSelected = isSelected(photo);
        // Full opacity for a picked photo or while the selection is below the limit, otherwise
        // 0.4. Example: with maxCount 9 and 9 picked, every unpicked cell is dimmed.
        float alpha = isSelected || getSelectedCount() < maxCount ? 1.0f : 0.4f;
        viewHolder.photoView.setAlpha(alpha);
        viewHolder.selectedText.setSelected(isSelected);
        // indexOf is 0-based, so the first path picked shows 1.
        viewHolder.selectedText.setText(isSelected ? String.valueOf(indexOfSelected(photo) + 1) : "");
        viewHolder.photoView.setOnClickListener(new View.OnClickListener() {    // 预览点击
            @Override
            public void onClick(View v) {
                if(null != clickListener){
                    // Reads the holder's adapter position at click time, not the position captured
                    // at bind.
                    int position = viewHolder.getAdapterPosition();
                    clickListener.onPhotoClick(v, position);
                }
            }
        });

        viewHolder.selectedView.setOnClickListener(new View.OnClickListener() {// 选择点击
            @Override
            public void onClick(View v) {
                // Count after the toggle: one more when picking, one less when unpicking.
                // Unpicking never passes the limit, but the size check runs first and blocks
                // unpicking too.
                int count = getSelectedCount() + (isSelected(photo) ? -1 : 1);
                boolean allow = count <= maxCount;
                if (!FileSizeChecker.isFileWithinSizeLimit(photo.getPath(),10)) {
                    QDToast.show(context,context.getString(R.string.tupian_guoda_tishi2),1);
                } else if (!allow) {
                    QDToast.show(context,context.getString(R.string.tupianshushangxiantishi, maxCount),1);
                } else {
                    // Uses the position captured at bind, unlike the preview click above.
                    toggleSelect(position, photo);
                    // All cells are rebound because the selection numbers and the dimming of other
                    // cells can change.
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
        // The recycled image view is passed to ImageLoader.clear before the base class handles the
        // recycle.
        ImageLoader.clear(viewHolder.photoView);
        super.onViewRecycled(holder);
    }

    public void setClickListener(OnPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheckListener(OnPhotoCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public void setSelectedPaths(ArrayList<String> paths) {
        selectedPaths = paths;
        if (null != checkListener) {
            // Reports only the count, with position -1 and no photo.
            checkListener.onPhotoCheck(-1, null, getSelectedCount());
        }
    }

    private boolean isSelected(Photo photo) {
        return null != selectedPaths && null != photo && selectedPaths.contains(photo.getPath());
    }

    private int indexOfSelected(Photo photo) {
        return isSelected(photo) ? selectedPaths.indexOf(photo.getPath()) : -1;
    }

    private void toggleSelect(int position, Photo photo) {
        if (null != photo) {
            String path = photo.getPath();
            // With no path list set, a tap changes nothing and no callback fires.
            if (null != selectedPaths) {
                if (selectedPaths.contains(path)) {
                    selectedPaths.remove(path);
                } else {
                    selectedPaths.add(path);
                }

                if (null != checkListener) {
                    checkListener.onPhotoCheck(position, photo, selectedPaths.size());
                }
            }
        }
    }

    private int getSelectedCount() {
        return null != selectedPaths ? selectedPaths.size() : 0;
    }

    private class PhotoViewHolder extends RecyclerView.ViewHolder {

        private ImageView photoView;
        private View selectedView;
        private TextView selectedText;

        PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = (ImageView) itemView.findViewById(R.id.iv_photo);
            selectedView = itemView.findViewById(R.id.v_selected);
            selectedText = (TextView) itemView.findViewById(R.id.tv_selected);
        }
    }

}

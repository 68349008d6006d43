/*
 * Lays out image cells supplied through an adapter. setAdapter does the setup in one pass: it
 * trims the list to maxSize, picks the column and row counts, creates one clickable ImageView per
 * item, and asks the loader to fill each one with its thumbnail. onMeasure then sizes square cells
 * from the width, and onLayout places them row by row. The loader and maxSize are read only inside
 * setAdapter, so both must be set before it is called.
 */
package com.jaltelio.QDReader.framework.widget.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltelio.QDReader.framework.core.util.DensityUtil;

import java.util.List;

/**
 * Shows up to maxSize images: one image takes the whole width as a square, four images make a
 * 2 x 2 grid, and otherwise rows of three; the image loader fills each cell with its thumbnail.
 */
public class NineGridImageView extends ViewGroup {

    /**
     * Supplied by the caller to put the image at url into imageView; this view loads no images
     * itself.
     */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);
    }

    private int maxSize = 9;
    private int gridSpacing;
    private int columnCount;
    private int rowCount;
    private int cellSize;
    private ImageLoader imageLoader;
    private NineGridImageViewAdapter adapter;
    private List<NineGridImageInfo> shownInfo;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NineGridImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gridSpacing = DensityUtil.dip2px(3.0F);
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getMaxSize() {
        return maxSize;
    }

    /**
     * Takes effect at the next setAdapter; cells already shown stay as they are.
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setAdapter(NineGridImageViewAdapter adapter) {
        this.adapter = adapter;
        List<NineGridImageInfo> infoList = adapter.getImageInfo();
        removeAllViews();
        // A null or empty list leaves no cells, so onMeasure reports zero height.
        if (infoList == null || infoList.isEmpty()) {
            shownInfo = null;
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        int count = Math.min(infoList.size(), maxSize);
        shownInfo = infoList.subList(0, count);
        if (count == 4) {
            columnCount = 2;
        } else {
            // Four items get two columns for a 2 x 2 grid, one to three items fit in one row, and
            // anything more uses three columns.
            columnCount = Math.min(count, 3);
        }
        // Ceiling division: 5 items in 3 columns give (5 + 2) / 3 = 2 rows, and 9 items give 3
        // rows.
        rowCount = (count + columnCount - 1) / columnCount;
        for (int i = 0; i < count; i++) {
            // Copied into a final local so each click handler keeps its own cell's position.
            final int index = i;
            ImageView imageView = adapter.generateImageView(getContext());
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the adapter's current full list, not the trimmed one, so index counts
                    // from that list's first item.
                    NineGridImageView.this.adapter.onItemImageClick(getContext(), NineGridImageView.this, index, NineGridImageView.this.adapter.getImageInfo());
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            if (imageLoader != null) {
                imageLoader.onDisplayImage(getContext(), imageView, infoList.get(i).getThumbnailUrl());
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        int count = getChildCount();
        // The width comes from the spec size whatever its mode; with no cells or no width, the
        // view measures zero high.
        if (count > 0 && width > 0) {
            int available = width - getPaddingLeft() - getPaddingRight();
            if (count == 1) {
                cellSize = available;
            } else {
                // cells are a third of the width, also in a 2 x 2 grid
                cellSize = (available - gridSpacing * 2) / 3;
            }
            int cellSpec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(cellSpec, cellSpec);
            }
            // With 9 px spacing, a 300 px wide view and 5 cells: cellSize is (300 - 18) / 3 = 94,
            // there are 2 rows, and the height is 94 * 2 + 9 = 197.
            height = cellSize * rowCount + gridSpacing * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            // Cell i sits at row i / columnCount and column i % columnCount, and each step moves
            // by cellSize plus the spacing.
            int row = i / columnCount;
            int column = i % columnCount;
            int left = getPaddingLeft() + column * (cellSize + gridSpacing);
            int top = getPaddingTop() + row * (cellSize + gridSpacing);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }
}

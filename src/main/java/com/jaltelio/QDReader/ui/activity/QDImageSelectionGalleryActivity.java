/*
 * Previews every photo of one album page by page and lets the user pick up to a limit of them.
 * showHeader reads the caller's extras and builds the pages from the album's photo paths; the
 * right button toggles the current photo in selectedItems, whose order gives the number shown on
 * that button, and the bottom button confirms. Whenever a selection list exists, finish returns
 * the selected photos' big URLs under SELECTED_PHOTOS, with RESULT_OK for back or 1100 for
 * confirm.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.component.entity.photo.Photo;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbum;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbumManager;
import com.jaltelio.QDReader.traditional.R;
import com.jaltelio.QDReader.util.FileSizeChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QDImageSelectionGalleryActivity extends QDImageGalleryActivity {

    /**
     * Index handed to PhotoAlbumManager.getAlbumByIndex, taken from the albumIndex extra, default
     * 0.
     */
    private int albumIndex;
    /**
     * Picks in the order made, seeded from the images extra; pages are matched to it with indexOf,
     * so matching rests on ImageGalleryItem.equals.
     */
    private ArrayList<ImageGalleryItem> selectedItems;
    private int maxCount;
    /**
     * Value given to setResult; if the album is empty, finish runs before showHeader sets it, so
     * it still holds 0.
     */
    private int resultCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap<>());
    }

    @Override
    protected void showHeader() {
        Intent intent = getIntent();
        if (intent != null) {
            selectedItems = (ArrayList<ImageGalleryItem>) intent.getSerializableExtra("images");
            currentIndex = intent.getIntExtra("index", 0);
            albumIndex = intent.getIntExtra("albumIndex", 0);
            bitmapWidth = intent.getIntExtra("bitmapWidth", bitmapWidth);
            bitmapHeight = intent.getIntExtra("bitmapHeight", bitmapHeight);
            maxCount = intent.getIntExtra("MAX_COUNT", 9);
        }
        PhotoAlbum album = PhotoAlbumManager.getInstance().getAlbumByIndex(albumIndex);
        List<Photo> photos = album == null ? null : album.getPhotos();
        // With no album or no photos the screen closes at once and no pages are built.
        if (photos == null || photos.size() < 1) {
            finish();
            return;
        }
        images = new ArrayList<ImageGalleryItem>();
        for (int i = 0; i < photos.size(); i++) {
            images.add(new ImageGalleryItem(photos.get(i).getPath(), ""));
        }
        titleVisible = true;
        indicatorVisible = false;
        resultCode = Activity.RESULT_OK;
    }

    @Override
    protected void showFooter() {
        super.showFooter();
        rightButtonLayout.setVisibility(View.VISIBLE);
        rightButtonLayout.setOnClickListener(this);
        bottomLayout.setVisibility(View.VISIBLE);
        photoIndicator.setVisibility(View.GONE);
        bottomRightButton.setVisibility(View.VISIBLE);
        bottomRightButton.setOnClickListener(this);
        initRiskHandler();
    }

    @Override
    protected void handlePageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.handlePageScrolled(position, positionOffset, positionOffsetPixels);
        ImageGalleryItem item = getItem(position);
        // Maps the page to its place in the selection: the third photo picked shows 3 on the
        // button, an unpicked one shows no number.
        int index = (selectedItems == null || item == null) ? -1 : selectedItems.indexOf(item);
        updateSelectionLabel(index);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_right_btn:
                toggleSelection(currentPage);
                break;
            case R.id.tv_br_btn:
                // 1100 marks a confirm so the caller can tell it from a plain back, which keeps
                // RESULT_OK.
                resultCode = 1100;
                finish();
                break;
        }
    }

    @Override
    protected void onNoticeClick() {
        finish();
    }

    @Override
    public void finish() {
        if(selectedItems != null) {
            ArrayList<String> list = new ArrayList<String>();
            for (int i = 0; i < selectedItems.size(); i++) {
                ImageGalleryItem item = selectedItems.get(i);
                if(item != null) {
                    list.add(item.getBigImageUrl());
                }
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("SELECTED_PHOTOS", list);
            setResult(resultCode, intent);
        }
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * Deselects the page's photo if already picked, otherwise adds it after two checks:
     * FileSizeChecker must accept the file with argument 10, and the count must stay within
     * maxCount, so with maxCount 9 and 9 picked, 9 + 1 > 9 shows the limit message. A rejected
     * pick returns before initRiskHandler, leaving the confirm button as it was.
     */
    private void toggleSelection(int position) {
        ImageGalleryItem item = getItem(position);
        if (item != null) {
            int index = selectedItems == null ? -1 : selectedItems.indexOf(item);
            if (index > -1) {
                selectedItems.remove(item);
                // Later picks now move down one place, but only the current page's label is
                // refreshed here; other pages update when scrolled to.
                updateSelectionLabel(-1);
            } else {
                if (selectedItems == null) {
                    selectedItems = new ArrayList<ImageGalleryItem>();
                }
                if(!FileSizeChecker.isFileWithinSizeLimit(item.getBigImageUrl(), 10)) {
                    showSection(getString(R.string.tupian_guoda_tishi2));
                    return;
                }
                if (selectedItems.size() + 1 > maxCount) {
                    showSection(getString(R.string.tupianshushangxiantishi, maxCount));
                    return;
                }
                selectedItems.add(item);
                // A new pick goes last, so its number is the list size, e.g. the fourth pick shows
                // 4.
                updateSelectionLabel(selectedItems.size() - 1);
            }
            initRiskHandler();
        }
    }

    private void updateSelectionLabel(int index) {
        if(index > -1) {
            rightButton.setSelected(true);
            rightButton.setText(String.valueOf(index + 1));
        } else {
            rightButton.setSelected(false);
            rightButton.setText("");
        }
    }

    // Enables the confirm button only while at least one image is selected
    private void initRiskHandler() {
        boolean result = selectedItems != null && selectedItems.size() > 0;

        bottomRightButton.setEnabled(result);
        bottomRightButton.setTextColor(getColorById(result ? R.color.white : R.color.color_838a96));
    }
}

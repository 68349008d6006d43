/*
 * Gallery for deleting images: the footer's right button removes the image on the current page,
 * and finish, once anything was removed, returns the big URLs of the images left under
 * SELECTED_PHOTOS with RESULT_OK. Removing the last image closes the screen on its own.
 */
package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jaltelio.QDReader.comic.entity.ImageGalleryItem;
import com.jaltelio.QDReader.traditional.R;

import java.util.ArrayList;
import java.util.HashMap;

public class QDImageRemoveGalleryActivity extends QDImageGalleryActivity {

    /**
     * Set by removeItem; while false, finish sets no result at all.
     */
    private boolean hasChanges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withParams(this, new HashMap<>());
    }

    @Override
    protected void showHeader() {
        super.showHeader();
        titleVisible = true;
        indicatorVisible = false;
    }

    @Override
    protected void showFooter() {
        super.showFooter();
        rightButtonLayout.setVisibility(View.VISIBLE);
        rightButtonLayout.setOnClickListener(this);
        rightButton.setText("");
        rightButton.setBackgroundResource(R.drawable.v7_ic_shanchu_baise);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.layout_right_btn:
                removeItem(currentPage);
                break;
        }
    }

    @Override
    protected void onNoticeClick() {
        finish();
    }

    @Override
    public void finish() {
        if(hasChanges) {
            ArrayList<String> list = new ArrayList<String>();
            // Null entries are skipped, so the list can be shorter than images, and a null images
            // list gives an empty list.
            for (int i = 0; i < (images == null ? 0 : images.size()); i++) {
                ImageGalleryItem item = images.get(i);
                if(item != null) {
                    list.add(item.getBigImageUrl());
                }
            }

            Intent intent = new Intent();
            intent.putStringArrayListExtra("SELECTED_PHOTOS", list);
            setResult(Activity.RESULT_OK, intent);
        }
        super.finish();
        // Runs after super.finish so the exit slides out to the bottom.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * Removes the image at the given pager position and keeps the pager near that position through
     * reloadPosition.
     */
    private void removeItem(int position) {
        ImageGalleryItem item = getItem(position);
        int index = (images == null || item == null) ? -1 : images.indexOf(item);
        if(index > -1) {
            images.remove(item);
            reloadPosition = position;
            notifyImagesChanged();
        }

        // Set even when the item was not found, so finish still reports the current list.
        hasChanges = true;

        // After the last delete finish returns an empty list to the caller.
        if(images == null || images.size() < 1) {
            finish();
        }
    }
}

/*
 * Callback given the clicked photo item view and its position.
 */
package com.jaltelio.QDReader.component.entity.photo;

import android.view.View;

public interface OnPhotoClickListener {
    void onPhotoClick(View photoItem, int position);
}

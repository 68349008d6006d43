/*
 * Callback given a count, a photo and its folder position, returning a boolean result.
 */
package com.jaltelio.QDReader.component.entity.photo;

public interface OnPhotoCheckListener {
   boolean onPhotoCheck(int count, Photo photo, int folderPosition);
}

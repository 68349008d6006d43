/*
 * onSuccess carries nothing; onError carries the info of the picture that failed.
 */
package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

/**
 * Told when a section's pictures are loaded, or which picture failed.
 */
public interface PicLoadCallback {
    void onSuccess();

    void onError(ComicSectionPicInfo picInfo);
}

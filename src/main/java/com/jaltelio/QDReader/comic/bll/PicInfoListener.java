/*
 * Reports one loaded section picture, or an empty result through onEmpty().
 */
package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

public interface PicInfoListener {
    void onEmpty();

    void onPicLoaded(ComicSectionPicInfo sectionPicInfo);
}

/*
 * Delivers picture info lists with a base and a version, and single picture URLs by UUID.
 */
package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

import java.util.List;

public interface PicInfoCallback {
    void onPicsLoaded(List<ComicSectionPicInfo> comicSectionPicInfos, String base, String version);

    void onPicUrlReady(String url, String picUUID);
}

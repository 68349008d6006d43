/*
 * Supplies a section's picture list and opens a stream for each picture's data. Both methods may
 * throw.
 */
package com.jaltelio.QDReader.comic.source;

import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

import java.io.InputStream;
import java.util.List;

/**
 * Where the reader gets a section's pictures; handed in by the app.
 */
public interface ComicImageSource {

    /**
     * The section's pictures in order, with their URLs and sizes.
     */
    List<ComicSectionPicInfo> loadSectionPics(String comicId, String sectionId) throws Exception;

    InputStream openPic(ComicSectionPicInfo picInfo) throws Exception;
}

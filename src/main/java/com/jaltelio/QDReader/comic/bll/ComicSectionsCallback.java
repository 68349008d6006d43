/*
 * Delivers a loaded comic and its sections, with a flag for whether to load images.
 */
package com.jaltelio.QDReader.comic.bll;

import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicSection;

import java.util.List;

public interface ComicSectionsCallback {
    void onComicLoaded(Comic comic, List<ComicSection> comicSectionList, boolean loadComicImage);
}

/*
 * Supplies a comic, its sections in reading order, the ids of sections the user bought, and
 * section purchases. Every method may throw, so callers must handle failures of the app's source.
 */
package com.jaltelio.QDReader.comic.source;

import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;

import java.util.List;

/**
 * Where the reader gets a comic, its sections and the user's purchases; handed in by the app.
 */
public interface ComicChapterSource {

    Comic loadComic(String comicId) throws Exception;

    /**
     * The comic's sections in reading order.
     */
    List<ComicSection> loadSections(String comicId) throws Exception;

    /**
     * Ids of the comic's paid sections that the user has bought.
     */
    List<String> loadBoughtSectionIds(String comicId) throws Exception;

    QDBuyComicSectionResult buySections(String comicId, List<String> sectionIds) throws Exception;
}

/*
 * Each step of opening a comic is run through the loader, and any failure comes out as that step's
 * own checked exception, so the caller can tell which step failed. The loader is the only shared
 * state, and the methods do not depend on one another or need to be called in a set order.
 * queryComic and querySections also treat some normal returns as failures: a null comic, a comic
 * with a nonzero errorCode, or a null or empty section list. queryBoughtSections and
 * querySectionPics pass on whatever the loader returns, empty lists included.
 */
package com.jaltelio.QDReader.comic.app;

import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

import java.util.List;

/**
 * The steps of opening a comic in the reader; each step that fails throws its own exception, which
 * the reader turns into its error message.
 */
public class DalsaTorReadPageDirector {

    /**
     * Holds the comic that failed the errorCode check, or null when the loader returned none, so
     * the caller can still read errorCode and errorMsg from the exception.
     */
    public static class ComicInfoResult {
        public final Comic comic;

        public ComicInfoResult(Comic comic) {
            this.comic = comic;
        }
    }

    public static class QueryUserBuyInfoException extends Exception {
        public QueryUserBuyInfoException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * mInfo is the ComicInfoResult when the comic came back with an error, else the cause.
     */
    public static class QueryComicAndSectionListInfoException extends Exception {
        public final Object mInfo;

        public QueryComicAndSectionListInfoException(Object info) {
            super(String.valueOf(info));
            mInfo = info;
        }
    }

    public static class QuerySectionListInfoException extends Exception {
        public QuerySectionListInfoException(Throwable cause) {
            super(cause);
        }
    }

    public static class QuerySectionPicInfoException extends Exception {
        public QuerySectionPicInfoException(Throwable cause) {
            super(cause);
        }
    }

    private final ComicDataLoader loader;

    public DalsaTorReadPageDirector(ComicDataLoader loader) {
        this.loader = loader;
    }

    public Comic queryComic(String comicId, boolean forceNet) throws QueryComicAndSectionListInfoException {
        Comic comic;
        try {
            comic = loader.loadComic(comicId, forceNet);
        } catch (Exception e) {
            // A thrown loader failure is stored directly as mInfo; only the error-result case
            // below wraps a ComicInfoResult.
            throw new QueryComicAndSectionListInfoException(e);
        }
        // Any nonzero code fails here, including 1004, which the loader has already reported to
        // its background listeners before returning.
        if (comic == null || comic.errorCode != 0) {
            throw new QueryComicAndSectionListInfoException(new ComicInfoResult(comic));
        }
        return comic;
    }

    public List<ComicSection> querySections(String comicId, boolean forceNet) throws QuerySectionListInfoException {
        try {
            List<ComicSection> sections = loader.loadSections(comicId, forceNet);
            // This exception is thrown inside the try, so the catch below wraps it, and an empty
            // list reaches the caller as QuerySectionListInfoException like any other loader
            // failure.
            if (sections == null || sections.isEmpty()) {
                throw new IllegalStateException("comic " + comicId + " has no sections");
            }
            return sections;
        } catch (Exception e) {
            throw new QuerySectionListInfoException(e);
        }
    }

    public List<String> queryBoughtSections(String comicId) throws QueryUserBuyInfoException {
        try {
            // The loader itself falls back to the stored purchases, so this wrapper only sees
            // failures from that stored lookup.
            return loader.loadBoughtSectionIds(comicId);
        } catch (Exception e) {
            throw new QueryUserBuyInfoException(e);
        }
    }

    public List<ComicSectionPicInfo> querySectionPics(String comicId, String sectionId) throws QuerySectionPicInfoException {
        try {
            // An empty list is returned as is; only a thrown exception counts as failure here.
            return loader.loadSectionPics(comicId, sectionId);
        } catch (Exception e) {
            throw new QuerySectionPicInfoException(e);
        }
    }
}

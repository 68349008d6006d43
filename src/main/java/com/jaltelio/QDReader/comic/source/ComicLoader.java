/*
 * Holds the app's chapter, image and progress sources together, so the comic reader receives them
 * as one object. The references are fixed at construction, and each getter returns the instance it
 * was given.
 */
package com.jaltelio.QDReader.comic.source;

/**
 * The app's sources for the comic reader, handed in together.
 */
public class ComicLoader {

    private final ComicChapterSource chapterSource;
    private final ComicImageSource imageSource;
    private final ComicProgressSource progressSource;

    public ComicLoader(ComicChapterSource chapterSource, ComicImageSource imageSource, ComicProgressSource progressSource) {
        this.chapterSource = chapterSource;
        this.imageSource = imageSource;
        this.progressSource = progressSource;
    }

    public ComicChapterSource getChapterSource() {
        return chapterSource;
    }

    public ComicImageSource getImageSource() {
        return imageSource;
    }

    public ComicProgressSource getProgressSource() {
        return progressSource;
    }
}

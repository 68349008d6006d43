/*
 * Holds one static setting string that the app assigns and the fixed name of the reader's
 * preferences file.
 */
package com.jaltelio.QDReader.comic.config;

/**
 * Settings of the comic reader that the app hands in.
 */
public class ComicConfig {

    /**
     * The comic settings from the app's config, as the app gives them.
     */
    public static String setting;

    public static String getPrefsName() {
        return "comic_reader_settings";
    }
}

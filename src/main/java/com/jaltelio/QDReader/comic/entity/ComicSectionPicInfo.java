/*
 * Data of one picture for the reader and downloader. The data covers its ids and URL, its size on
 * the page, its scroll offset, and its load state and bitmap. All fields are public and written
 * directly by other code.
 */
package com.jaltelio.QDReader.comic.entity;

import android.graphics.Bitmap;

/**
 * One picture of a section as the reader shows it: where it comes from, its place in the section,
 * and its bitmap once loaded.
 */
public class ComicSectionPicInfo {

    public String comicId;
    public String sectionId;
    /**
     * Also the file name the downloader writes the picture under inside the section folder.
     */
    public String picId;
    public String picUrl;
    /**
     * Place in its section, from 0.
     */
    public int index;
    public int width;
    public int height;
    /**
     * Height on screen once scaled to the screen width.
     */
    public int dstHeight;
    /**
     * Offset of the picture's top within the section's scroll, saved with the read progress.
     */
    public float top;
    /**
     * 0 loading or loaded, 1 loading failed.
     */
    public int mState;
    /**
     * Null until the picture has been loaded.
     */
    public Bitmap bitmap;
    /**
     * Set on the extra page that shows recommendations after the last section.
     */
    public ComicRecommendPageInfo mComicRecommendPageInfo;
}

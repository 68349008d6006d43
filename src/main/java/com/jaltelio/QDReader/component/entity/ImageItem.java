/*
 * Holds values set once in the constructor. Nothing here counts pictures or checks the path, so
 * the caller must supply values that agree.
 */
package com.jaltelio.QDReader.component.entity;

/**
 * A folder of pictures on the device: its name, how many pictures it holds and the path of the
 * first one, shown as its cover.
 */
public class ImageItem {
    private String folderName;
    /**
     * Taken as given; it is not checked against the real number of files.
     */
    private int imageCounts;
    private String topImagePath;

    public ImageItem(String folderName, int imageCounts, String topImagePath) {
        this.folderName = folderName;
        this.imageCounts = imageCounts;
        this.topImagePath = topImagePath;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }
}

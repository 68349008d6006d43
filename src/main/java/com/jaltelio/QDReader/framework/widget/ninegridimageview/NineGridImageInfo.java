/*
 * Serializable pair of image addresses. The grid view passes only the thumbnail address to its
 * loader, and the big one is left for whoever handles the click.
 */
package com.jaltelio.QDReader.framework.widget.ninegridimageview;

import java.io.Serializable;

/**
 * One image of a nine-grid: the thumbnail shown in the grid and the big image opened from it.
 */
public class NineGridImageInfo implements Serializable {
    private String thumbnailUrl;
    private String bigImageUrl;

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public void setBigImageUrl(String bigImageUrl) {
        this.bigImageUrl = bigImageUrl;
    }
}

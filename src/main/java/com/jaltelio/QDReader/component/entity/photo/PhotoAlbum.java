/*
 * Groups Photo objects under a folder name. Callers add photos through the list that getPhotos
 * returns, and the count and cover are read from that same list.
 */
package com.jaltelio.QDReader.component.entity.photo;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures; the first picture added is its cover.
 */
public class PhotoAlbum {
    private String name;
    private List<Photo> photos = new ArrayList<>();

    public PhotoAlbum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public int getPhotoCount() {
        return photos.size();
    }

    /**
     * An empty album yields null, not a path.
     */
    public String getCoverPath() {
        return photos.isEmpty() ? null : photos.get(0).getPath();
    }

    public void clear() {
        photos.clear();
    }
}

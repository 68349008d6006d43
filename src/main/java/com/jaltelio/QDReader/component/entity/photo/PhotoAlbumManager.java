/*
 * Process-wide singleton that holds the current list of photo albums. Callers set the list, read
 * albums by index, and later clear it. Clearing clears every album's contents and then drops the
 * list.
 */
package com.jaltelio.QDReader.component.entity.photo;

import java.util.List;

public class PhotoAlbumManager {
    private static final PhotoAlbumManager ourInstance = new PhotoAlbumManager();

    public static PhotoAlbumManager getInstance() {
        return ourInstance;
    }

    private PhotoAlbumManager() {
    }

    private List<PhotoAlbum> albumList;

    public List<PhotoAlbum> getAlbumList() {
        return albumList;
    }

    public PhotoAlbum getAlbumByIndex(int index) {
        // A negative or too-large index, or a null list, yields null instead of throwing; with
        // three albums, index 3 returns null.
        return index > -1 && index < (albumList == null ? 0 : albumList.size()) ? albumList.get(index) : null;
    }

    public void setAlbumList(List<PhotoAlbum> albumList) {
        this.albumList = albumList;
    }

    public void clear() {
        if (albumList != null) {
            for (PhotoAlbum album : albumList) {
                if (album != null) {
                    album.clear();
                }
            }
            // Albums are cleared first, then the list is emptied and dropped. After this,
            // getAlbumList returns null until setAlbumList is called again.
            albumList.clear();
            albumList = null;
        }
    }
}

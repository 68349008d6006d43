/*
 * load runs queryAlbums on a pool thread and posts the result to a main-looper Handler, so the
 * callback runs on the main thread whatever thread called load. queryAlbums asks the media store
 * for the file path of every matching picture, ordered newest first. It groups the paths into
 * albums keyed by parent folder name.
 */
package com.jaltelio.QDReader.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.jaltelio.QDReader.component.entity.photo.Photo;
import com.jaltelio.QDReader.component.entity.photo.PhotoAlbum;
import com.jaltelio.QDReader.framework.core.thread.ThreadPool;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the device's pictures, newest first, into albums by folder. JPEG and PNG pictures are
 * listed, and GIFs too when args has SHOW_GIF set. The callback runs on the main thread.
 */
public class AlbumLoader {

    public interface AlbumLoadCallback {
        void onAlbumsLoaded(List<PhotoAlbum> albumList);
    }

    public static void load(final Context context, Bundle args, final AlbumLoadCallback callback) {
        // A null args means no GIFs.
        final boolean showGif = args != null && args.getBoolean("SHOW_GIF", false);
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        ThreadPool.getInstance(0).submit(new Runnable() {
            @Override
            public void run() {
                final List<PhotoAlbum> albums = queryAlbums(context, showGif);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAlbumsLoaded(albums);
                    }
                });
            }
        });
    }

    private static List<PhotoAlbum> queryAlbums(Context context, boolean showGif) {
        // One placeholder per MIME type. The GIF branch adds its placeholder and its value
        // together, so their counts always match.
        String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = new String[]{"image/jpeg", "image/png"};
        if (showGif) {
            selection += " or " + MediaStore.Images.Media.MIME_TYPE + "=?";
            selectionArgs = new String[]{"image/jpeg", "image/png", "image/gif"};
        }
        // LinkedHashMap keeps albums in the order they are first met. Since rows come newest
        // first, albums are ordered by their newest picture.
        Map<String, PhotoAlbum> albums = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, selection, selectionArgs,
                MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // A null cursor yields an empty list, which is still delivered to the callback.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows with no path, or with a path that has no parent folder, are skipped.
                    File folder = path == null ? null : new File(path).getParentFile();
                    if (folder == null) {
                        continue;
                    }
                    // Keyed by folder name alone, not by the full folder path.
                    PhotoAlbum album = albums.get(folder.getName());
                    if (album == null) {
                        album = new PhotoAlbum(folder.getName());
                        albums.put(folder.getName(), album);
                    }
                    album.getPhotos().add(new Photo(path));
                }
            } finally {
                // Closed in finally, so a failure while reading still releases the cursor.
                cursor.close();
            }
        }
        return new ArrayList<>(albums.values());
    }
}

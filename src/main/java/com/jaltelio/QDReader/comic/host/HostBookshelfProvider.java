/*
 * The host app's bookshelf and last-read record, which the comic reader calls to check and change
 * a comic's shelf state, save the section being read, and report when the reader closes.
 * Implementations belong to the host app.
 */
package com.jaltelio.QDReader.comic.host;

import android.app.Activity;
import android.content.Context;

import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicSection;

/**
 * The host app's bookshelf, as the comic reader uses it.
 */
public interface HostBookshelfProvider {
    boolean isInShelf(String comicId, Context context);

    void addToShelf(ComicReaderContext readState, Activity activity);

    void removeFromShelf(String comicId, Context context);

    void saveLastRead(ComicSection section, Comic comic);

    void onReaderClose(ComicReaderContext readState, Activity activity);
}

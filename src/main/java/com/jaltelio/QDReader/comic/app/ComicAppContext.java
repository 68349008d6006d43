/*
 * Holds the comic reader's shared services for the process. After init it owns the database
 * session, the managers and the loader built on that session, and the host objects. The picture
 * caches, observer lists and the set of open comics exist from construction. Other code reaches
 * the managers and the loader by numeric type and casts the result. The service getters return
 * null until init has run.
 */
package com.jaltelio.QDReader.comic.app;

import android.content.Context;

import com.dalsator.entity.ComicDaoMaster;
import com.dalsator.entity.ComicDaoSession;
import com.jaltelio.QDReader.comic.bitmap.PicCache;
import com.jaltelio.QDReader.comic.bll.ComicObserver;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.bll.manager.ComicBookManager;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.ComicDownloadListener;
import com.jaltelio.QDReader.comic.download.ComicDownloadManager;
import com.jaltelio.QDReader.comic.host.ComicHost;
import com.jaltelio.QDReader.comic.observer.BgStateListener;
import com.jaltelio.QDReader.comic.observer.NetworkObservable;
import com.jaltelio.QDReader.comic.source.ComicLoader;
import com.jaltelio.QDReader.component.user.QDUserManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The comic reader's app: its context, database, managers, caches and the host's providers. Made
 * once by the host and kept in ComicManager.
 */
public class ComicAppContext {

    public static final int MANAGER_COMIC = 1;
    public static final int MANAGER_BOOK = 3;
    public static final int LOADER_DATA = 1;

    /**
     * Whether the reader leaves room for an on-screen navigation bar.
     */
    public static boolean handleNavigationBar = true;

    /**
     * The application context, once set; empty until init or setContext.
     */
    public final List<Context> contextHolder = new ArrayList<>();
    public final PicCache memCache = new PicCache(12);
    public final PicCache activeCache = new PicCache(64);
    /**
     * Synchronized wrappers, so each single add, remove or contains runs under the list's lock.
     */
    public final List<ComicObserver> bgObservers = Collections.synchronizedList(new ArrayList<ComicObserver>());
    public final List<ComicObserver> uiObservers = Collections.synchronizedList(new ArrayList<ComicObserver>());

    /**
     * Ids marked open by setReadingComic. The set keeps no count, so a comic opened twice and
     * closed once is no longer listed.
     */
    private final Set<String> readingComics = new HashSet<>();
    private ComicLoader loader;
    private ComicHost host;
    private NetworkObservable networkObservable;
    private DalsaTorManager comicManager;
    private ComicBookManager bookManager;
    private ComicDataLoader dataLoader;

    public void init(Context context, ComicLoader loader) {
        // The context is stored before anything else is built, so getContext already returns it
        // while the objects below are constructed.
        setContext(context);
        this.loader = loader;
        host = new ComicHost(context);
        networkObservable = new NetworkObservable(context);
        // Opens or creates comic.db through the helper and starts one session, which is handed to
        // the comic data manager.
        ComicDaoSession session = new ComicDaoMaster(
                new ComicDaoMaster.ComicDevOpenHelper(context, "comic.db", null).getWritableDb()).newComicSession();
        comicManager = new DalsaTorManager(this, session);
        dataLoader = new ComicDataLoader(this, loader);
        bookManager = new ComicBookManager(this);
    }

    public void setContext(Context context) {
        // Clearing first keeps at most one context in the holder, so getContext returns the latest
        // one.
        contextHolder.clear();
        contextHolder.add(context);
    }

    public Context getContext() {
        return contextHolder.isEmpty() ? null : contextHolder.get(0);
    }

    public ComicLoader getComicLoader() {
        return loader;
    }

    public ComicHost getHost() {
        return host;
    }

    public NetworkObservable getNetworkObservable() {
        return networkObservable;
    }

    /**
     * 1 the comic data manager, 3 the section picture manager.
     */
    public Object getManager(int type) {
        // Any other type, such as 2, returns null, and a caller that casts the result gets null.
        if (type == MANAGER_COMIC) {
            return comicManager;
        }
        if (type == MANAGER_BOOK) {
            return bookManager;
        }
        return null;
    }

    public Object getLoader(int type) {
        return type == LOADER_DATA ? dataLoader : null;
    }

    /**
     * The signed-in user's id, "0" when nobody is signed in.
     */
    public String getUin() {
        // Read from the user manager on every call, so it follows sign-in changes without caching.
        return String.valueOf(QDUserManager.getInstance().getUserId());
    }

    public String getUserId() {
        return getUin();
    }

    public void setReadingComic(String comicId, boolean reading) {
        synchronized (readingComics) {
            if (reading) {
                readingComics.add(comicId);
            } else {
                readingComics.remove(comicId);
            }
        }
    }

    public boolean isReadingComic(String comicId) {
        synchronized (readingComics) {
            return readingComics.contains(comicId);
        }
    }

    public void addStateListener(BgStateListener listener) {
        // The contains check keeps a listener from being added twice, which would make it hear
        // every notification twice.
        if (!bgObservers.contains(listener)) {
            bgObservers.add(listener);
        }
    }

    public void removeStateListener(BgStateListener listener) {
        bgObservers.remove(listener);
    }

    /**
     * Tells the background listeners of an error: {code, {errorCode, message, needQuit}}.
     */
    public void notifyBgState(Object notify) {
        // Iterates a copy, so a listener can remove itself while it is being notified without
        // disturbing the loop.
        for (ComicObserver observer : new ArrayList<>(bgObservers)) {
            observer.onNotify(notify);
        }
    }

    /**
     * onlyThisComic is kept for the callers; every listener hears of every comic and filters.
     */
    public void addDownloadListener(ComicDownloadListener listener, boolean onlyThisComic) {
        // The listener stays registered on the download manager singleton until
        // removeDownloadListener is called with the same object.
        ComicDownloadManager.getInstance().addListener(listener);
    }

    public void removeDownloadListener(ComicDownloadListener listener) {
        ComicDownloadManager.getInstance().removeListener(listener);
    }
}

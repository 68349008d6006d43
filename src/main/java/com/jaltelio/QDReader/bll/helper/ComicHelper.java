/*
 * Sets up the comic reader once per process and opens its reading screen. A lazily created
 * singleton builds the chapter, image and progress sources, plus the ComicLoader that combines
 * them. init registers a ComicAppContext, holding the application context and that loader, with
 * ComicManager. Both openComic paths call init before launching DalsaTorReadingBaseActivity, and
 * show a toast instead when the book id is empty or init reports failure.
 */
package com.jaltelio.QDReader.bll.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.manager.ComicManager;
import com.jaltelio.QDReader.comic.config.ComicConfig;
import com.jaltelio.QDReader.comic.source.ComicChapterSource;
import com.jaltelio.QDReader.comic.source.ComicImageSource;
import com.jaltelio.QDReader.comic.source.ComicLoader;
import com.jaltelio.QDReader.comic.source.ComicProgressSource;
import com.jaltelio.QDReader.comic.ui.DalsaTorReadingBaseActivity;
import com.jaltelio.QDReader.comicsource.QDChapterSource;
import com.jaltelio.QDReader.comicsource.QDImageSource;
import com.jaltelio.QDReader.comicsource.QDProgressSource;
import com.jaltelio.QDReader.core.config.AppConfig;
import com.jaltelio.QDReader.framework.widget.toast.QDToast;
import com.jaltelio.QDReader.traditional.R;

import java.util.concurrent.atomic.AtomicBoolean;

public class ComicHelper {

    private AtomicBoolean initialized;
    private static ComicHelper instance;

    private ComicChapterSource chapterSource;
    private ComicImageSource imageSource;
    private ComicProgressSource progressSource;
    private ComicLoader comicLoader;

    private ComicHelper() {
        initialized = new AtomicBoolean(false);
        // The comic setting is assigned to the static ComicConfig field once, when the singleton
        // is first built.
        ComicConfig.setting = AppConfig.getInstance().getComicSetting();

        chapterSource = new QDChapterSource();
        imageSource = new QDImageSource();
        progressSource = new QDProgressSource();

        comicLoader = new ComicLoader(chapterSource, imageSource,progressSource);
    }

    /**
     * The method is synchronized on the class, so concurrent first calls still create only one
     * instance.
     */
    public synchronized static ComicHelper getInstance() {
        if (instance == null) {
            instance = new ComicHelper();
        }
        return instance;
    }

    public synchronized boolean init(Context context) {

        boolean b = true;
        try {
            // The flag is set before any setup runs, so later calls take the already-initialized
            // branch even if the first attempt threw. Those calls rebuild the app context only
            // when ComicManager holds none.
            boolean initialized = this.initialized.getAndSet(true);
            if (initialized) {
                Log.i("ComicHelper", " ComicHelper 已经初始化过了，不能二次初始化");
                ComicAppContext app = ComicManager.getInstance().getAppContext();
                if (app != null) {
                    // An existing app context gets the new context only when its holder is empty.
                    // Otherwise it keeps the context it already holds and ignores the one passed
                    // in.
                    if (app.contextHolder.isEmpty() == true) {
                        app.setContext(context);
                    }
                    return b;
                }
            }
            ComicAppContext app = new ComicAppContext();
            // The application context is stored here, not the caller's context.
            app.init(context.getApplicationContext(), comicLoader);
            ComicManager.getInstance().setAppContext(app);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // Any exception during setup is printed and turned into false, which both openComic
            // paths show as the init_comic_fail toast.
            b = false;
        }
        return b;
    }

    private void recordOpen(String bookIds) {


    }

    public void openComic(Context context, String bookId) {

        // Defaults are an empty chapter id and report url, 0 for from and rightType, and false for
        // isShowShorttail.
        openComic(context, bookId, "", 0, "", 0, false);
    }

    public void openComic(Context context, String bookId, String chapterId, int from, String reportUrl, int rightType, boolean isShowShorttail) {

        // A null context returns silently because there is nothing to show a toast with. An empty
        // or null book id shows the comic_id_empty message.
        if (TextUtils.isEmpty(bookId) || context == null) {
            if (context != null) {
                QDToast.show(context, context.getString(R.string.comic_id_empty), 0);
            }
            return;
        }
        if (init(context)){
            recordOpen(bookId);
            DalsaTorReadingBaseActivity.openReadingActivity(context,
                    bookId,
                    chapterId,
                    from,
                    reportUrl,
                    0,
                    false,
                    false,
                    null,
                    false,
                    rightType,
                    isShowShorttail,
                    true);
        }else{
            QDToast.show(context,context.getString(R.string.init_comic_fail),0);
        }
    }

    public void openComic(Context context, String bookId, String chapterId) {

        if (TextUtils.isEmpty(bookId) || context == null) {
            if (context != null) {
                QDToast.show(context, context.getString(R.string.comic_id_empty), 0);
            }
            return;
        }
        if (init(context)){
            recordOpen(bookId);
            // Unlike the seven-argument form, this passes 0 for from and rightType, an empty
            // report url and false as the last argument, where that form passes true.
            DalsaTorReadingBaseActivity.openReadingActivity(context,
                    bookId,
                    chapterId,
                    0,
                    "",
                    0,
                    false,
                    false,
                    null,
                    false,
                    0,
                    false,
                    false);
        }else{
            QDToast.show(context,context.getString(R.string.init_comic_fail),0);
        }
    }
}

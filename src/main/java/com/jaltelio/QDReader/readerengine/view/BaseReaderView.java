/*
 * Holds what the activity hands in through setters and declares the calls it makes on the reader
 * during the activity's lifecycle; a subclass reads the protected fields when it builds and acts.
 * The setters only store values. So in ReaderView, algInfo, batteryPercent and rootView count only
 * if they are set before init(), and a later set reaches the next build. canReInit starts true,
 * and hasBackground answers true unless a subclass overrides it.
 */
package com.jaltelio.QDReader.readerengine.view;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.readerengine.callback.ReadCallback;
import com.jaltelio.QDReader.readerengine.callback.ReadyCheck;

/**
 * The view QDReaderActivity shows a book in. It holds what the activity hands in; ReaderView
 * does the reading.
 */
public abstract class BaseReaderView extends FrameLayout {

    protected Activity activity;
    protected BookItem bookItem;
    /**
     * Replaced by handleNewIntent in ReaderView, whatever chapter id the new intent carries.
     */
    protected Intent intent;
    /**
     * Passed to the flip view each time ReaderView builds the reader.
     */
    protected String algInfo;
    /**
     * When null, ReaderView hangs its menu on the reader view itself.
     */
    protected ViewGroup rootView;
    /**
     * Handed to the flip view only at build time, so a value set later waits for the next init.
     */
    protected int batteryPercent;
    /**
     * Told onReadStart once per build, when the first page that isn't a loading page shows, and
     * also by showLoadError.
     */
    protected ReadCallback loadingFinishListener;
    /**
     * When null, a back key with no menu showing is not consumed by ReaderView.onKeyDown, so the
     * activity handles it.
     */
    protected ReadyCheck redirectListener;
    protected boolean resumeFullScreen;
    /**
     * Starts true, so a change of the view's size rebuilds the reader until the activity turns
     * this off.
     */
    protected boolean canReInit = true;
    protected boolean updateChapters;

    /**
     * The activity serves both as the view's context and as the stored activity.
     */
    public BaseReaderView(Activity activity, BookItem bookItem) {
        super(activity);
        this.activity = activity;
        this.bookItem = bookItem;
    }

    public void setBookItem(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setAlgInfo(String algInfo) {
        this.algInfo = algInfo;
    }

    public void setRootView(ViewGroup rootView) {
        this.rootView = rootView;
    }

    public void setOnLoadingFinishListener(ReadCallback listener) {
        this.loadingFinishListener = listener;
    }

    /**
     * Asked before the reader is left with the back key; true when it took over the exit.
     */
    public void setRedirectListener(ReadyCheck listener) {
        this.redirectListener = listener;
    }

    public void setBatteryPercent(int batteryPercent) {
        this.batteryPercent = batteryPercent;
    }

    public void setResumeFullScreen(boolean resumeFullScreen) {
        this.resumeFullScreen = resumeFullScreen;
    }

    /**
     * Whether the reader may be built again when the window regains focus.
     */
    public void setCanReInit(boolean canReInit) {
        this.canReInit = canReInit;
    }

    public void setIsUpdateChapters(boolean updateChapters) {
        this.updateChapters = updateChapters;
    }

    /**
     * Whether the reader draws a background of its own over the activity's.
     */
    public boolean hasBackground() {
        return true;
    }

    public abstract void init();

    public abstract void release();

    public abstract void refreshPage();

    public abstract void refreshChapterList();

    public abstract void reloadFromChapter(long chapterId);

    public abstract long getCurrentChapterId();

    public abstract void showLoadError();

    public abstract void hideMenu();

    /**
     * Posts a reader event of the given type for the chapter to the activity.
     */
    public abstract void dispatchEvent(int type, long chapterId, Object[] args);

    public abstract void onActivityStart();

    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivityStop();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onConfigChanged();

    public abstract void onNavigationBarChanged();

    public abstract void onAudioPlayStatusChanged();

    /**
     * The menu key: shows the reader menu, or hides it when shown.
     */
    public abstract void onBackPressedHandled();

    public abstract void onNewIntentReset();

    public abstract void handleNewIntent(Intent intent);
}

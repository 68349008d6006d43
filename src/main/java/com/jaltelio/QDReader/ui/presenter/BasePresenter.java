/*
 * Keeps the view behind a weak reference so the presenter never holds it alive; attachView stores
 * it and registers this presenter with it, getView returns null once it is gone, and loadComments
 * detaches it.
 */
package com.jaltelio.QDReader.ui.presenter;

import com.jaltelio.QDReader.ui.contract.BaseView;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public abstract class BasePresenter<T extends BaseView> {
    protected Reference<T> viewRef;

    protected void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
        if (isViewAttached() && getView() != null) {
            getView().setPresenter(this);
        }
    }

    protected T getView() {
        return viewRef == null ? null : viewRef.get();
    }

    protected boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }

    public void loadComments() {
        if (viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
    }
}

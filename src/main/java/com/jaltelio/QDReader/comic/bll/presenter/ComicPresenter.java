/*
 * Ties the presenter base to the comic app context while naming no model class, since
 * getModelClass() returns null.
 */
package com.jaltelio.QDReader.comic.bll.presenter;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.ComicCallback;

/**
 * 漫画Presenter，不提供模型类
 */
public class ComicPresenter extends BasePresenter {
    public ComicPresenter(ComicAppContext context) {
        super(context);
    }

    @Override
    protected Class<? extends ComicCallback> getModelClass() {
        return null;
    }
}

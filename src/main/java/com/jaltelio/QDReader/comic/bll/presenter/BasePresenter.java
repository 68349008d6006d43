/*
 * Base of the comic presenters: builds the presenter's model by reflection from the class a
 * subclass names.
 */
package com.jaltelio.QDReader.comic.bll.presenter;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.ComicCallback;

/**
 * A presenter of the comic app; the model it works with is made from getModelClass.
 */
public abstract class BasePresenter {

    protected final ComicAppContext context;
    protected ComicCallback model;

    public BasePresenter(ComicAppContext context) {
        this.context = context;
        // getModelClass runs from this constructor, before the subclass's own fields are set, so
        // it must not depend on them. The class needs an accessible no-argument constructor; any
        // failure to create it becomes an IllegalStateException.
        Class<? extends ComicCallback> modelClass = getModelClass();
        if (modelClass != null) {
            try {
                model = modelClass.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("can not create " + modelClass, e);
            }
        }
    }

    /**
     * The model's class, or null for a presenter without one.
     */
    protected abstract Class<? extends ComicCallback> getModelClass();
}

/*
 * Wraps a Snackbar so callers build, colour and show it through one object. setBackgroundColor
 * colours the snackbar's root view and returns this for chaining.
 */
package com.jaltelio.QDReader.ui.widget.snakebar;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * A support-library Snackbar with a settable background colour.
 */
public class QDSnackbar {
    private final Snackbar snackbar;

    /**
     * Private, so instances come only from make.
     */
    private QDSnackbar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * duration is a Snackbar length: 0 long, -1 short, -2 indefinite.
     */
    public static QDSnackbar make(View view, CharSequence text, int duration) {
        return new QDSnackbar(Snackbar.make(view, text, duration));
    }

    public QDSnackbar setBackgroundColor(int color) {
        snackbar.getView().setBackgroundColor(color);
        return this;
    }

    public View getView() {
        return snackbar.getView();
    }

    public void show() {
        snackbar.show();
    }
}

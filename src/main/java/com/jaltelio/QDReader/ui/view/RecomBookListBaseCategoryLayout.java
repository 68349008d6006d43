/*
 * An abstract vertical LinearLayout base for category blocks. It fills the parent's width, wraps
 * its height, centres children vertically and prepares an inflater before asking the subclass for
 * its content through getView. Subclasses also supply a condition string and a display text.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public abstract class RecomBookListBaseCategoryLayout extends LinearLayout {
    protected LayoutInflater inflater;
    protected Context context;
    protected View contentView;

    public RecomBookListBaseCategoryLayout(Context context) {
        this(context, null);
    }

    public RecomBookListBaseCategoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecomBookListBaseCategoryLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * getView is called from the constructor, before subclass field initializers run, so
     * implementations can rely only on inflater and context. Its return value is not kept here.
     */
    private void init(Context context) {
        this.context = context;
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        inflater = LayoutInflater.from(context);
        getView();
    }

    public abstract String getCondition();

    public abstract String getText();

    protected abstract View getView();
}

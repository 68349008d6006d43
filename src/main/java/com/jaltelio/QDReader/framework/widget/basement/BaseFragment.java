package com.jaltelio.QDReader.framework.widget.basement;

import android.support.v4.app.o;
import android.view.View;

public abstract class BaseFragment extends o {
    protected View contentView;

    public View getContentView() {
        return contentView;
    }

    /**
     * Passes null to the superclass constructor.
     */
    protected BaseFragment() {
        super(null);
    }
}

/*
 * Fragment base that holds a content view reference, which subclasses assign and callers read
 * back.
 */
package com.jaltelio.QDReader.framework.widget.basement;

import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment {
    protected View contentView;

    public View getContentView() {
        return contentView;
    }

    protected BaseFragment() {
        super();
    }
}

/*
 * Holds the guide as an empty frame with a fixed preference key. saveGuideShown stores true under
 * that key through PreferenceUtil, and this class never reads the key back.
 */
package com.jaltelio.QDReader.ui.view.bookshelfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.jaltelio.QDReader.core.text.PreferenceUtil;

/**
 * Guide over the bookshelf that points at the book groups; it is shown until saveGuideShown
 * records that the user has seen it.
 */
public class MyGroupGuideView extends FrameLayout {
    /**
     * Any code that reads the flag must use this same key.
     */
    private static final String KEY_GUIDE_SHOWN = "key_my_group_guide_shown";

    public MyGroupGuideView(Context context) {
        super(context);
    }

    public MyGroupGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void saveGuideShown() {
        PreferenceUtil.putBoolean(getContext(), KEY_GUIDE_SHOWN, true);
    }
}

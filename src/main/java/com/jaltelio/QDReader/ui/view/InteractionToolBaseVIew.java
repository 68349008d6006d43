/*
 * Abstract FrameLayout base for interaction tool panels such as InteractionToolHongbaoListView,
 * passing each constructor straight through to FrameLayout.
 */
package com.jaltelio.QDReader.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class InteractionToolBaseVIew extends FrameLayout {
    public InteractionToolBaseVIew(Context context) {
        super(context);
    }

    public InteractionToolBaseVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InteractionToolBaseVIew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

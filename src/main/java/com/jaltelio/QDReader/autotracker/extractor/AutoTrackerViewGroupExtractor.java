/*
 * Returns the item that the group's ViewGroupAdapter holds for the touched child, using the
 * child's index as the item index with no scroll offset.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.autotracker.widget.viewgroup.AutoTrackerViewGroup;
import com.jaltelio.QDReader.autotracker.widget.viewgroup.ViewGroupAdapter;

/**
 * AutoTrackerViewGroup数据提取器
 */
public class AutoTrackerViewGroupExtractor extends ViewDataExtractor {

    @Override
    public Object extractData(View targetView) {
        Object data = null;
        // Any exception, such as a ClassCastException when the view is not an
        // AutoTrackerViewGroup, is caught and printed, and null is returned.
        try {
            AutoTrackerViewGroup layout = (AutoTrackerViewGroup) targetView;
            View touchView = TouchTargetHelper.findFirstTouchView(layout);
            if (touchView != null && touchView != layout) {
                int index = layout.indexOfChild(touchView);
                ViewGroupAdapter adapter = layout.getAdapter();
                // A group with no adapter yields null.
                if (adapter != null) {
                    data = adapter.getItem(index);
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return data;
    }

}

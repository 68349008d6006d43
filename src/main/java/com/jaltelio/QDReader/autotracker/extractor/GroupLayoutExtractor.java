/*
 * Maps the touched child of a GroupLayout to its GroupAdapter item by child index, in the same way
 * as AutoTrackerViewGroupExtractor.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupAdapter;
import com.jaltelio.QDReader.framework.widget.grouplayout.GroupLayout;

public class GroupLayoutExtractor extends ViewDataExtractor {
    @Override
    public Object extractData(View targetView) {
        Object data = null;
        try {
            GroupLayout layout = (GroupLayout) targetView;
            View touchView = TouchTargetHelper.findFirstTouchView(layout);
            // The touched view must differ from the layout itself; otherwise no child was hit and
            // null is kept.
            if (touchView != null && touchView != layout) {
                int index = layout.indexOfChild(touchView);
                GroupAdapter adapter = layout.getAdapter();
                // No adapter means null.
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

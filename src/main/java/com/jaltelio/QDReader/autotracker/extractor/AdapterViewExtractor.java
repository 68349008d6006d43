/*
 * Returns the adapter item behind the child of an AdapterView that TouchTargetHelper reports as
 * touched, or null when no child is found or any step throws.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;

/**
 * AdapterView数据提取器
 * 取出点击的view的数据。
 * 不支持异步
 */
public class AdapterViewExtractor extends ViewDataExtractor {

    @Override
    public Object extractData(View targetView) {
        Object data = null;
        try {
            AdapterView adapterView = (AdapterView) targetView;
            View touchView = TouchTargetHelper.findFirstTouchView(adapterView);
            if (touchView != null && touchView != adapterView) {
                int positionOffset = adapterView.getFirstVisiblePosition(); //获取偏移值
                // indexOfChild counts only the views on screen, so adding the first visible
                // position turns the child index into an adapter position; for example, with
                // position 20 at the top and the third child touched, the item at 22 is read.
                int index = adapterView.indexOfChild(touchView);
                if (index != AdapterView.INVALID_POSITION) {
                    Adapter adapter = adapterView.getAdapter();
                    data = adapter.getItem(index + positionOffset);
                }
            }
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return data;
    }

}

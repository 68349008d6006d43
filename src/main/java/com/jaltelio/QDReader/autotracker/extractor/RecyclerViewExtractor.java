/*
 * Reads the adapter item for the touched child of a RecyclerView whose adapter is a
 * BaseRecyclerAdapter, shifting the position when the adapter reports a header.
 */
package com.jaltelio.QDReader.autotracker.extractor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.jaltelio.QDReader.autotracker.util.TouchTargetHelper;
import com.jaltelio.QDReader.framework.widget.recyclerview.BaseRecyclerAdapter;

/**
 * RecyclerView数据提取器
 * 取出点击的view的数据。
 * 不支持异步
 */
public class RecyclerViewExtractor extends ViewDataExtractor {

    @Override
    public Object extractData(View targetView) {
        Object data = null;
        try {
            RecyclerView recyclerView = (RecyclerView) targetView;
            View touchView = TouchTargetHelper.findFirstTouchView(recyclerView);
            if (touchView == null || touchView == recyclerView) {
                return data;
            }

            // getChildAdapterPosition returns NO_POSITION when the child has no adapter position,
            // and then null is returned.
            int position = recyclerView.getChildAdapterPosition(touchView);
            if (position == RecyclerView.NO_POSITION) {
                return data;
            }

            BaseRecyclerAdapter adapter = (BaseRecyclerAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                return data;
            }

            // One is subtracted for any positive header count, and the result is clamped at 0. For
            // example, touching position 5 reads item 4, while touching the header at 0 reads item
            // 0.
            int headerCount = adapter.refreshHeaderItemCount();
            if (headerCount > 0) {
                position -= 1;
                if (position < 0) { //有头部时位置减去1
                    position = 0;
                }
            }

            data = adapter.get(position);
        } catch (Exception ex) {
            ThrowableExtension.printStackTrace(ex);
        }

        return data;
    }
}

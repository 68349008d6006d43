/*
 * Moves the listed child views of each ViewPager page in proportion to its scroll position, so
 * they slide at different speeds. For pages that are InteractionToolContentView, it also reports
 * an indicator offset to offsetListener. Child ids come from childIdMap keyed by page id, and
 * pages without an entry are left untouched.
 */
package com.jaltelio.QDReader.ui.viewholder;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

import com.jaltelio.QDReader.ui.contract.ProgressListener;
import com.jaltelio.QDReader.ui.view.InteractionToolContentView;

/**
 * 转换移动view
 */
public class InteractionPageTransformer implements ViewPager.PageTransformer {

    float scaleStart;
    float scaleStep;
    boolean reverse;//是否逆序

    private SparseArray<int[]> childIdMap;
    ProgressListener offsetListener;

    public InteractionPageTransformer(float scaleStart, float scaleStep, boolean reverse, SparseArray<int[]> childIdMap,
                                      ProgressListener offsetListener) {
        this.scaleStart = scaleStart;
        this.scaleStep = scaleStep;
        this.reverse = reverse;
        this.childIdMap = childIdMap;
        this.offsetListener = offsetListener;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void transformPage(View page, float position) {
        int width = page.getWidth();
        // The first child moves scaleStart times the page width per unit of position, and each
        // later child scaleStep times the one before. With width 1000, scaleStart 0.5 and
        // scaleStep 0.8, the children shift 500, 400 and 320 px at position 1.
        float tx = width * scaleStart;
        int[] children = childIdMap.get(page.getId());
        if (children != null) {
            for (int id : children) {
                View view = page.findViewById(id);
                if (view != null) {
                    view.setTranslationX(tx * position);
                }
                tx *= scaleStep;
            }
            // The offset is computed only for pages that have a child list.
            float offset = 0;
            int offsetIndex = 2;
            int offsetTotal;
            width = page.getWidth();
            if(page instanceof InteractionToolContentView) {
                // Picks the page's slot, offsetIndex, among offsetTotal equal slots: two slots
                // when reverse is set, three otherwise. In the non-reverse case, type 1 keeps the
                // default index of 2.
                if(reverse) {
                    if(((InteractionToolContentView) page).getType() == 3) {
                        offsetIndex = 0;
                        offsetTotal = 2;
                    } else if(((InteractionToolContentView) page).getType() == 1) {
                        offsetIndex = 1;
                        offsetTotal = 2;
                    } else {
                        offsetIndex = 0;
                        offsetTotal = 2;
                    }
                } else {
                    if (((InteractionToolContentView) page).getType() == 3) {
                        offsetIndex = 0;
                        offsetTotal = 3;
                    } else if (((InteractionToolContentView) page).getType() == 2) {
                        offsetIndex = 1;
                        offsetTotal = 3;
                    } else if (((InteractionToolContentView) page).getType() == 1) {
                        offsetTotal = 3;
                    } else {
                        offsetIndex = 0;
                        offsetTotal = 3;
                    }
                }
                // Gives the centre of the chosen slot, moved back one slot width per unit of
                // position; the first two terms use integer division. For width 900, three slots,
                // index 1 and position 0.5, this is 300 + 150 - 150 = 300.
                offset = offsetIndex * width / offsetTotal + width / offsetTotal / 2 - width * position / offsetTotal;
                if(offsetListener != null){
                    offsetListener.onProgress(offset);
                }
            }
        }
    }

}

/*
 * Presents a view built by the caller as a dialog with a transparent background and adds tracking.
 * Each showFullWidth shows the dialog, attaches exposure parameters for the book and hongbao ids
 * to the page key, registers three buttons for click tracking, and then reports the page key.
 */
package com.jaltelio.QDReader.ui.dialog;

import android.content.Context;
import android.view.View;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.autotracker.widget.AutoTrackerWidget;
import com.jaltelio.QDReader.traditional.R;

import java.util.HashMap;
import java.util.Map;

public class HongbaoDialog extends AutoTrackerWidget {

    private View dialogView;
    private long qdBookId;
    private long hongbaoId;

    public HongbaoDialog(Context context, View view,String pageName, long qdBookId, long hongbaoId) {
        super(context,pageName);
        this.qdBookId = qdBookId;
        this.hongbaoId = hongbaoId;
        dialogView = view;
        setTransparentBackground(true);
    }

    /**
     * The caller's view is returned unchanged, so its layout, content and listeners all belong to
     * the caller.
     */
    @Override
    protected View createContentView() {
        return dialogView;
    }

    @Override
    public void showFullWidth() {
        super.showFullWidth();
        // Tracking runs only after the inherited show, once per showFullWidth call.
        trackExposure();
        reportPageKey();
    }

    @Override
    protected String getSimpleClassName() {
        return "QDHongbaoDialog";
    }

    private void trackExposure() {
        // Exposure parameters are the book id, the hongbao id and a fixed column tag, attached
        // under the current page key.
        Map<String, Object> dtParams = new HashMap<>();
        dtParams.put("qdBookId",qdBookId);
        dtParams.put("hongBaoId",hongbaoId);
        dtParams.put("col","hongbaodialog");

        withParams(getPageKey(),dtParams);

        // Clicks on the get, close and link buttons are tracked with the hongbao id as a string
        // and the same column tag.
        SingleTrackerItem singleTrackerItem = new SingleTrackerItem(String.valueOf(hongbaoId));
        singleTrackerItem.setCol("hongbaodialog");
        withIds(new int[]{R.id.btnHongbaoGet,R.id.btnHongbaoClose,R.id.btnHongbaoLink},singleTrackerItem);
    }


}

package com.jaltelio.QDReader.comic.ui.widget;

import android.app.Dialog;
import android.content.Context;

import com.jaltelio.QDReader.comic.util.DialogUtils;

/**
 * Dialog that notifies {@link DialogUtils} when it is dismissed.
 */
public class TrackedDialog extends Dialog {
    public TrackedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        // The superclass dismiss runs first, so DialogUtils is told only after the window has been
        // taken down.
        super.dismiss();
        DialogUtils.untrack(this);
    }
}

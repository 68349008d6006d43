package com.jaltelio.QDReader.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jaltelio.QDReader.component.event.DownloadEvent;
import com.jaltelio.QDReader.component.event.PositionEvent;
import com.squareup.otto.Subscribe;

/**
 * Reader for books the server marks with check level 7: the reader opened straight at the given
 * chapter. BaseActivity treats it like QDReaderActivity (full-screen content, own status bar).
 */
public class QDReaderLiteActivity extends QDReaderActivity {

    /**
     * chapterName is the title the caller has for the chapter; the reader reads its own.
     */
    public static void launch(Context context, long bookId, long chapterId, String chapterName) {
        Intent intent = new Intent(context, QDReaderLiteActivity.class);
        intent.putExtra("QDBookId", bookId);
        intent.putExtra("CheckLevel", 7);
        if (chapterId > 0) {
            intent.putExtra("ChapterId", chapterId);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // The event bus looks for subscribers on the registered class alone: the reader's menu and
    // page events reach this reader through these.

    @Subscribe
    @Override
    public void handleMenuEvent(DownloadEvent event) {
        super.handleMenuEvent(event);
    }

    @Subscribe
    @Override
    public void handleReaderEvent(PositionEvent event) {
        super.handleReaderEvent(event);
    }
}

/*
 * The host app's screens and dialogs that the comic reader opens: the add-to-shelf prompt, the end
 * page, detail, directory, feedback, comments, download and pay pages. It also carries the
 * reader's pause and exit notices and a way back to the root screen. Download and pay pages
 * receive the comic through ComicPayInfo. The pay page answers through the activity result of the
 * given requestCode, so the calling activity must handle that code.
 */
package com.jaltelio.QDReader.comic.host;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;

/**
 * The host app's pages that the comic reader opens.
 */
public interface HostEntryProvider {
    void showAddShelfDialog(Activity activity, DialogInterface.OnClickListener onAdd, DialogInterface.OnClickListener onCancel, SingleTrackerItem trackerItem);

    void openComicEndPage(Activity activity, long comicId, String comicName, int comicStatus, int readingType);

    void openComicDetail(Activity activity, String comicId, String from, int flag);

    void openDirectory(Activity activity, String comicId, String comicName, int buyType, boolean discountFree, int sectionIndex, boolean landscape, int requestCode);

    void openFeedback(Activity activity, String comicId, String sectionId);

    void openComments(Activity activity, String comicId, String comicName);

    void openDownload(Activity activity, ComicPayInfo payInfo);

    /**
     * Answers as the result of requestCode: resultCode with "key_section_id" and "key_pay_ressult"
     * (0 or 1 not paid, 2 paid).
     */
    void openPayPage(Activity activity, int requestCode, int resultCode, String sectionId, ComicPayInfo payInfo);

    void onReaderPause(Intent intent, Context context);

    void onReaderExit(Context context);

    void backToRoot(Activity activity);
}

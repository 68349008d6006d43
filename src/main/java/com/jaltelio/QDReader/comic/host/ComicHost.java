/*
 * Gives the comic reader its view of the host app through three replaceable providers: bookshelf,
 * page entries and settings. Each provider starts as a built-in class. The bookshelf provider maps
 * comic ids to numeric book ids in the app's shelf manager. The entry provider opens app screens
 * by class name with hand-picked extra keys. The settings provider keeps the reader's night and
 * eye-care switches in the app's shared preferences. The setters replace a provider outright
 * without any null check, so a null passed in is what the getter later returns.
 */
package com.jaltelio.QDReader.comic.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.WindowManager;

import com.jaltelio.QDReader.autotracker.bean.SingleTrackerItem;
import com.jaltelio.QDReader.comic.app.ComicReaderContext;
import com.jaltelio.QDReader.comic.config.ComicConfig;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.component.bll.manager.BookShelfManager;
import com.jaltelio.QDReader.component.entity.BookItem;
import com.jaltelio.QDReader.component.user.QDUserManager;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.util.ArrayList;

/**
 * The host app as the comic reader sees it. The app may hand in its own providers; until then the
 * bookshelf and settings work on the app's own stores, the app's comic pages open by name, pages
 * that have no comic entry (comments, feedback) are not opened, and paying answers "not paid".
 */
public class ComicHost {

    /**
     * Held so the Settings inner class can open the preferences; the per-call Context arguments of
     * the provider methods are not used for that.
     */
    private final Context context;
    private HostBookshelfProvider bookshelfProvider = new Bookshelf();
    private HostEntryProvider entryProvider = new Entries();
    private HostSettingProvider settingProvider = new Settings();

    public ComicHost(Context context) {
        this.context = context;
    }

    public HostBookshelfProvider getBookshelfProvider() {
        return bookshelfProvider;
    }

    public void setBookshelfProvider(HostBookshelfProvider bookshelfProvider) {
        this.bookshelfProvider = bookshelfProvider;
    }

    public HostEntryProvider getEntryProvider() {
        return entryProvider;
    }

    public void setEntryProvider(HostEntryProvider entryProvider) {
        this.entryProvider = entryProvider;
    }

    public HostSettingProvider getSettingProvider() {
        return settingProvider;
    }

    public void setSettingProvider(HostSettingProvider settingProvider) {
        this.settingProvider = settingProvider;
    }

    private static class Bookshelf implements HostBookshelfProvider {
        @Override
        public boolean isInShelf(String comicId, Context context) {
            // The comic id must be a decimal number: a null or non-numeric id throws
            // NumberFormatException from Long.parseLong.
            return BookShelfManager.getInstance().isInShelf(Long.parseLong(comicId));
        }

        @Override
        public void addToShelf(ComicReaderContext readState, Activity activity) {
            // The item gets the "comic" type and the numeric id; name and author are copied only
            // when the reader already has the comic loaded.
            BookItem item = new BookItem();
            item.Type = "comic";
            item.QDBookId = Long.parseLong(readState.comicId);
            if (readState.comic != null) {
                item.BookName = readState.comic.getComicName();
                item.Author = readState.comic.getAuthor();
            }
            BookShelfManager.getInstance().addBook(item, false);
        }

        @Override
        public void removeFromShelf(String comicId, Context context) {
            // The shelf manager deletes by a list of ids, so a single comic is wrapped in a
            // one-item list.
            ArrayList<Long> ids = new ArrayList<>();
            ids.add(Long.parseLong(comicId));
            BookShelfManager.getInstance().deleteQdBooks(ids);
        }

        @Override
        public void saveLastRead(ComicSection section, Comic comic) {
        }

        @Override
        public void onReaderClose(ComicReaderContext readState, Activity activity) {
        }
    }

    /**
     * Opens the app's comic pages by name, so the reader does not depend on the app's screens.
     */
    private static class Entries implements HostEntryProvider {

        /**
         * Class names of the app's pages are built by appending the page name to this package
         * prefix; renaming a page class breaks its entry without a compile error.
         */
        private static final String UI = "com.jaltelio.QDReader.ui.activity.";

        /**
         * The requestCode decides how the page starts: a value above 0 starts for result, while 0
         * or below starts plainly. Only openDirectory passes a caller's code through; the other
         * entries pass 0.
         */
        private static void open(Activity activity, String page, Intent extras, int requestCode) {
            // The extras intent is copied, and then the target class is set within this app's
            // package. A missing class shows up only at start time, as ActivityNotFoundException.
            Intent intent = new Intent(extras).setClassName(activity, UI + page);
            if (requestCode > 0) {
                activity.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivity(intent);
            }
        }

        @Override
        public void showAddShelfDialog(Activity activity, DialogInterface.OnClickListener onAdd, DialogInterface.OnClickListener onCancel, SingleTrackerItem trackerItem) {
            // The dialog has no cancel listener of its own, so dismissing it by other means calls
            // neither button listener.
            new AlertDialog.Builder(activity)
                    .setMessage("是否加入书架？")
                    .setPositiveButton("加入", onAdd)
                    .setNegativeButton("取消", onCancel)
                    .show();
        }

        @Override
        public void openComicEndPage(Activity activity, long comicId, String comicName, int comicStatus, int readingType) {
            // Extra key names differ between pages ("comicId" here, "ComicId", "bookId" and
            // "comicID" elsewhere) and must match what each page reads; the id goes in as a long
            // here and as a string for the other pages.
            open(activity, "DalsaTorLastPageActivity", new Intent().putExtra("comicId", comicId)
                    .putExtra("comicStatus", comicStatus).putExtra("comicReadMode", readingType), 0);
        }

        @Override
        public void openComicDetail(Activity activity, String comicId, String from, int flag) {
            open(activity, "DalsaTorDetailActivity", new Intent().putExtra("ComicId", comicId), 0);
        }

        @Override
        public void openDirectory(Activity activity, String comicId, String comicName, int buyType, boolean discountFree, int sectionIndex, boolean landscape, int requestCode) {
            // The caller's requestCode is passed through, so the directory page can report back to
            // the reader through its result.
            open(activity, "DalsaTorDirectoryActivity", new Intent().putExtra("bookId", comicId).putExtra("WholeSale", buyType)
                    .putExtra("isLimitedFree", discountFree).putExtra("comicName", comicName), requestCode);
        }

        @Override
        public void openFeedback(Activity activity, String comicId, String sectionId) {
        }

        @Override
        public void openComments(Activity activity, String comicId, String comicName) {
        }

        @Override
        public void openDownload(Activity activity, ComicPayInfo payInfo) {
            // The section id and buy type are taken from the payInfo as given.
            open(activity, "DalsaTorDownloadActivity", new Intent().putExtra("comicID", payInfo.getComicId())
                    .putExtra("sectionId", payInfo.getSectionId()).putExtra("comicBuyType", payInfo.getBuyType()), 0);
        }

        /**
         * Billing is not part of the reader: without a pay page handed in, the answer is "not paid".
         */
        @Override
        public void openPayPage(Activity activity, int requestCode, int resultCode, String sectionId, ComicPayInfo payInfo) {
            // Builds the result data the reader expects from a pay page: the section id and a pay
            // result of 0.
            Intent data = new Intent().putExtra("key_section_id", sectionId).putExtra("key_pay_ressult", 0);
            try {
                // The pending result delivers data to the activity's own onActivityResult under
                // requestCode and resultCode, as a real pay page would. It is one-shot and
                // immutable, so it fires once with these extras. A cancelled pending intent is
                // only logged.
                activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE).send(resultCode);
            } catch (PendingIntent.CanceledException e) {
                Logger.exception(e);
            }
        }

        @Override
        public void onReaderPause(Intent intent, Context context) {
        }

        @Override
        public void onReaderExit(Context context) {
        }

        @Override
        public void backToRoot(Activity activity) {
        }
    }

    /**
     * An inner class, not static, because it reads the outer context to open the preferences.
     */
    private class Settings implements HostSettingProvider {

        /**
         * The preferences are looked up on every call instead of being held, always under the
         * comic config's preference name.
         */
        private SharedPreferences prefs() {
            return context.getSharedPreferences(ComicConfig.getPrefsName(), Context.MODE_PRIVATE);
        }

        @Override
        public boolean isNightMode() {
            // Defaults to false when nothing has been saved yet; eye-care works the same way.
            return prefs().getBoolean("night_mode", false);
        }

        @Override
        public void setNightMode(Context context, boolean nightMode) {
            // apply writes in the background; a read straight after still sees the new value
            // through the same preferences object.
            prefs().edit().putBoolean("night_mode", nightMode).apply();
        }

        @Override
        public boolean isEyeCareMode() {
            return prefs().getBoolean("eye_care_mode", false);
        }

        @Override
        public void setEyeCareMode(boolean eyeCare) {
            prefs().edit().putBoolean("eye_care_mode", eyeCare).apply();
        }

        @Override
        public int getNightMaskColor() {
            // A fixed color, not read from the preferences; the eye-care color below is fixed the
            // same way.
            return 0x99000000;
        }

        @Override
        public int getEyeCareMaskColor() {
            return 0x33ffa500;
        }

        @Override
        public int getMaskWindowType() {
            // The window type used for the mask overlay: a panel attached to the application
            // window.
            return WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        }

        @Override
        public boolean isLoggedIn(Context context) {
            // Answered by the app's user manager, not by the context passed in.
            return QDUserManager.getInstance().isLogin();
        }

        @Override
        public void login(Activity activity) {
        }
    }
}

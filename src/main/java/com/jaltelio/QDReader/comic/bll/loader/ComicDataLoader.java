/*
 * Fetches data from the ComicLoader's chapter and image sources and keeps the results through the
 * DalsaTorManager, which is looked up from the app context on every call. A comic, its sections
 * and its purchases are saved after a good fetch and read back when the source throws. A picture
 * list falls back to the files in the section's download folder. loadSectionPics stamps comicId
 * and sectionId on each picture, and loadPicBitmap needs those to find the downloaded file, so
 * pictures must come from it first.
 */
package com.jaltelio.QDReader.comic.bll.loader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.manager.DalsaTorManager;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.Comic;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;
import com.jaltelio.QDReader.comic.entity.QDBuyComicSectionResult;
import com.jaltelio.QDReader.comic.source.ComicLoader;
import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Loads comics, sections and pictures through the app's sources. A comic and its section list are
 * kept in the database, so a comic read or downloaded before still opens when its source fails; a
 * downloaded picture is read from its file.
 */
public class ComicDataLoader {

    /**
     * Why a purchase did not go through: code 1005 stops the reader, 1006 is a missing right.
     */
    public static class BuyFailInfo {
        /**
         * Starts out as every requested id; a failure means none of them were confirmed as bought.
         */
        public ArrayList<String> sectionIds = new ArrayList<>();
        public int code;
        public String message;
    }

    /**
     * Thrown by buySections with what the purchase left unpaid.
     */
    public static class BuyFailException extends Exception {
        public final BuyFailInfo info;

        public BuyFailException(BuyFailInfo info) {
            super(info.message);
            this.info = info;
        }
    }

    private final ComicAppContext app;
    private final ComicLoader loader;

    public ComicDataLoader(ComicAppContext app, ComicLoader loader) {
        this.app = app;
        this.loader = loader;
    }

    /**
     * The cast throws ClassCastException if the app registers a different manager type under this
     * key.
     */
    private DalsaTorManager manager() {
        return (DalsaTorManager) app.getManager(ComicAppContext.MANAGER_COMIC);
    }

    /**
     * From the source unless only the stored copy is wanted; a failing source falls back to the
     * stored copy, and with none the failure is passed on. A comic taken off sale (1004) is told to
     * the background listeners.
     */
    public Comic loadComic(String comicId, boolean forceNet) throws Exception {
        Comic comic;
        try {
            // The source is always tried first; forceNet only decides whether the stored copy may
            // stand in when the source throws.
            comic = loader.getChapterSource().loadComic(comicId);
            // Only error-free comics are saved, so an error result never overwrites a good stored
            // copy.
            if (comic != null && comic.errorCode == 0) {
                manager().saveComic(comic);
            }
        } catch (Exception e) {
            // With forceNet set, or with nothing stored, the original source exception is
            // rethrown.
            comic = forceNet ? null : manager().getComic(comicId);
            if (comic == null) {
                throw e;
            }
        }
        // Covers both the fetched and the stored copy; the comic is still returned, and the caller
        // decides what a nonzero code means.
        if (comic != null && comic.errorCode == 1004) {
            app.notifyBgState(new Object[]{5, new Object[]{comic.errorCode, comic.errorMsg, true}});
        }
        return comic;
    }

    public List<ComicSection> loadSections(String comicId, boolean forceNet) throws Exception {
        List<ComicSection> sections;
        try {
            sections = loader.getChapterSource().loadSections(comicId);
            // Whatever the source returns is saved, null or empty included, and it is returned
            // without the fallback below.
            manager().saveSections(comicId, sections);
        } catch (Exception e) {
            sections = forceNet ? null : manager().getSections(comicId);
            // An empty stored list counts as missing, so the source's exception is rethrown.
            if (sections == null || sections.isEmpty()) {
                throw e;
            }
        }
        return sections;
    }

    /**
     * The user's bought sections: the source's answer joined with the purchases stored here (these
     * alone when the source fails).
     */
    public List<String> loadBoughtSectionIds(String comicId) throws Exception {
        // Stored ids come first, and source ids not already present are added after them in source
        // order. Example: stored [a, b] plus source [b, c] gives [a, b, c]. The contains check is
        // linear, so the merge costs O(n·m).
        List<String> ids = new ArrayList<>(manager().getBoughtSectionIds(app.getUin(), comicId));
        List<String> bought;
        try {
            bought = loader.getChapterSource().loadBoughtSectionIds(comicId);
        } catch (Exception e) {
            // The source failure is only logged, so this method throws only when the stored lookup
            // does.
            Logger.exception(e);
            return ids;
        }
        for (String id : bought) {
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * From the source; when it fails, the section's downloaded pictures in the order they were written.
     */
    public List<ComicSectionPicInfo> loadSectionPics(String comicId, String sectionId) throws Exception {
        List<ComicSectionPicInfo> pics;
        try {
            pics = loader.getImageSource().loadSectionPics(comicId, sectionId);
        } catch (Exception e) {
            // This fallback is taken whatever the caller wanted; only an empty folder lets the
            // source's exception through.
            pics = downloadedPics(comicId, sectionId);
            if (pics.isEmpty()) {
                throw e;
            }
        }
        // On both paths each picture's index becomes its list position, and comicId and sectionId
        // are set, which loadPicBitmap needs to build the file path.
        for (int i = 0; i < pics.size(); i++) {
            ComicSectionPicInfo pic = pics.get(i);
            pic.comicId = comicId;
            pic.sectionId = sectionId;
            pic.index = i;
        }
        return pics;
    }

    private List<ComicSectionPicInfo> downloadedPics(String comicId, String sectionId) {
        // listFiles returns null when the folder is missing or unreadable, which is treated the
        // same as an empty folder.
        File[] files = new File(ComicDownloadPaths.getSectionPath(app.getContext(), comicId, sectionId)).listFiles();
        List<File> done = new ArrayList<>();
        for (File file : files == null ? new File[0] : files) {
            // Files whose names end in .tmp are left out of the list.
            if (!file.getName().endsWith(".tmp")) {
                done.add(file);
            }
        }
        Collections.sort(done, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The order is by modification time, then shorter name first, then by name.
                // Example: with equal times, "9.jpg" sorts before "10.jpg" because it is shorter,
                // which keeps plain numbered names in numeric order.
                int byTime = Long.compare(a.lastModified(), b.lastModified());
                int byLength = Integer.compare(a.getName().length(), b.getName().length());
                return byTime != 0 ? byTime : byLength != 0 ? byLength : a.getName().compareTo(b.getName());
            }
        });
        List<ComicSectionPicInfo> pics = new ArrayList<>();
        for (File file : done) {
            ComicSectionPicInfo pic = new ComicSectionPicInfo();
            // picId is the bare file name, which is exactly what loadPicBitmap joins to the
            // section path.
            pic.picId = file.getName();
            pics.add(pic);
        }
        return pics;
    }

    /**
     * Decodes a picture scaled to the given width, from its downloaded file when there is one.
     * Sets the picture's on-screen height.
     */
    public Bitmap loadPicBitmap(ComicSectionPicInfo pic, int width) throws Exception {
        File file = new File(ComicDownloadPaths.getSectionPath(app.getContext(), pic.comicId, pic.sectionId), pic.picId);
        // A regular file at the download path is preferred over opening the picture from the
        // source.
        InputStream in = file.isFile() ? new FileInputStream(file) : loader.getImageSource().openPic(pic);
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            // The stream is closed even when decoding throws. decodeStream returns null rather
            // than throwing on data it cannot decode, hence the check below.
            in.close();
        }
        if (bitmap == null) {
            throw new IllegalStateException("can not decode picture " + pic.picId);
        }
        if (width > 0 && bitmap.getWidth() > 0) {
            // The bitmap is decoded at full size; only dstHeight is scaled, and the result is
            // truncated. The long multiplication avoids int overflow. Example: height 2000, bitmap
            // width 800, target width 1080 gives 2000 × 1080 / 800 = 2700.
            pic.dstHeight = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
        } else {
            // A width of 0 or less, or a zero-width bitmap, leaves the height unscaled.
            pic.dstHeight = bitmap.getHeight();
        }
        return bitmap;
    }

    /**
     * Buys the sections through the source and stores what was bought. A result that leaves
     * sections unpaid, or a failing source, ends in BuyFailException.
     */
    public QDBuyComicSectionResult buySections(String comicId, List<String> sectionIds) throws BuyFailException {
        BuyFailInfo info = new BuyFailInfo();
        info.sectionIds.addAll(sectionIds);
        QDBuyComicSectionResult result;
        try {
            result = loader.getChapterSource().buySections(comicId, sectionIds);
        } catch (Exception e) {
            // code stays 0 on both failure paths, and message stays null when the result comes
            // back empty.
            info.message = e.getMessage();
            throw new BuyFailException(info);
        }
        // Any non-empty success list counts as success even if only some sections were bought;
        // only the ids in that list are saved.
        if (result == null || result.sectionIdListSuccess == null || result.sectionIdListSuccess.isEmpty()) {
            throw new BuyFailException(info);
        }
        manager().saveBuyResult(result.buyAll, app.getUin(), comicId, result.sectionIdListSuccess);
        return result;
    }
}

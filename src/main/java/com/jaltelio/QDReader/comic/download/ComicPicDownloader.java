/*
 * Downloads every picture of one comic section into that section's folder and reports after each
 * picture. downloadSection first has the data loader load the comic, its section list and the
 * section's picture list. It then makes the folder named by ComicDownloadPaths and copies each
 * missing picture through a temporary file that is renamed into place. A running byte total goes
 * to the Progress callback. The static counter is shared with other callers and goes up once per
 * picture, including pictures already on disk.
 */
package com.jaltelio.QDReader.comic.download;

import com.jaltelio.QDReader.comic.app.ComicAppContext;
import com.jaltelio.QDReader.comic.bll.loader.ComicDataLoader;
import com.jaltelio.QDReader.comic.download.storage.ComicDownloadPaths;
import com.jaltelio.QDReader.comic.entity.ComicSection;
import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Writes a section's pictures to its download folder, one file per picture.
 */
public class ComicPicDownloader {

    /**
     * Numbers the picture requests of the reader and the downloader, in the order they are made.
     */
    public static final AtomicLong sequence = new AtomicLong();

    /**
     * done counts from 1 up to total, which is the picture count. bytes is the size on disk of
     * every picture handled so far, including those that were already present.
     */
    public interface Progress {
        /**
         * False stops the download.
         */
        boolean onPicDone(int done, int total, long bytes);
    }

    private final ComicAppContext app;

    public ComicPicDownloader(ComicAppContext app) {
        this.app = app;
    }

    /**
     * Returns the bytes written. A picture already on disk is kept. A stopped download throws
     * InterruptedException and leaves the finished pictures.
     */
    public long downloadSection(ComicSection section, Progress progress) throws Exception {
        // Assumes the loader registered under LOADER_DATA is a ComicDataLoader; any other type
        // fails here with ClassCastException before anything is written.
        ComicDataLoader loader = (ComicDataLoader) app.getLoader(ComicAppContext.LOADER_DATA);
        // Stored with the pictures: the reader opens a downloaded section offline from them.
        loader.loadComic(section.comicId, false);
        loader.loadSections(section.comicId, false);
        List<ComicSectionPicInfo> pics = loader.loadSectionPics(section.comicId, section.sectionId);
        File dir = new File(ComicDownloadPaths.getSectionPath(app.getContext(), section.comicId, section.sectionId));
        // An existing folder is reused as is; the method throws only when the folder is absent and
        // cannot be made.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + dir);
        }
        long bytes = 0;
        for (int i = 0; i < pics.size(); i++) {
            ComicSectionPicInfo pic = pics.get(i);
            // Counted before the skip check, so pictures already downloaded still advance the
            // shared sequence.
            sequence.incrementAndGet();
            File target = new File(dir, pic.picId);
            // A picture file left by an earlier run is kept and not compared with the server copy;
            // only its length is counted.
            if (!target.isFile()) {
                // The copy goes to picId + ".tmp" first, so the target name appears only after a
                // full copy and a broken download is never taken as finished on the next run.
                File tmp = new File(dir, pic.picId + ".tmp");
                InputStream in = app.getComicLoader().getImageSource().openPic(pic);
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // If the rename fails, the partial file is removed and the whole section stops
                // with an IOException; pictures finished earlier stay on disk.
                if (!tmp.renameTo(target)) {
                    tmp.delete();
                    throw new IOException("can not write " + target);
                }
            }
            // Worked example: three pictures of 100, 200 and 300 bytes give callbacks (1,3,100),
            // (2,3,300) and (3,3,600), and 600 is returned.
            bytes += target.length();
            // Asked after the file is in place, so a stop keeps the picture just written; the
            // thrown exception means no total is returned.
            if (!progress.onPicDone(i + 1, pics.size(), bytes)) {
                throw new InterruptedException("stopped");
            }
        }
        // With an empty picture list the folder is still created, no callback runs, and 0 is
        // returned.
        return bytes;
    }
}

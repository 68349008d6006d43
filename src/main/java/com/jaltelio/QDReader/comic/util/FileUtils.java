/*
 * Unpacks zip archives into a folder.
 */
package com.jaltelio.QDReader.comic.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {

    /**
     * Extracts the zip at zipPath into destDir; deleteZip removes the archive afterwards. Entries
     * that would land outside destDir are refused.
     */
    public static void unzip(String zipPath, String destDir, boolean deleteZip) throws IOException {
        File dir = new File(destDir);
        // A folder that is missing and cannot be created fails before the archive is even opened.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("can not create " + destDir);
        }
        // The trailing separator stops a sibling folder from passing the prefix check; for
        // example, root /data/out/ does not match /data/out2/x.
        String root = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // The canonical path resolves .. segments and links, so an entry named ../x fails
                // this check and the whole extraction stops with an IOException. Files already
                // written stay in place.
                if (!target.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created even when the archive has no directory entries for
                // them.
                target.getParentFile().mkdirs();
                OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                try {
                    int n;
                    // read on a ZipInputStream returns -1 at the end of the current entry, not of
                    // the whole archive, so each file gets only its own bytes.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        if (deleteZip) {
            // The archive is deleted only after all entries have been extracted; an exception
            // before this point keeps it.
            new File(zipPath).delete();
        }
    }
}

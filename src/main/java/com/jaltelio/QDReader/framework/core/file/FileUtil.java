/*
 * Wraps java.io for the app: path-to-file helpers, whole-file reads into memory through
 * readStream, writes through the private write, stream copies, recursive delete, and gzip and zip
 * packing. Most methods catch IOException, log it through Logger and return null or false, so
 * callers must check the return value; readInt and zip throw instead. Every stream opened here is
 * closed in a finally block, either by readStream or by the quiet close helper. Several public
 * methods are only other names that forward to the same operation.
 */
package com.jaltelio.QDReader.framework.core.file;

import android.content.Context;
import android.graphics.Bitmap;

import com.jaltelio.QDReader.framework.core.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File reading, writing, copying and deleting. Failures are logged and reported by the return
 * value.
 */
public class FileUtil {

    public static File getFile(String path) {
        return new File(path);
    }

    /**
     * Makes an empty file at the path, with its folders; an existing file is kept.
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // The mkdirs result is not checked; if the folders cannot be made, createNewFile
                // throws, the error is logged and the File is still returned, so callers should
                // check exists().
                parent.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            Logger.exception(e);
        }
        return file;
    }

    /**
     * With recreate, an existing file is deleted first so that the file returned is empty.
     */
    public static File getOrCreateFile(String path, boolean recreate) {
        File file = new File(path);
        if (recreate && file.exists()) {
            // The delete result is ignored; if it fails, createFile finds the file still there and
            // returns it unchanged.
            file.delete();
        }
        return createFile(path);
    }

    /**
     * Reads to the end in 8 KB chunks and closes the stream even on an exception, so every caller
     * hands ownership of the stream to this method.
     */
    private static byte[] readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static byte[] readBytes(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            // The whole file is held in memory. A missing file gives null without a log entry; a
            // read error gives null and is logged.
            return readStream(new FileInputStream(file));
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }
    }

    /**
     * An absolute path is read from disk, any other name from the app's assets.
     */
    public static byte[] readBytes(Context context, String name) {
        if (name == null) {
            return null;
        }
        // Only a leading separator marks a disk path, so a relative name such as data/x.txt is
        // looked up in the assets.
        if (name.startsWith(File.separator)) {
            return readBytes(new File(name));
        }
        try {
            return readStream(context.getAssets().open(name));
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }
    }

    public static byte[] readFile(Context context, String name) {
        return readBytes(context, name);
    }

    public static String readFileWithCharset(File file, String charset) {
        byte[] data = readBytes(file);
        if (data == null) {
            return null;
        }
        try {
            // A null charset falls back to UTF-8. An unknown charset name throws
            // UnsupportedEncodingException, an IOException, which is logged and gives null.
            return new String(data, charset == null ? "UTF-8" : charset);
        } catch (IOException e) {
            Logger.exception(e);
            return null;
        }
    }

    public static String readFile(File file) {
        return readFileWithCharset(file, "UTF-8");
    }

    public static String readText(File file) {
        return readFile(file);
    }

    /**
     * Reads a four-byte big-endian length.
     */
    public static int readInt(InputStream in) throws IOException {
        int b1 = in.read();
        int b2 = in.read();
        int b3 = in.read();
        int b4 = in.read();
        // read returns -1 at end of stream and otherwise a value in 0..255, so the OR of the four
        // is negative only if one of them hit the end.
        if ((b1 | b2 | b3 | b4) < 0) {
            throw new IOException("end of stream");
        }
        // Most significant byte first: bytes 00 00 01 02 give 258.
        return (b1 << 24) | (b2 << 16) | (b3 << 8) | b4;
    }

    /**
     * Writes the whole text in one call; append chooses between adding to the file and replacing
     * it. The parent folder is created first, so writing into a new folder works.
     */
    private static boolean write(File file, String text, String charset, boolean append) {
        if (file == null || text == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file, append);
            // An unknown charset name throws here; it is logged and gives false.
            out.write(text.getBytes(charset));
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        } finally {
            close(out);
        }
    }

    public static boolean writeFile(File file, String text, String charset) {
        return write(file, text, charset, false);
    }

    public static boolean writeFile(File file, String text) {
        return write(file, text, "UTF-8", false);
    }

    public static boolean writeText(File file, String text) {
        return writeFile(file, text);
    }

    public static boolean writeToFile(File file, String text) {
        return writeFile(file, text);
    }

    public static boolean appendText(File file, String text) {
        return write(file, text, "UTF-8", true);
    }

    public static boolean saveBitmap(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(createFile(path));
            // Always JPEG at quality 90, whatever the extension of the path; createFile makes the
            // folders first, and the result of compress is returned as is.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Copies src to dst; an existing dst is replaced only when overwrite is set.
     */
    public static boolean copyFile(File src, File dst, boolean overwrite) {
        if (src == null || !src.exists() || dst == null) {
            return false;
        }
        // Refusing to overwrite is reported as false, the same as a failure.
        if (dst.exists() && !overwrite) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dst.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        } finally {
            // Both streams are closed whether the copy finished or failed partway.
            close(in);
            close(out);
        }
    }

    /**
     * Copies recursively. listFiles gives null for a missing path or a non-folder, and then
     * nothing is created. Files already in dstDir are replaced, and a failed copy is only logged.
     */
    public static void copyDirectory(String srcDir, String dstDir) {
        File[] files = new File(srcDir).listFiles();
        if (files == null) {
            return;
        }
        new File(dstDir).mkdirs();
        for (File file : files) {
            File dst = new File(dstDir, file.getName());
            if (file.isDirectory()) {
                copyDirectory(file.getAbsolutePath(), dst.getAbsolutePath());
            } else {
                copyFile(file, dst, true);
            }
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // Children go first because File.delete removes a folder only when it is empty. The result
        // is that of the folder alone, so any child that remains makes it false.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    public static boolean deleteFile(String path) {
        // A null path gives false instead of throwing.
        return path != null && delete(new File(path));
    }

    public static boolean deleteDirectory(File dir) {
        return delete(dir);
    }

    /**
     * Empties the folder; with deleteSelf the folder itself goes too.
     */
    public static void deleteDir(String path, boolean deleteSelf) {
        File dir = new File(path);
        // A missing path lists as null, so only the deleteSelf step runs.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (deleteSelf) {
            dir.delete();
        }
    }

    /**
     * Gzips src into dst.
     */
    public static boolean compress(File src, File dst) {
        // The whole source is read into memory first; a missing source gives false before dst is
        // opened.
        byte[] data = readBytes(src);
        if (data == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new GZIPOutputStream(new FileOutputStream(dst));
            out.write(data);
            return true;
        } catch (IOException e) {
            Logger.exception(e);
            return false;
        } finally {
            // Closing the GZIP stream finishes the compressed data and writes its trailer, so the
            // file is complete only after this close.
            close(out);
        }
    }

    /**
     * Zips the folder's files, with their paths below the folder, into zipPath.
     */
    public static void zip(String srcDir, String zipPath) throws IOException {
        File root = new File(srcDir);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        try {
            // The zip file's own absolute path is passed as skip, so a zip written inside srcDir
            // does not try to pack itself. The empty prefix makes entry names relative to srcDir.
            zipInto(out, root, "", new File(zipPath).getAbsoluteFile());
        } finally {
            out.close();
        }
    }

    private static void zipInto(ZipOutputStream out, File dir, String prefix, File skip) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getAbsoluteFile().equals(skip)) {
                continue;
            }
            if (file.isDirectory()) {
                // Folder names build the entry prefix with forward slashes, as zip entry names
                // use: file a/b.txt under srcDir becomes entry a/b.txt. Empty folders get no
                // entry.
                zipInto(out, file, prefix + file.getName() + "/", skip);
            } else {
                out.putNextEntry(new ZipEntry(prefix + file.getName()));
                byte[] data = readBytes(file);
                // A file that cannot be read still gets an entry, with no content.
                if (data != null) {
                    out.write(data);
                }
                out.closeEntry();
            }
        }
    }

    /**
     * Close errors are logged, not thrown, so a close in a finally block never replaces the result
     * or exception already on its way out.
     */
    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Logger.exception(e);
            }
        }
    }
}

/*
 * Small static file helpers for existence checks, recursive size and delete, file and folder
 * creation, and the external storage root. Failures are mostly reported through return values
 * rather than exceptions.
 */
package com.jaltelio.QDReader.audiobook.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioBookFileUtils {
    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String fileName) {
        // new File(null) throws NullPointerException, which is caught here, so a null name yields
        // false.
        try {
            File f = new File(fileName);
            return f.exists();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否为存在且非空的文件
     */
    public static boolean isValidFile(String fileName) {
        // There is no catch here: a null name throws, and a directory or an empty file gives
        // false.
        File f = new File(fileName);
        return f.isFile() && f.length() > 0;
    }

    /**
     * 递归求取目录大小
     */
    public static long getDirSize(File f) {
        long size = 0;
        try {
            // listFiles returns null for a plain file or on an I/O error. The NullPointerException
            // from reading its length is caught, and that call returns 0.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++) {
                if (flist[i].isDirectory()) {
                    size = size + getDirSize(flist[i]);
                } else {
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 创建文件
     */
    public static File createFile(String filPath) throws IOException {
        File file = new File(filPath);
        if (!file.exists()) {
            // A bare name has no parent and is created in the working directory. If mkdirs fails,
            // the file is returned without being created, and an existing file is returned
            // untouched.
            if (file.getParentFile() == null
                    || file.getParentFile().exists()) {
                file.createNewFile();
            } else {
                if (file.getParentFile().mkdirs()) {
                    file.createNewFile();
                }
            }
        }
        return file;
    }

    /**
     * 创建文件夹
     */
    public static void createDir(String dirPath) {
        File file = new File(dirPath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files != null && files.length > 0) {
                int length = files.length;
                for (int i = 0; i < length; i++) {
                    deleteRecursively(files[i]);
                }
            }
        }
        // Child results are ignored; if any child survives, the directory is not empty and this
        // returns false.
        return dir.delete();
    }

    /**
     * 外部存储路径
     */
    public static File getExternalStorageDir() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            return sdcardDir;
        }
        return null;
    }
}

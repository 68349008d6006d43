/*
 * Answers questions about the external storage. isMounted and getAvailableBytes combine into
 * isAvailable and getSdCardStatus, both measured against a 10 MB floor. getSize walks files
 * recursively for the size methods, which turn bytes into a unit through convert. No state is
 * kept; every call asks the system again.
 */
package com.jaltelio.QDReader.framework.core.storage;

import android.os.Environment;
import android.os.StatFs;

import com.jaltelio.QDReader.framework.core.AppContext;
import com.jaltelio.QDReader.framework.core.ResourceIds;

import java.io.File;

/**
 * State and free space of the external storage, and sizes of files and folders on it. Sizes in a
 * unit are given by unit type: 1 bytes, 2 KB, 3 MB, 4 GB.
 */
public class SdCardHelper {
    private static final int SIZE_TYPE_B = 1;
    private static final int SIZE_TYPE_KB = 2;
    private static final int SIZE_TYPE_MB = 3;
    private static final int SIZE_TYPE_GB = 4;
    /**
     * Less free space than this counts as storage full.
     */
    private static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    public static boolean isMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Mounted and with room to write.
     */
    public static boolean isAvailable() {
        return isMounted() && getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath()) >= MIN_FREE_BYTES;
    }

    /**
     * A message for the user when the storage cannot be used, or "" when it can.
     */
    public static String getSdCardStatus() {
        if (!isMounted()) {
            // The unmounted check comes first, so its message takes precedence over the no-space
            // message.
            return AppContext.getContext().getString(ResourceIds.StringIds.sd_error);
        }
        if (getAvailableBytes(Environment.getExternalStorageDirectory().getAbsolutePath()) < MIN_FREE_BYTES) {
            return AppContext.getContext().getString(ResourceIds.StringIds.no_sd_space);
        }
        return "";
    }

    /**
     * Free space of the file system holding path, in MB.
     */
    public static double getAvailableSize(String path) {
        return convert(getAvailableBytes(path), SIZE_TYPE_MB);
    }

    public static double getDirSize(String path, int sizeType) {
        return convert(getSize(new File(path)), sizeType);
    }

    /**
     * 0 for a missing file; a folder's size is the sum of its files.
     */
    public static long getFileSize(File file) {
        return getSize(file);
    }

    private static long getAvailableBytes(String path) {
        try {
            StatFs stat = new StatFs(path);
            // Free blocks times block size: 2,000 blocks of 4,096 bytes give 8,192,000 bytes,
            // which is under the 10 MB floor.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    private static long getSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        // A file gives its length directly. A folder's children are summed recursively, and a
        // folder that cannot be listed counts as 0.
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    /**
     * Binary units: 3,145,728 bytes with SIZE_TYPE_MB give 3.0. Any unknown type, and SIZE_TYPE_B,
     * returns the byte count unchanged.
     */
    private static double convert(long bytes, int sizeType) {
        switch (sizeType) {
            case SIZE_TYPE_KB:
                return bytes / 1024.0;
            case SIZE_TYPE_MB:
                return bytes / (1024.0 * 1024);
            case SIZE_TYPE_GB:
                return bytes / (1024.0 * 1024 * 1024);
            default:
                return bytes;
        }
    }
}

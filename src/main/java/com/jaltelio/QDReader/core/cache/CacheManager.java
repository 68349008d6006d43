/*
 * Implements CacheStore with files: put writes the value's UTF-8 bytes, contains checks only that
 * the file exists, and clear deletes the folder's files. All three are synchronized on the one
 * shared instance, and the folder is created on the first put.
 */
package com.jaltelio.QDReader.core.cache;

import com.jaltelio.QDReader.framework.core.log.Logger;
import com.jaltelio.QDReader.framework.core.storage.StoragePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * The app's text cache on disk: one file per key under the cache directory, named by the key's
 * MD5.
 */
public class CacheManager implements CacheStore {

    private static CacheManager instance;
    private final File dir;

    private CacheManager(File dir) {
        this.dir = dir;
    }

    public static synchronized CacheStore getInstance() {
        if (instance == null) {
            // The folder is only named here; nothing is created until put.
            instance = new CacheManager(new File(StoragePath.getCachePath(), "textcache"));
        }
        return instance;
    }

    @Override
    public synchronized void put(String key, String value) {
        // If the folder cannot be created, the value is dropped without an error.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileOf(key));
            // A null value writes an empty file, which contains still reports as present.
            out.write(value == null ? new byte[0] : value.getBytes("UTF-8"));
        } catch (IOException e) {
            Logger.exception(e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger.exception(e);
                }
            }
        }
    }

    @Override
    public synchronized boolean contains(String key) {
        return fileOf(key).exists();
    }

    @Override
    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Only direct children are deleted; a failed delete is ignored and the folder
                // itself stays.
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                // Two lowercase hex digits per byte give a 32-character name.
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(dir, name.toString());
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the key's hashCode, and keys
            // with equal hash codes then share one file.
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}

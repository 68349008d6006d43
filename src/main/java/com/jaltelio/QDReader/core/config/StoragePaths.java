/*
 * Builds every path from StoragePath's root and cache paths. The dir helper creates the folder as
 * a side effect every time a folder getter runs. Many getters are aliases, so several names reach
 * one folder, and changing a target moves all of its aliases with it. Per-book paths nest the user
 * id and then the book id under the book folder.
 */
package com.jaltelio.QDReader.core.config;

import com.jaltelio.QDReader.framework.core.storage.StoragePath;

import java.io.File;

/**
 * Where the app keeps each kind of file, under the storage root. Folder paths end with a separator,
 * so a file name or an id can be appended directly.
 */
public class StoragePaths {

    /** The folder, created when missing: callers write their files straight into it. */
    private static String dir(String name) {
        String path = StoragePath.getRootPath() + name + File.separator;
        // The result of mkdirs is ignored: a folder that cannot be created is still returned, and
        // writing into it fails later.
        new File(path).mkdirs();
        return path;
    }

    public static String getRootPath() {
        return StoragePath.getRootPath();
    }

    // Other names the callers use for the root folder.
    public static String getRootDir() { return getRootPath(); }
    public static String getBasePath() { return getRootPath(); }
    public static String getStorageDir() { return getRootPath(); }
    public static String getAppDir() { return getRootPath(); }
    public static String getUserPath() { return getRootPath(); }
    public static String getReadDurationDir() { return getRootPath(); }

    public static String getBookPath() {
        return dir("book");
    }

    /**
     * The audio books' folder (its callers, the audio downloader and chapter list, keep each user's
     * downloaded chapters there, where the players read them).
     */
    public static String getBookRootPath() {
        // Returns the same folder as getAudioDir and its aliases, not the book folder.
        return getAudioDir();
    }

    /**
     * The book's database file of one user.
     */
    public static String getBookPath(long bookId, long userId) {
        // Book 100 of user 42 is <book>/42/100.qd; only the book folder is created, not the user
        // folder.
        return getBookPath() + userId + File.separator + bookId + ".qd";
    }

    /**
     * Folder of one user's chapter files of a book.
     */
    public static String getBookDir(long bookId, long userId) {
        // For book 100 of user 42 this is <book>/42/100/, beside the .qd file, and it is not
        // created here.
        return getBookPath() + userId + File.separator + bookId + File.separator;
    }

    public static String getBookChapterPath(long bookId, long userId) { return getBookDir(bookId, userId); }
    public static String getChapterDirPath(long bookId, long userId) { return getBookDir(bookId, userId); }
    public static String getBookCachePath(long bookId, long userId) { return getBookDir(bookId, userId); }

    public static String getBookDataPath(long bookId, long userId) {
        // Kept apart from getBookDir: <book>/42/100_data/, also not created here.
        return getBookPath() + userId + File.separator + bookId + "_data" + File.separator;
    }

    public static String getCacheDir() {
        // Returned as StoragePath gives it, with no separator added and nothing created.
        return StoragePath.getCachePath();
    }

    public static String getCheckInCachePath() {
        // "checkin" is appended with no separator of its own; the result is a path without a
        // trailing separator.
        return getCacheDir() + "checkin";
    }

    public static String getTempDir() {
        return dir("temp");
    }

    public static String getDataPath() {
        return dir("data");
    }

    public static String getDatabaseDir() {
        return dir("database");
    }

    public static String getLegacyDatabasePath() {
        // A file path directly under the root; no folder is created.
        return getRootPath() + "QDReaderHant";
    }

    public static String getConfigDbPath() {
        return getRootPath() + "QDConfig";
    }

    public static String getCloudConfigPath() {
        return getRootPath() + "cloudconfig";
    }

    public static String getLogDir() {
        return dir("log");
    }

    public static String getImagePath() {
        return dir("image");
    }

    public static String getImageCachePath() { return getImagePath(); }
    public static String getPath() { return getImagePath(); }

    public static String getImageDownloadPath() {
        // Only the download folder is created; the image subfolder is returned but not created.
        return dir("download") + "image" + File.separator;
    }

    public static String getCoverPath() {
        return dir("cover");
    }

    public static String getDownloadDir() {
        return dir("download");
    }

    public static String getDownloadPath() { return getDownloadDir(); }

    public static String getUpdateApkPath() {
        // The update package and its info file sit directly in the download folder.
        return getDownloadDir() + "update.apk";
    }

    public static String getUpdateInfoPath() {
        return getDownloadDir() + "update.json";
    }

    public static String getGameDir() {
        return dir("game");
    }

    public static String getAudioDir() {
        return dir("audio");
    }

    public static String getAudioDirPath() { return getAudioDir(); }
    public static String getAudioRootDir() { return getAudioDir(); }
    public static String getAudioPath() { return getAudioDir(); }
    public static String getAudioBookPath() { return getAudioDir(); }

    public static String getSplashDirectory() {
        return dir("splash");
    }

    public static String getSplashImageDirectory() {
        // The splash folder is created; its image, zip and unzip subfolders are not.
        return getSplashDirectory() + "image" + File.separator;
    }

    public static String getSplashDownloadPath() {
        return getSplashDirectory() + "zip" + File.separator;
    }

    public static String getSplashUnzipPath() {
        return getSplashDirectory() + "unzip" + File.separator;
    }
}

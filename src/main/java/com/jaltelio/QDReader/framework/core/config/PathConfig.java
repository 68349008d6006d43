/*
 * Builds the log folder path as a subfolder named log under the app's root storage path, ending
 * with a separator; only the root is created on the way, not the log folder itself.
 */
package com.jaltelio.QDReader.framework.core.config;

import com.jaltelio.QDReader.framework.core.storage.StoragePath;

import java.io.File;

/**
 * Folders the framework writes to.
 */
public class PathConfig {

    public static String getLogPath() {
        return StoragePath.getRootPath() + "log" + File.separator;
    }
}

/*
 * Builds fixed storage locations under the app root directory, including the single temporary
 * image file that ScaledImage.getCacheFile overwrites on every call.
 */
package format.epub;

import com.jaltelio.QDReader.framework.core.storage.StoragePath;

/**
 * 路径配置
 */
public class EpubPaths {
    public static final String EPUB_DIR = StoragePath.getRootDir() + "epub/";
    public static final String IMAGE_TEMP_FILE = StoragePath.getRootDir()+"imageTemp/"+"image.png";
    public static final String TXT_STYLE_DIR = StoragePath.getRootDir()+"PlugIn/TxtStyle/";
    public static final String PLUGIN_DIR = StoragePath.getRootDir()+"PlugIn/";

}

/*
 * One manifest entry: its id, its href in the archive and its media type.
 */
package com.jaltelio.QDReader.readerengine.entity.epub;

public class EpubManifestItem {
    public String manifestId;
    public String href;
    public String mediaType;
}

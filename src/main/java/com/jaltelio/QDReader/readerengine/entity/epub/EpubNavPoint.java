/*
 * One table-of-contents entry: its id, play order text, label and target file.
 */
package com.jaltelio.QDReader.readerengine.entity.epub;

public class EpubNavPoint {
    public String navId;
    public String playOrder;
    public String label;
    public String contentSrc;
}

/*
 * Mutable record for one chapter segment: its text, link target, begin and end offsets and lines,
 * lengths, index, flags, level (starting at 1) and a list of chapter references.
 */
package com.jaltelio.QDReader.readerengine.entity.epub;

import java.util.ArrayList;

public class ChapterSegment {
    public int level = 1;
    public String content;
    public String hrefTarget;
    public int beginOffset = 0;
    public int endOffset;
    public int beginLine = 0;
    public int endLine;
    public int startLength;
    public int endLength;
    public int index;
    public int flags = 0;
    public boolean isLast;

    private ArrayList<ChapterRef> elements;

    /**
     * Output begins with a comma and covers only content, link and the begin/end positions.
     */
    public String toString() {
        return ",Content="+content + ",Href="+hrefTarget + ",begin=" + beginOffset + "," +beginLine + ",end="+endOffset + "," +endLine;
    }

    public void setElements(ArrayList<ChapterRef> elements) {
        this.elements = elements;
    }
}

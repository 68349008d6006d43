/*
 * A book location given as a chapter index plus a position, both public and mutable. copy and
 * clone return a new independent instance, and toString prints, for example,
 * "ContentIndex==3,Position=120".
 */
package com.jaltelio.QDReader.readerengine.entity.umd;

public class ContentIndex {
    
    public ContentIndex(int chapterIndex, int position) {
	this.chapterIndex = chapterIndex;
	this.position = position;
    }
    
    public int chapterIndex = 0;
    public int position = 0;
    
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
    
    public ContentIndex copy() {
        return new ContentIndex(chapterIndex, position);
    }
    
    public String toString() {
	return "ContentIndex==" + chapterIndex + ",Position=" + position;
    }
}

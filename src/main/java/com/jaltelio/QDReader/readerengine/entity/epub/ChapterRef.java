/*
 * Holds a chapter reference's name, offset and key. Two references are equal when their keys
 * match; otherwise equality falls back to comparing the objects themselves.
 */
package com.jaltelio.QDReader.readerengine.entity.epub;

public class ChapterRef {
    private String name;
    private int offset;
    private String key;

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            ChapterRef ref = (ChapterRef)obj;
            if (ref.key.equals(key)) {
                return true;
            }
        }
        return super.equals(obj);
    }
}

/*
 * Holds one packed text-model position as a long. It only stores and returns the value; decoding
 * is done by PositionUtils.
 */
package com.jaltelio.QDReader.framework.epubengine.layout;

/**
 * A position in the text model packed by PositionUtils.encode.
 */
public class ElementMark {

    private long position;

    public void setPosition(long position) {
        this.position = position;
    }

    public long getPosition() {
        return position;
    }
}

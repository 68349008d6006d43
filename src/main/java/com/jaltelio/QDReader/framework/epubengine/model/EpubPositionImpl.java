/*
 * Stores a fixed paragraph, element and char index, and takes its ordering from BasePosition.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

public class EpubPositionImpl extends BasePosition {

    /**
     * All final, so a position cannot change after it is built.
     */
    private final int paragraphIndex;
    private final int elementIndex;
    private final int charIndex;

    public EpubPositionImpl(int paragraphIndex, int elementIndex, int charIndex) {
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    @Override
    public int getParagraphIndex() {
        return paragraphIndex;
    }

    @Override
    public int getElementIndex() {
        return elementIndex;
    }

    @Override
    public int getCharIndex() {
        return charIndex;
    }
}

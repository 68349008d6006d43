/*
 * Names the three indexes that locate a point in the epub text model. BasePosition orders
 * positions by these three in turn.
 */
package com.jaltelio.QDReader.framework.epubengine.model;

/**
 * A place in the epub text model: paragraph, element of the paragraph, char of the element.
 */
public interface EpubPosition {

    int getParagraphIndex();

    int getElementIndex();

    int getCharIndex();
}

/*
 * Mutable record of a laid-out page: its page and section indexes, character and line counts,
 * header and footer rectangles, and per-character widths and per-line rectangles. Arrays and
 * rectangles are stored and returned by reference, so callers share them with this object.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

import android.graphics.Rect;

public class PageMetrics {
	private int pageIndex;
	private int sectionIndex;
	private int charCount;
	private int lineCount;
	private Rect headerRect;
	private Rect footerRect;
	private float[] charWidths;
	private Rect[] lineRects;
	
	

	public float[] getCharWidths() {
		return charWidths;
	}

	public void setCharWidths(float[] charWidths) {
		this.charWidths = charWidths;
	}

	public Rect[] getLineRects() {
		return lineRects;
	}

	public void setLineRects(Rect[] lineRects) {
		this.lineRects = lineRects;
	}

	public int getLineCount() {
		return lineCount;
	}

	public int getCharCount() {
		return charCount;
	}
	
	/**
	 * A missing footer rectangle reads as 0 instead of throwing; getHeaderLeft does the same for
	 * the header.
	 */
	public int getFooterRight() {
		return footerRect == null ? 0 : footerRect.right;
	}

	public void setLineCount(final int value) {
		lineCount = value;
	}
	
	public void setCharCount(final int value) {
		charCount = value;
	}

	public int getHeaderLeft() {
		return headerRect == null ? 0 : headerRect.left;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(final int value) {
		pageIndex = value;
	}

	public Rect getHeaderRect() {
		return headerRect;
	}

	public void setHeaderRect(final Rect value) {
		headerRect = value;
	}

	public Rect getFooterRect() {
		return footerRect;
	}

	public void setFooterRect(final Rect value) {
		footerRect = value;
	}

	public int getSectionIndex() {
		return sectionIndex;
	}

	public void setSectionIndex(final int value) {
		sectionIndex = value;
	}
}

/*
 * Mutable description of one laid-out piece of page text: its chapter, content, text offsets,
 * screen bounds and selection flag. Copies go through copy(), which clones the fields and gives
 * the copy its own Rect, so moving one copy's bounds never moves another's. Equality is by chapter
 * name when the other object has one, and by identity otherwise.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

import android.graphics.Rect;

public class PageLayout implements Cloneable {
	private int paragraphIndex;
	private int columnIndex;
	private int lineNumber;
	private Rect bounds;
	private int startOffset, endOffset;
	private boolean selected;
	private int pageWidth;
	private String chapterName;
	private String content;
	private int chapterIndex;
	
	public Object clone() throws CloneNotSupportedException {
		return copy();
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}


	public void setLineNumber(final int value) {
		this.lineNumber = value;
	}

	public Rect getBounds() {
		return this.bounds;
	}

	/**
	 * Shifts the whole rectangle 2 pixels right and down rather than growing it, so (0, 0, 100,
	 * 20) is stored as (2, 2, 102, 22).
	 */
	public void setPaddedBounds(final int x1, final int y1, final int x2,
			final int y2) {
		this.bounds = new Rect(x1 + 2, y1 + 2, x2 + 2, y2 + 2);
	}

	public void setBounds(final Rect bounds) {
		this.bounds = bounds;
	}

	public int getStartOffset() {
		return this.startOffset;
	}

	public void setStartOffset(final int value) {
		this.startOffset = value;
	}

	public int getEndOffset() {
		return this.endOffset;
	}

	public void setEndOffset(final int value) {
		this.endOffset = value;
	}

	public int getPageWidth() {
		return this.pageWidth;
	}

	public void setPageWidth(final int value) {
		this.pageWidth = value;
	}

	public String getContent() {
		return this.content;
	}

	public void setContent(final String value) {
		this.content = value;
	}

	public void setParagraphIndex(final int value) {
		this.paragraphIndex = value;
	}

	public void setColumnIndex(final int value) {
		this.columnIndex = value;
	}

	@Override
	public boolean equals(Object obj) {
		// Two layouts with the same non-null chapterName are equal even if their offsets and
		// content differ; a null chapterName on obj falls back to Object identity.
		return obj instanceof PageLayout && ((PageLayout)obj).chapterName != null && ((PageLayout)obj).chapterName.equals(chapterName) ? true : super.equals(obj); 
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public void setChapterIndex(int index) {
		chapterIndex = index;
	}
	
	public PageLayout copy() {
		PageLayout page = null;
		try {
			page = (PageLayout) super.clone();
			// If bounds is null this line throws, the catch swallows it, and the page already
			// cloned is returned with a null bounds.
			page.setBounds(new Rect(bounds.left, bounds.top, bounds.right, bounds.bottom));
		} catch (Exception e) {
		}
		return page;
	}
}

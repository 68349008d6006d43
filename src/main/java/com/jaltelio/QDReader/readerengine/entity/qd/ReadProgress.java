/*
 * Mutable snapshot of reading progress: the current chapter title, a position and a length, and
 * whether the indicator is visible. The class neither relates position to length nor checks their
 * range.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

public class ReadProgress {
	private String chapterTitle;
	private int position;
	private int length;
	private boolean visible;

	public String getChapterTitle() {
		return chapterTitle;
	}

	public void setChapterTitle(String chapterTitle) {
		this.chapterTitle = chapterTitle;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}

/*
 * Mutable holder for a text selection: the selected string, its start and end indexes and a
 * selected flag. Setters store values as given, so nothing keeps startIndex at or below endIndex
 * or keeps the text in step with them.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

public class SelectionInfo {
	private String selectedText;
	private int startIndex;
	private int endIndex;
	private boolean selected;
	
	
	
	public String getSelectedText() {
		return selectedText;
	}
	public void setSelectedText(String selectedText) {
		this.selectedText = selectedText;
	}
	public int getStartIndex() {
		return startIndex;
	}
	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}
	public int getEndIndex() {
		return endIndex;
	}
	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	
	
}

/*
 * A mutable pair of a label string and an integer index, which stay null and zero until they are
 * set.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

public class PageLabel {
	private String label;
	private int index;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

}

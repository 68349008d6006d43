/*
 * Read-only index, spacing, width and height for a piece of text; nothing in the class assigns
 * them, so a new instance reports zeros.
 */
package com.jaltelio.QDReader.readerengine.entity.qd;

public class TextMetrics {
	private int index;
	private float spacing;
	private float width;
	private float height;
	
	

	public int getIndex() {
		return index;
	}

	

	public float getSpacing() {
		return spacing;
	}



	public float getWidth() {
		return width;
	}
	
	public float getHeight() {
		return height;
	}

}

/*
 * Maps a position to an item of type T for callers.
 */
package com.jaltelio.QDReader.framework.widget;

public interface ItemProvider<T> {
	T get(int position);
}

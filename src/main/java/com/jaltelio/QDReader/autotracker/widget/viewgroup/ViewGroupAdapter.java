/*
 * Abstract source of items that callers look up by position through getItem.
 */
package com.jaltelio.QDReader.autotracker.widget.viewgroup;

public abstract class ViewGroupAdapter
{
	public abstract Object getItem(int position);
}

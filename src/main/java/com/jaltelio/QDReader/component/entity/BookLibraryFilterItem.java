/*
 * Holds one book-library filter option, where id, name and index are fixed at construction while
 * siteId and tag can be changed later.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

public class BookLibraryFilterItem
{
	private long id;
	private String name;
	private int index;
	private long siteId;
	private String tag;

	public BookLibraryFilterItem(long id, String name, int index, long siteId, String tag)
	{
		this.id = id;
		this.name = name;
		this.index = index;
		this.siteId = siteId;
		this.tag = tag;
	}

	public long getId()
	{
		return id;
	}

	public String getName()
	{
		// Gives "" in place of any name that FormatUtils.isBlank rejects, so callers get a
		// non-null string.
		return FormatUtils.isBlank(name) ? "" : name;
	}

	public int getIndex()
	{
		return index;
	}

	public long getSiteId()
	{
		return siteId;
	}

	public void setSiteId(long siteId)
	{
		this.siteId = siteId;
	}

	public String getTag()
	{
		return tag;
	}

	public void setTag(String tag)
	{
		this.tag = tag;
	}

}

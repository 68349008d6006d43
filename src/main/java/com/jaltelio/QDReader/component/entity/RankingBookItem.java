/*
 * Holds one book entry in a ranking list, parsed from a JSON object. The constructor fills ids,
 * names, status, counts, rank number and category name. bookType, categoryId, siteId, rankId,
 * extType and pos are filled only through setters after construction. Two entries are equal when
 * their book id and book name match.
 */
package com.jaltelio.QDReader.component.entity;

import com.jaltelio.QDReader.framework.core.util.FormatUtils;

import org.json.JSONObject;

public class RankingBookItem
{
	protected long bookId;
	protected String bookName;
	protected long authorId;
	protected String authorName;
	protected String status;
	protected String extraName;
	protected int extraValue;
	protected int totalReader;
    protected int totalPlayer;
	protected int totalWords;
	protected int topNo;
    protected int bookType; //0=QD,1=CMFlash,2=CMComic
    protected String categoryName;
	
	protected int categoryId;
	protected int siteId;
	protected int rankId;
	protected int extType;
	/** 临时变量，记录在列表中的位置 */
    protected int pos;
	
	/**
	 * Returns true for another RankingBookItem with the same bookId and an equal bookName. For any
	 * other type it falls back to Object identity.
	 */
	public boolean equals(Object o)
	{
		boolean ret = false;
		if(o instanceof RankingBookItem)
		{
			final RankingBookItem item = (RankingBookItem) o;
			ret = (this.bookId == item.bookId && this.bookName.equals(item.bookName));
		}
		else
		{
			ret =super.equals(o);
		}
		return ret; 
	}

    /**
     * A null object returns early, so every field stays 0 or null.
     */
    public RankingBookItem(JSONObject object)
    {
        super();

        if (null == object)
            return;

        this.bookId = object.optLong("BookId");
        // optString returns "" for a missing key, so bookName is non-null whenever the object was
        // non-null.
        this.bookName = object.optString("BookName") ;

        this.authorId = object.optLong("AuthorId");
        this.authorName = object.optString("Author") ;

        this.extraValue = object.optInt("ExtraValue") ;
        this.extraName = object.optString("ExtraName") ;

        this.status = object.optString("BookStatus") ;

        this.totalReader = object.optInt("BssReadTotal") ;
        this.totalPlayer = object.optInt("PlayCount") ;
        this.totalWords = object.optInt("WordsCount") ;

        this.topNo = object.optInt("TopNo") ;

        this.categoryName = object.optString("CategoryName") ;
    }

	public long getBookId()
	{
		return bookId;
	}

	public String getBookName() 
	{
		return bookName;
	}

	public long getAuthorId()
	{
		return authorId;
	}

	public String getAuthorName()
	{
        // Returns "" for a blank author name so callers can display it directly.
        return  FormatUtils.isBlank(authorName) ? "" : authorName;
	}

	public String getStatus()
	{
		return status;
	}

    public int getTopNo()
    {
        return this.topNo;
    }

    public String getExtraName()
    {
        return this.extraName;
    }

	public int getExtraValue()
	{
        return  extraValue;
	}

	public int getTotalReader()
	{
		return totalReader;
	}

	public int getTotalPlayer()
	{
		return totalPlayer;
	}

    public int getTotalWords()
    {
        // Negative counts read as 0; for example, -1 becomes 0.
        return Math.max(0, totalWords);
    }

    public int getBookType()
    {
        return bookType;
    }

    public void setBookType(int bookType)
    {
        this.bookType = bookType;
    }

    public int getPos()
    {
        return pos;
    }

    public void setPos(int pos)
    {
        this.pos = pos;
    }

    public String getCategoryName()
    {
        return categoryName;
    }

    public void setCategoryName(String categoryName)
    {
        this.categoryName = categoryName;
    }

    /**
     * categoryId, siteId, rankId and extType are not read from JSON, so they hold 0 until one of
     * these setters runs.
     */
    public void setCategoryId(int categoryId)
    {
        this.categoryId = categoryId;
    }


    public void setSiteId(int siteId)
    {
        this.siteId = siteId;
    }


    public void setRankId(int rankId)
    {
        this.rankId = rankId;
    }


    public void setExtType(int extType)
    {
        this.extType = extType;
    }
}

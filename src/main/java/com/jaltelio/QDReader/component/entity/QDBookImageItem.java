/*
 * Holds one image found in book content: its source URL, the text line it sits on, alt text, sizes
 * before and after scaling, a local file path and a page index, all through plain accessors.
 * Equality and hashing go by imgUrl. Items for the same URL therefore collapse into one in
 * hash-based collections. Items without a URL are equal only to themselves.
 */
package com.jaltelio.QDReader.component.entity;

import android.graphics.Rect;

public class QDBookImageItem
{

	private String imgUrl;//原始图片路径

	private int imgLine;//图片所在内容的行
	private String imgAlt;//图片提示字符串；

	/**
	 * Set only through setImgRect, which builds a new Rect from four coordinates; null until that
	 * is called.
	 */
	private Rect imgRect;//图片的位置的大小；
	private int imgWidth;//图片的宽度；
	private int imgHeight;//图片的高度；
	private int imgScale;//图片的缩放大小百分比；
	private int pagerIndex;
	private String imgFileName;//图片在本地是的文件路径；
	private int imgSourceWidth;//图片的原始宽度；
	private int imgSourceHeight;//图片的原始高度；
	private boolean isClip;//是否是裁剪过后的图；

	public String getImgUrl()
	{
		return imgUrl;
	}

	public void setImgUrl(String imgUrl)
	{
		this.imgUrl = imgUrl;
	}

	public int getImgLine()
	{
		return imgLine;
	}

	public void setImgLine(int imgLine)
	{
		this.imgLine = imgLine;
	}

	public String getImgAlt()
	{
		return imgAlt;
	}

	public void setImgAlt(String imgAlt)
	{
		this.imgAlt = imgAlt;
	}

	public Rect getImgRect()
	{
		return imgRect;
	}

	/**
	 * Every coordinate is shifted by 2, so the rectangle moves 2 right and 2 down and keeps its
	 * size: (0, 0, 100, 50) becomes (2, 2, 102, 52).
	 */
	public void setImgRect(int left, int top, int right, int bottom)
	{
		this.imgRect = new Rect(left + 2,
				top + 2, right
						+ 2, bottom
						+ 2);
	}

	public int getImgWidth()
	{
		return imgWidth;
	}

	public void setImgWidth(int imgWidth)
	{
		this.imgWidth = imgWidth;
	}

	public int getImgHeight()
	{
		return imgHeight;
	}

	public void setImgHeight(int imgHeight)
	{
		this.imgHeight = imgHeight;
	}

	public int getImgScale()
	{
		return imgScale;
	}

	public void setImgScale(int imgScale)
	{
		this.imgScale = imgScale;
	}

	public String getImgFileName()
	{
		return imgFileName;
	}

	public void setImgFileName(String imgFileName)
	{
		this.imgFileName = imgFileName;
	}

	public int getImgSourceWidth()
	{
		return imgSourceWidth;
	}

	public void setImgSourceWidth(int imgSourceWidth)
	{
		this.imgSourceWidth = imgSourceWidth;
	}

	public int getImgSourceHeight()
	{
		return imgSourceHeight;
	}

	public void setImgSourceHeight(int imgSourceHeight)
	{
		this.imgSourceHeight = imgSourceHeight;
	}

	public boolean isClip()
	{
		return isClip;
	}

	public void setClip(boolean isClip)
	{
		this.isClip = isClip;
	}

	public int getPagerIndex()
	{
		return pagerIndex;
	}

	public void setPagerIndex(int pagerIndex)
	{
		this.pagerIndex = pagerIndex;
	}

	/**
	 * Items with equal non-null imgUrl are equal. Otherwise this falls back to identity.
	 */
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof QDBookImageItem && imgUrl != null && imgUrl.equals(((QDBookImageItem) o).imgUrl))
		{
			return true;
		}
		return super.equals(o);
	}

	/**
	 * Equal non-null URLs give equal hashes, which matches equals; a null URL falls back to the
	 * identity hash, which matches the identity fallback there.
	 */
	@Override
	public int hashCode()
	{
		return imgUrl != null ? imgUrl.hashCode() : super.hashCode();
	}
}

/*
 * Describes one section of the comic square list. viewType says which of the constants applies.
 * The section's content sits in whichever list, SparseArray or JSON object the caller filled, and
 * the class does no parsing or checks. Getters return the stored references themselves, so changes
 * made through them reach this item.
 */
package com.jaltelio.QDReader.component.entity;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ComicSquareItem
{
    /**
     * AD through BOOK_RANKING run from 0 to 6, while COUPON and DYNAMIC start at 100, outside that
     * range.
     */
    public static final int VIEW_TYPE_AD = 0;
    public static final int VIEW_TYPE_ONE = 1;
    public static final int VIEW_TYPE_TWO = 2;
    public static final int VIEW_TYPE_THREE = 3;
    public static final int VIEW_TYPE_BOOK_LIMIT = 4;
    public static final int VIEW_TYPE_BOOK_UPDATE_LOG = 5;
    public static final int VIEW_TYPE_BOOK_RANKING = 6;
    public static final int VIEW_TYPE_COUPON = 100;
    public static final int VIEW_TYPE_DYNAMIC = 101;

    public int viewType;

    private ArrayList<ComicSquareAdItem> comicSquareAdItems;
    /**
     * Lists of ComicBookItem, keyed by int in a SparseArray.
     */
    private SparseArray<ArrayList<ComicBookItem>> comicSquareUpdateItems;
    private List<BookStoreAdItem> mBookStoreAdItems;
    private long id;
    private String name;

    private ArrayList<ComicBookItem> comicSqureRecmdItems;
    private String statId;

    private JSONObject comicCouponJson;
    /**
     * Public fields with no accessors. GroupPosition starts at -1 rather than 0, and hasCouponData
     * starts at false.
     */
    public boolean hasCouponData = false;
    public long total;
    public int GroupPosition = -1;

    public List<BookStoreAdItem> getBookStoreAdItems()
    {
        return mBookStoreAdItems;
    }

    public void setBookStoreAdItems(List<BookStoreAdItem> mBookStoreAdItems)
    {
        this.mBookStoreAdItems = mBookStoreAdItems;
    }

    public void setComicCouponJson(JSONObject comicCouponJson)
    {
        this.comicCouponJson = comicCouponJson;
    }

    public JSONObject getComicCouponJson()
    {
        return comicCouponJson;
    }

    public ArrayList<ComicSquareAdItem> getComicSquareAdItems()
    {
        return comicSquareAdItems;
    }

    public void setComicSquareAdItems(ArrayList<ComicSquareAdItem> comicSquareAdItems)
    {
        this.comicSquareAdItems = comicSquareAdItems;
    }

    public void setComicSquareUpdateItems(SparseArray<ArrayList<ComicBookItem>> comicSquareUpdateItems)
    {
        this.comicSquareUpdateItems = comicSquareUpdateItems;
    }

    public SparseArray<ArrayList<ComicBookItem>> getComicSquareUpdateItems()
    {
        return comicSquareUpdateItems;
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ArrayList<ComicBookItem> getComicSqureRecmdItems()
    {
        return comicSqureRecmdItems;
    }

    public void setComicSqureRecmdItems(ArrayList<ComicBookItem> comicSqureRecmdItems)
    {
        this.comicSqureRecmdItems = comicSqureRecmdItems;
    }

    /**
     * viewType is public as well, so this accessor pair and direct writes reach the same field.
     */
    public int getViewType()
    {
        return viewType;
    }

    public void setViewType(int viewType)
    {
        this.viewType = viewType;
    }

    public String getStatId()
    {
        return statId;
    }

    public void setStatId(String statId)
    {
        this.statId = statId;
    }
}

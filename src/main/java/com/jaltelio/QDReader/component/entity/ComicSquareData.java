/*
 * Carries the sections of a comic square page, or a status type and message when there are none to
 * show. The four has* flags record which sections were found. getComicCouponPos turns two of those
 * flags into the coupon section's index.
 */
package com.jaltelio.QDReader.component.entity;

import java.util.ArrayList;
import java.util.List;

public class ComicSquareData
{

    /**
     * These are the values for type. The no-argument and list-only constructors leave type at 0,
     * which matches none of them.
     */
    public static final int NO_DATA = 1;
    public static final int ERROR = 2;
    public static final int NEED_CHECK_COUPON_DIALOG = 3;
    public static final int NEED_GET_COUPON_NUM = 4;
    public List<ComicSquareItem> comicSquareItems = new ArrayList<>();

    public ComicSquareItem couponItem;
    public int type;
    public String msg;

    public boolean hasAdData = false;
    public boolean hasDynamicData = false;
    public boolean hasItemData = false;
    public boolean hashCouponData = false;

    public ComicSquareData()
    {
        
    }

    public ComicSquareData(List<ComicSquareItem> comicSquareItems)
    {
        this.comicSquareItems = comicSquareItems;
    }

    public ComicSquareData(int type, List<ComicSquareItem> comicSquareItems)
    {
        this.type = type;
        this.comicSquareItems = comicSquareItems;
    }

    public ComicSquareData(String msg)
    {
        this.msg = msg;
    }

    public ComicSquareData(int type, String msg)
    {
        this.type = type;
        this.msg = msg;
    }

    /**
     * Counts the sections that come before the coupon: one for ads and one for dynamic data. Ads
     * and dynamic data together give 2, either one alone gives 1, and neither gives 0.
     */
    public int getComicCouponPos()
    {
        int pos = 0;
        if (hasAdData)
        {
            if (!hasDynamicData)
            {
                pos = 1;
            }
            else
            {
                pos = 2;
            }
        }
        else
        {
            if (!hasDynamicData)
            {
                pos = 0;
            }
            else
            {
                pos = 1;
            }
        }

        return pos;
    }

    public ComicSquareData(int type)
    {
        this.type = type;
    }
}

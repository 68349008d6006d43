/*
 * Holds a static int count, starting at zero, exposed through static getCount.
 */
package com.jaltelio.QDReader.component.bll.manager;

public class DownloadCounter
{

    private static int count = 0;

    public DownloadCounter()
    {
    }

    public static int getCount()
    {
        return count;
    }

}

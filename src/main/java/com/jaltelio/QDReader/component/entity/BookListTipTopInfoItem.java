/*
 * Plain holder for summary totals of book-list tips.
 */
package com.jaltelio.QDReader.component.entity;

public class BookListTipTopInfoItem {
    public int flowersCount;
    public int alltimes;
    public int alltips;
}

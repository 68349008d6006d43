/*
 * Plain holder with public fields and no logic; each field stays 0 or null until the row's builder
 * sets it.
 */
package com.jaltelio.QDReader.component.entity.search;

/**
 * One row of the search start page: a hot word, a history entry or an ad (Type 3).
 */
public class SearchKeyItem {
    public int Type;
    public String Key;
    public String ActionUrl;
    public String Cover;
    public String Col;
    public String Position;
    public int Pos;
}

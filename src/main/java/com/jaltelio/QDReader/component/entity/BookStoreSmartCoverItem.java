/*
 * Plain data holder for one cover image, its action link and position.
 */
package com.jaltelio.QDReader.component.entity;

public class BookStoreSmartCoverItem {
    public String Pic;
    public String ActionUrl;
    public int Pos;
}

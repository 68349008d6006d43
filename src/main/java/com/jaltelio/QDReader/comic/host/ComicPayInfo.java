/*
 * Read-only details of a comic and section that the host's pay and download pages receive.
 */
package com.jaltelio.QDReader.comic.host;

/**
 * What the pay page needs to know about the comic and section to be bought.
 */
public interface ComicPayInfo {
    String getComicId();

    String getSectionId();

    int getBuyType();

    String getComicName();

    int getIsVip();
}

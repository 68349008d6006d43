/*
 * Request for one comic's purchase state. sectionIdList starts null and is set by the caller only
 * when a subset of sections is wanted.
 */
package com.jaltelio.QDReader.comic.entity;

import java.util.List;

/**
 * Asks for the purchase state of one comic, optionally limited to the listed sections.
 */
public class DalsaTorBuyReqInfo {
    public String comicId;
    public List<String> sectionIdList;

    public DalsaTorBuyReqInfo(String comicId) {
        this.comicId = comicId;
    }
}

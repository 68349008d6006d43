/*
 * Identifies a picture in the comic caches by its URL alone, so keys from different requests for
 * the same URL find the same map entry. requestId and pageId are fixed when the key is made. order
 * starts equal to requestId and is the only field that can be changed later. The picture info is
 * attached after construction through setPicInfo.
 */
package com.jaltelio.QDReader.comic.download.cache.key;

import com.jaltelio.QDReader.comic.entity.ComicSectionPicInfo;

/**
 * Key of a picture in the comic caches. Keys are equal when they name the same picture URL; the
 * ids record when the key was made, and order decides which entry leaves the cache first.
 */
public class PicCacheKey {

    public final String url;
    public final long requestId;
    public final long pageId;
    public long order;
    private ComicSectionPicInfo picInfo;

    public PicCacheKey(String url, long requestId, long pageId) {
        this.url = url;
        this.requestId = requestId;
        this.pageId = pageId;
        // For example, a key made with requestId 7 has order 7 until someone assigns order
        // directly.
        this.order = requestId;
    }

    public void setPicInfo(ComicSectionPicInfo picInfo) {
        this.picInfo = picInfo;
    }

    public ComicSectionPicInfo getPicInfo() {
        return picInfo;
    }

    @Override
    public boolean equals(Object o) {
        // Neither the ids nor order take part, so they can differ between equal keys; a null URL
        // matches only another null URL.
        return o instanceof PicCacheKey && (url == null ? ((PicCacheKey) o).url == null : url.equals(((PicCacheKey) o).url));
    }

    @Override
    public int hashCode() {
        // Kept consistent with equals: all null-URL keys hash to 0.
        return url == null ? 0 : url.hashCode();
    }
}

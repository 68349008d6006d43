/*
 * A size-bounded map from key to picture, where every method is synchronized on the instance. When
 * put pushes the count above maxSize, it evicts the key with the lowest order and recycles its
 * bitmap, and repeats until the count fits. The keys map mirrors the key set of entries and is
 * what the order scans walk over. The remove and clear paths that do not recycle leave the bitmaps
 * to whoever still holds them.
 */
package com.jaltelio.QDReader.comic.bitmap;

import com.jaltelio.QDReader.comic.download.cache.key.PicCacheKey;

import java.util.HashMap;

/**
 * Pictures by key, holding at most maxSize; when full, the entry with the lowest order leaves.
 * Callers synchronize on the cache around compound steps.
 */
public class PicCache {

    private final int maxSize;
    private final HashMap<PicCacheKey, CachedBitmap> entries = new HashMap<>();
    /**
     * Always holds the same keys as entries; remove and clear update both maps.
     */
    private final HashMap<PicCacheKey, PicCacheKey> keys = new HashMap<>();

    public PicCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public synchronized CachedBitmap get(PicCacheKey key) {
        return entries.get(key);
    }

    public synchronized void put(PicCacheKey key, CachedBitmap value) {
        // Any previous value under this key is dropped without being recycled, because it may
        // still be on screen.
        remove(key, false);
        entries.put(key, value);
        keys.put(key, key);
        // Each eviction scans every key, so filling a full cache costs O(n) per put. Example: with
        // maxSize 2 holding orders 5 and 7, putting order 3 makes the count 3, the scan picks 3,
        // and the new picture is itself evicted and recycled.
        while (entries.size() > maxSize) {
            PicCacheKey oldest = null;
            for (PicCacheKey k : keys.keySet()) {
                if (oldest == null || k.order < oldest.order) {
                    oldest = k;
                }
            }
            remove(oldest, true);
        }
    }

    /**
     * recycle also frees the bitmap, for an entry that no one shows any more.
     */
    public synchronized CachedBitmap remove(PicCacheKey key, boolean recycle) {
        keys.remove(key);
        CachedBitmap value = entries.remove(key);
        if (recycle && value != null && value.bitmap != null) {
            value.bitmap.recycle();
        }
        return value;
    }

    /**
     * {lowest order, highest order} of the keys held, {0, 0} when empty.
     */
    public synchronized long[] idRange() {
        // A single key with order 0 gives the same {0, 0} as an empty cache; use count() to tell
        // them apart.
        if (keys.isEmpty()) {
            return new long[]{0L, 0L};
        }
        long min = Long.MAX_VALUE;
        long max = Long.MIN_VALUE;
        for (PicCacheKey k : keys.keySet()) {
            min = Math.min(min, k.order);
            max = Math.max(max, k.order);
        }
        return new long[]{min, max};
    }

    public synchronized int count() {
        return entries.size();
    }

    /**
     * Bytes held by the cached bitmaps.
     */
    public synchronized long sizeBytes() {
        long bytes = 0;
        for (CachedBitmap value : entries.values()) {
            // Recycled bitmaps are skipped, because getByteCount is not meaningful for them.
            if (value.bitmap != null && !value.bitmap.isRecycled()) {
                bytes += value.bitmap.getByteCount();
            }
        }
        return bytes;
    }

    /**
     * Does not recycle anything; the bitmaps stay usable by anyone still holding them.
     */
    public synchronized void clear() {
        entries.clear();
        keys.clear();
    }
}

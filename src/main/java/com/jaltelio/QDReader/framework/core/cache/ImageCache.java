/*
 * Static facade over one LruCache whose entries are measured with getByteCount, so its limit is a
 * byte budget, not an entry count. Null keys are handled here because LruCache throws on them.
 */
package com.jaltelio.QDReader.framework.core.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.jaltelio.QDReader.framework.core.bitmap.BitmapCache;

/**
 * The app's in-memory bitmap cache, keyed by url or path and limited to an eighth of the heap.
 */
public class ImageCache {

    /**
     * A heap limit of 268435456 bytes gives 33554432, room for four 1080 by 1920 ARGB_8888 bitmaps
     * of 8294400 bytes each.
     */
    private static final BitmapCache cache = new LruBitmapCache((int) (Runtime.getRuntime().maxMemory() / 8));

    public static Bitmap get(String key) {
        return key == null ? null : cache.get(key);
    }

    public static boolean put(String key, Bitmap bitmap) {
        return key != null && cache.put(key, bitmap);
    }

    public static Bitmap remove(String key) {
        return key == null ? null : cache.remove(key);
    }

    // Other names the callers use for get, put and remove.
    public static Bitmap getBitmap(String key) {
        return get(key);
    }

    public static boolean putBitmap(String key, Bitmap bitmap) {
        return put(key, bitmap);
    }

    public static Bitmap evict(String key) {
        return remove(key);
    }

    private static class LruBitmapCache implements BitmapCache {
        private final LruCache<String, Bitmap> lru;

        LruBitmapCache(int maxBytes) {
            lru = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Each entry counts its pixel bytes; when the total passes the limit, the
                    // least recently used bitmaps are dropped.
                    return value.getByteCount();
                }
            };
        }

        /**
         * A null or recycled bitmap is not stored.
         */
        @Override
        public boolean put(String key, Bitmap bitmap) {
            // LruCache throws on a null value, and a recycled bitmap can no longer be drawn.
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            lru.put(key, bitmap);
            return true;
        }

        @Override
        public Bitmap remove(String key) {
            return lru.remove(key);
        }

        @Override
        public Bitmap get(String key) {
            return lru.get(key);
        }
    }
}

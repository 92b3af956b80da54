package ru.elrivo.tv.five.online.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache of the images decoded from the assets, keyed by asset path. It may use an eighth of
 * the memory the process can get; the least recently used images are dropped first.
 */
public class BitmapMemoryCache {

    private LruCache<String, Bitmap> mMemoryCache;

    public BitmapMemoryCache() {
        // Sizes are counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        // Example: a maxMemory of 64 MB is 65536 KB, and an eighth of that gives an 8192 KB limit.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Must use the same unit as the limit. A 100x100 ARGB_8888 bitmap is 40000 bytes
                // and counts as 39. Anything under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    /**
     * Null when the image is not cached.
     */
    public Bitmap getBitmap(String key) {
        return mMemoryCache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        mMemoryCache.put(key, bitmap);
    }

    /**
     * Drops every cached image; the images already shown stay on screen.
     */
    public void clear() {
        mMemoryCache.evictAll();
    }
}

package com.bumptech.glide.u;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<T, Y> {
    /**
     * Access order (third argument true): get and put move an entry to the end, so iteration
     * starts at the least recently used.
     */
    private final LinkedHashMap<T, Y> cache = new LinkedHashMap<T, Y>(100, 0.75f, true);
    private int currentSize = 0;
    /**
     * maxSize is the size limit, and currentSize is the current total in getSize(Y) units, one per
     * entry by default.
     */
    private int maxSize;

    public LruCache(int size) {
        this.maxSize = size;
    }

    public Y get(T key) {
        return cache.get(key);
    }

    protected void onItemEvicted(T key, Y item) {
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public Y remove(T key) {
        Y value = cache.remove(key);
        if (value != null) {
            currentSize -= getSize(value);
        }
        return value;
    }

    public void clearMemory() {
        trimToSize(0);
    }

    public Y put(T key, Y item) {
        final int itemSize = getSize(item);
        // An item as large as the whole limit is never stored; it goes straight to onItemEvicted.
        if (itemSize >= maxSize) {
            onItemEvicted(key, item);
            return null;
        }

        final Y result = cache.put(key, item);
        if (item != null) {
            currentSize += getSize(item);
        }
        if (result != null) {
            currentSize -= getSize(result);
        }

        evict();
        return result;
    }

    private void evict() {
        trimToSize(maxSize);
    }

    // Evicts least recently used entries until the total size is at most the given size
    protected void trimToSize(int size) {
        while (currentSize > size) {
            final Map.Entry<T, Y> last = cache.entrySet().iterator().next();
            final Y value = last.getValue();
            currentSize -= getSize(value);
            final T key = last.getKey();
            cache.remove(key);
            onItemEvicted(key, value);
        }
    }

    protected int getSize(Y item) {
        return 1;
    }
}

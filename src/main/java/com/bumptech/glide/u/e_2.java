package com.bumptech.glide.u;

import java.util.LinkedHashMap;
import java.util.Map;

public class e_2<T, Y> {
    /**
     * Access order (third argument true): get and put move an entry to the end, so iteration
     * starts at the least recently used.
     */
    private final LinkedHashMap<T, Y> a = new LinkedHashMap<T, Y>(100, 0.75f, true);
    private int c = 0;
    /**
     * b is the size limit, and c is the current total in b(Y) units, one per entry by default.
     */
    private int b;

    public e_2(int size) {
        this.b = size;
    }

    public Y a(T key) {
        return a.get(key);
    }

    protected void a_5(T key, Y item) {
    }

    public int b() {
        return c;
    }

    public Y c_5(T key) {
        Y value = a.remove(key);
        if (value != null) {
            c -= b(value);
        }
        return value;
    }

    public void a() {
        b(0);
    }

    public Y a(T key, Y item) {
        final int itemSize = b(item);
        // An item as large as the whole limit is never stored; it goes straight to a_5.
        if (itemSize >= b) {
            a_5(key, item);
            return null;
        }

        final Y result = a.put(key, item);
        if (item != null) {
            c += b(item);
        }
        if (result != null) {
            c -= b(result);
        }

        c();
        return result;
    }

    private void c() {
        b(b);
    }

    // Evicts least recently used entries until the total size is at most the given size
    protected void b(int size) {
        while (c > size) {
            final Map.Entry<T, Y> last = a.entrySet().iterator().next();
            final Y value = last.getValue();
            c -= b(value);
            final T key = last.getKey();
            a.remove(key);
            a_5(key, value);
        }
    }

    protected int b(Y item) {
        return 1;
    }
}

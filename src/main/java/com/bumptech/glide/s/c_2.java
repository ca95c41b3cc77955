package com.bumptech.glide.s;

import com.bumptech.glide.util.g;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    // Shared lookup key, reused under its own lock
    private static final g b = new g();
    private final Map<g, b<?, ?>> a = new HashMap<g, b<?, ?>>();

    @SuppressWarnings("unchecked")
    public <T, Z> b<T, Z> a(Class<T> dataClass, Class<Z> encodedClass) {
        b<?, ?> result;
        synchronized (b) {
            b.a(dataClass, encodedClass);
            result = a.get(b);
        }
        // An unregistered pair yields the shared empty provider, never null.
        return result == null ? d_2.<T, Z>g() : (b<T, Z>) result;
    }

    public <T, Z> void a(Class<T> dataClass, Class<Z> encodedClass, b<T, Z> provider) {
        // Each entry gets a new key, because the shared lookup key is overwritten on every lookup.
        a.put(new g(dataClass, encodedClass), provider);
    }
}

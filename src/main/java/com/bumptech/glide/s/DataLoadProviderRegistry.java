/*
 * Maps each pair of data class and encoded class to a DataLoadProvider. get never returns null: it
 * falls back to an empty provider for a pair never registered.
 */
package com.bumptech.glide.s;

import com.bumptech.glide.util.MultiClassKey;

import java.util.HashMap;
import java.util.Map;

public class DataLoadProviderRegistry {
    // Shared lookup key, reused under its own lock
    private static final MultiClassKey GET_KEY = new MultiClassKey();
    private final Map<MultiClassKey, DataLoadProvider<?, ?>> providers = new HashMap<MultiClassKey, DataLoadProvider<?, ?>>();

    @SuppressWarnings("unchecked")
    public <T, Z> DataLoadProvider<T, Z> get(Class<T> dataClass, Class<Z> encodedClass) {
        DataLoadProvider<?, ?> result;
        synchronized (GET_KEY) {
            // One key serves every lookup, so none is allocated per call. The lock keeps two
            // threads from overwriting its classes between set and get.
            GET_KEY.set(dataClass, encodedClass);
            result = providers.get(GET_KEY);
        }
        return result == null ? EmptyDataLoadProvider.<T, Z>get() : (DataLoadProvider<T, Z>) result;
    }

    public <T, Z> void register(Class<T> dataClass, Class<Z> encodedClass, DataLoadProvider<T, Z> provider) {
        // Registering the same pair again replaces the earlier provider.
        providers.put(new MultiClassKey(dataClass, encodedClass), provider);
    }
}

/*
 * Supplies one shared provider with no decoders or encoders, which DataLoadProviderRegistry
 * returns for any unregistered class pair, so callers get an object rather than null.
 */
package com.bumptech.glide.s;

import java.io.File;

public class EmptyDataLoadProvider<T, Z> implements DataLoadProvider<T, Z> {
    /**
     * The one stateless instance is cast to any type pair; every getter returns null.
     */
    private static final DataLoadProvider<?, ?> EMPTY_DATA_LOAD_PROVIDER = new EmptyDataLoadProvider();

    @SuppressWarnings("unchecked")
    public static <T, Z> DataLoadProvider<T, Z> get() {
        // The unchecked cast is sound because the instance holds nothing of type T or Z, and
        // generics are erased at runtime.
        return (DataLoadProvider<T, Z>) EMPTY_DATA_LOAD_PROVIDER;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.Encoder<T> getSourceEncoder() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.ResourceEncoder<Z> getEncoder() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder() {
        return null;
    }
}

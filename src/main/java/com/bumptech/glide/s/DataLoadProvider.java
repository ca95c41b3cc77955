package com.bumptech.glide.s;

import java.io.File;

/**
 * Any getter may return null, as the empty implementation EmptyDataLoadProvider shows.
 */
public interface DataLoadProvider<T, Z> {
    com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder();

    com.bumptech.glide.load.Encoder<T> getSourceEncoder();

    com.bumptech.glide.load.ResourceEncoder<Z> getEncoder();

    com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder();
}

package com.bumptech.glide.s;

import com.bumptech.glide.load.model.ModelLoader;

/**
 * Extends DataLoadProvider with two getters over the model type A and result type R.
 */
public interface LoadProvider<A, T, Z, R> extends DataLoadProvider<T, Z> {
    com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Z, R> getTranscoder();

    ModelLoader<A, T> getModelLoader();
}

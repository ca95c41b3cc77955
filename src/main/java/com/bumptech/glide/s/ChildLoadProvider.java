/*
 * Layers overrides over a shared LoadProvider: each getter returns the value set on this instance
 * when it is non-null and otherwise asks the parent. clone() gives a copy that can be changed
 * without touching the instance it came from.
 */
package com.bumptech.glide.s;

import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;

/**
 * Wraps another provider; values set on this instance take precedence over the wrapped ones.
 */
public class ChildLoadProvider<A, T, Z, R> implements LoadProvider<A, T, Z, R>, Cloneable {
    /**
     * Fallback for every getter whose local override is still null; getModelLoader() always comes
     * from here, since it has no override.
     */
    private final LoadProvider<A, T, Z, R> parent;

    private com.bumptech.glide.load.ResourceDecoder<File, Z> cacheDecoder;
    private com.bumptech.glide.load.ResourceDecoder<T, Z> sourceDecoder;
    private com.bumptech.glide.load.ResourceEncoder<Z> encoder;
    private com.bumptech.glide.load.Encoder<T> sourceEncoder;
    private com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Z, R> transcoder;

    public ChildLoadProvider(LoadProvider<A, T, Z, R> parent) {
        this.parent = parent;
    }

    public void setSourceDecoder(com.bumptech.glide.load.ResourceDecoder<T, Z> sourceDecoder) {
        this.sourceDecoder = sourceDecoder;
    }

    @Override
    public com.bumptech.glide.load.Encoder<T> getSourceEncoder() {
        // Overrides fall through one getter at a time. Setting only the source encoder still
        // leaves the transcoder, the encoder and both decoders coming from the parent.
        return sourceEncoder != null ? sourceEncoder : parent.getSourceEncoder();
    }

    @Override
    public com.bumptech.glide.load.resource.transcode.ResourceTranscoder<Z, R> getTranscoder() {
        return transcoder != null ? transcoder : parent.getTranscoder();
    }

    @Override
    public ModelLoader<A, T> getModelLoader() {
        return parent.getModelLoader();
    }

    @Override
    public com.bumptech.glide.load.ResourceEncoder<Z> getEncoder() {
        return encoder != null ? encoder : parent.getEncoder();
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<T, Z> getSourceDecoder() {
        return sourceDecoder != null ? sourceDecoder : parent.getSourceDecoder();
    }

    public void setSourceEncoder(com.bumptech.glide.load.Encoder<T> sourceEncoder) {
        this.sourceEncoder = sourceEncoder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public ChildLoadProvider<A, T, Z, R> clone() {
        try {
            // Object.clone makes a shallow copy. The copy shares the parent and the current
            // overrides, but a later setter call on either instance changes only that instance's
            // field.
            return (ChildLoadProvider<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, because the class implements Cloneable; it is rethrown unchecked
            // so clone() need not declare it.
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.bumptech.glide.load.ResourceDecoder<File, Z> getCacheDecoder() {
        return cacheDecoder != null ? cacheDecoder : parent.getCacheDecoder();
    }
}

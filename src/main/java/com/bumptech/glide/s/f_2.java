package com.bumptech.glide.s;

import com.bumptech.glide.load.h.l;

/**
 * Extends b with two getters over the model type A and result type R.
 */
public interface f_2<A, T, Z, R> extends b<T, Z> {
    com.bumptech.glide.load.i.i.c_2<Z, R> c();

    l<A, T> d();
}

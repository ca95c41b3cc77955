package com.bumptech.glide.s;

import java.io.File;

/**
 * Any getter may return null, as the empty implementation d_2 shows.
 */
public interface b<T, Z> {
    com.bumptech.glide.load.d_2<File, Z> a();

    com.bumptech.glide.load.a<T> b();

    com.bumptech.glide.load.e_2<Z> e();

    com.bumptech.glide.load.d_2<T, Z> f();
}

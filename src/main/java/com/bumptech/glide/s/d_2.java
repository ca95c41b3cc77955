package com.bumptech.glide.s;

import java.io.File;

public class d_2<T, Z> implements b<T, Z> {
    /**
     * The one stateless instance is cast to any type pair; every getter returns null.
     */
    private static final b<?, ?> a = new d_2();

    @SuppressWarnings("unchecked")
    public static <T, Z> b<T, Z> g() {
        return (b<T, Z>) a;
    }

    @Override
    public com.bumptech.glide.load.d_2<File, Z> a() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.a<T> b() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.e_2<Z> e() {
        return null;
    }

    @Override
    public com.bumptech.glide.load.d_2<T, Z> f() {
        return null;
    }
}

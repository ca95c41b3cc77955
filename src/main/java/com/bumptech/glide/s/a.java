package com.bumptech.glide.s;

import com.bumptech.glide.load.h.l;

import java.io.File;

/**
 * Wraps another provider; values set on this instance take precedence over the wrapped ones.
 */
public class a<A, T, Z, R> implements f_2<A, T, Z, R>, Cloneable {
    /**
     * Fallback for every getter whose local override is still null; d() always comes from here,
     * since it has no override.
     */
    private final f_2<A, T, Z, R> a;

    private com.bumptech.glide.load.d_2<File, Z> b;
    private com.bumptech.glide.load.d_2<T, Z> c;
    private com.bumptech.glide.load.e_2<Z> d;
    private com.bumptech.glide.load.a<T> f;
    private com.bumptech.glide.load.i.i.c_2<Z, R> e;

    public a(f_2<A, T, Z, R> delegate) {
        this.a = delegate;
    }

    public void a(com.bumptech.glide.load.d_2<T, Z> decoder) {
        this.c = decoder;
    }

    @Override
    public com.bumptech.glide.load.a<T> b() {
        return f != null ? f : a.b();
    }

    @Override
    public com.bumptech.glide.load.i.i.c_2<Z, R> c() {
        return e != null ? e : a.c();
    }

    @Override
    public l<A, T> d() {
        return a.d();
    }

    @Override
    public com.bumptech.glide.load.e_2<Z> e() {
        return d != null ? d : a.e();
    }

    @Override
    public com.bumptech.glide.load.d_2<T, Z> f() {
        return c != null ? c : a.f();
    }

    public void a(com.bumptech.glide.load.a<T> sourceEncoder) {
        this.f = sourceEncoder;
    }

    /**
     * Shallow copy: the clone shares the delegate and the current overrides, but a later setter
     * call on one copy leaves the other unchanged.
     */
    @SuppressWarnings("unchecked")
    @Override
    public a<A, T, Z, R> clone() {
        try {
            return (a<A, T, Z, R>) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, because this class implements Cloneable.
            throw new RuntimeException(e);
        }
    }

    @Override
    public com.bumptech.glide.load.d_2<File, Z> a() {
        return b != null ? b : a.a();
    }
}

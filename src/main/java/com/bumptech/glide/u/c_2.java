package com.bumptech.glide.u;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class c_2 extends InputStream {
    /**
     * Pool of reusable wrappers. Every access to it holds its own lock.
     */
    private static final Queue<c_2> c = h.a(0);

    private InputStream a;
    /**
     * Last IOException from read or skip. Those return -1 or 0 instead of throwing, so callers
     * check a().
     */
    private IOException b;

    c_2() {
    }

    public static c_2 b(InputStream toWrap) {
        c_2 result;
        synchronized (c) {
            result = c.poll();
        }
        // Allocates only when the pool is empty.
        if (result == null) {
            result = new c_2();
        }
        result.a(toWrap);
        return result;
    }

    void a(InputStream toWrap) {
        a = toWrap;
    }

    @Override
    public int available() throws IOException {
        return a.available();
    }

    @Override
    public void close() throws IOException {
        a.close();
    }

    @Override
    public void mark(int readlimit) {
        a.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return a.markSupported();
    }

    @Override
    public int read() {
        try {
            return a.read();
        } catch (IOException e) {
            b = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return a.read(buffer);
        } catch (IOException e) {
            b = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        a.reset();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return a.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            b = e;
            return -1;
        }
    }

    @Override
    public long skip(long byteCount) {
        try {
            return a.skip(byteCount);
        } catch (IOException e) {
            b = e;
            return 0;
        }
    }

    public IOException a() {
        return b;
    }

    /**
     * Clears the stream and stored error before pooling, so a reused wrapper never reports an
     * earlier failure. Do not use this instance afterwards.
     */
    public void b() {
        b = null;
        a = null;
        synchronized (c) {
            c.offer(this);
        }
    }
}

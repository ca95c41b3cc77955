/*
 * Pools wrapper streams that swallow IOExceptions from read and skip and record them for later
 * inspection. obtain takes a wrapper from the shared queue, or makes one, and points it at the
 * given stream; the caller then reads, checks getException, and calls release. release clears both
 * fields and returns the wrapper to the queue. A wrapper must not be used after release, since its
 * wrapped stream is then null and another caller may obtain it.
 */
package com.bumptech.glide.u;

import com.bumptech.glide.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class ExceptionCatchingInputStream extends InputStream {
    /**
     * Shared by all threads, so every poll and offer here happens while holding its lock.
     */
    private static final Queue<ExceptionCatchingInputStream> QUEUE = Util.createQueue(0);

    private InputStream wrapped;
    /**
     * Last IOException from read or skip. Those return -1 or 0 instead of throwing, so callers
     * check getException().
     */
    private IOException exception;

    ExceptionCatchingInputStream() {
    }

    public static ExceptionCatchingInputStream obtain(InputStream toWrap) {
        ExceptionCatchingInputStream result;
        synchronized (QUEUE) {
            result = QUEUE.poll();
        }
        // Empty pool: a fresh wrapper is made, so obtain never returns null.
        if (result == null) {
            result = new ExceptionCatchingInputStream();
        }
        result.setInputStream(toWrap);
        return result;
    }

    void setInputStream(InputStream toWrap) {
        wrapped = toWrap;
    }

    @Override
    public int available() throws IOException {
        // available, close, mark and reset pass straight through and still throw; only the reads
        // and skip catch.
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    @Override
    public int read() {
        try {
            return wrapped.read();
        } catch (IOException e) {
            // Kept until release, since a later successful read does not clear it; so -1 may mean
            // end of stream or a stored error.
            exception = e;
            return -1;
        }
    }

    @Override
    public int read(byte[] buffer) {
        try {
            return wrapped.read(buffer);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) {
        try {
            return wrapped.read(buffer, byteOffset, byteCount);
        } catch (IOException e) {
            exception = e;
            return -1;
        }
    }

    @Override
    public long skip(long byteCount) {
        try {
            return wrapped.skip(byteCount);
        } catch (IOException e) {
            exception = e;
            // Zero reports that nothing was skipped; the cause is kept in exception.
            return 0;
        }
    }

    public IOException getException() {
        return exception;
    }

    public void release() {
        exception = null;
        wrapped = null;
        synchronized (QUEUE) {
            QUEUE.offer(this);
        }
    }
}

/*
 * Wraps a stream with an expected byte count and tallies bytes as they are read. An end of stream
 * that arrives before that count is reached becomes an IOException instead of a quiet -1. The
 * single-byte and array reads both feed the tally through checkReadSoFarOrThrow, and the counting
 * methods are synchronized so the tally stays consistent.
 */
package com.bumptech.glide.u;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ContentLengthInputStream extends FilterInputStream {

  private final long contentLength;
  private int readSoFar;

  ContentLengthInputStream(InputStream in, long limit) {
    super(in);
    this.contentLength = limit;
  }

  public static InputStream obtain(InputStream other, long limit) {
    return new ContentLengthInputStream(other, limit);
  }
  @Override
  public synchronized int available() throws IOException {
    return (int) Math.max(contentLength - readSoFar, in.available());
  }

  @Override
  public synchronized int read() throws IOException {

    int result = super.read();
    // One byte counts as one, whatever its value.
    checkReadSoFarOrThrow(result >= 0 ? 1 : -1);
    return result;
  }

  @Override
  public int read(byte[] buffer)
      throws IOException {
    // Routed through the three-argument read so these bytes are counted too.
    return read(buffer, 0 /*byteOffset*/, buffer.length /*byteCount*/);
  }

  @Override
  public synchronized int read(byte[] buffer, int byteOffset, int byteCount)
      throws IOException {
    int result = super.read(buffer, byteOffset, byteCount);
    checkReadSoFarOrThrow(result);
    return result;
  }

  // Counts read bytes; at end of stream fails if fewer than expected were read
  private int checkReadSoFarOrThrow(int result) throws IOException {
    if (result >= 0) {
      readSoFar += result;
    } else if (contentLength - readSoFar > 0) {
      throw new IOException("Failed to read all expected data"
          + ", expected: " + contentLength
          + ", but read: " + readSoFar);
    }
    return result;
  }
}

/*
 * Wraps a non-null string as a cache key: its UTF-8 bytes feed the disk-cache digest, while
 * equals, hashCode and toString follow the same string. Equality also requires the exact class, so
 * a subclass instance never equals one of these.
 */
package com.bumptech.glide.t;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class StringSignature implements com.bumptech.glide.load.Key {
  private final String signature;

  public StringSignature(String signature) {
    // Rejected here so equals, hashCode and the digest never meet a null.
    if (signature == null) {
      throw new NullPointerException("Signature cannot be null!");
    }
    this.signature = signature;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest)
      throws UnsupportedEncodingException {
    messageDigest.update(signature.getBytes("UTF-8"));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o != null && StringSignature.class == o.getClass()) {
      StringSignature that = (StringSignature) o;
      return signature.equals(that.signature);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return signature.hashCode();
  }

  @Override
  public String toString() {
    return "StringSignature{" +
        "signature='" + signature + '\'' +
        '}';
  }
}

package com.bumptech.glide.t;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class c_2 implements com.bumptech.glide.load.b {
  private final String a;

  public c_2(String signature) {
    if (signature == null) {
      throw new NullPointerException("Signature cannot be null!");
    }
    this.a = signature;
  }

  @Override
  public void a(MessageDigest messageDigest)
      throws UnsupportedEncodingException {
    // Hashes the UTF-8 bytes, so equal strings give equal digests, consistent with equals and
    // hashCode.
    messageDigest.update(a.getBytes("UTF-8"));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match, so a subclass instance never equals this class.
    if (o != null && c_2.class == o.getClass()) {
      c_2 that = (c_2) o;
      return a.equals(that.a);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    return a.hashCode();
  }

  @Override
  public String toString() {
    return "StringSignature{" +
        "signature='" + a + '\'' +
        '}';
  }
}

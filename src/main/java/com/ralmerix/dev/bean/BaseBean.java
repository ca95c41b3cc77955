/*
 * Shared status fields inherited by response beans: a numeric code, a message and an isok flag.
 */
package com.ralmerix.dev.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
  private int code;
  private String message;
  private boolean isok;

  public int getCode() {
    return code;
  }

  public String getMessage() {
    return message;
  }

  public boolean isIsok() {
    return isok;
  }

  public void setCode(int code) {
    this.code = code;
  }

  public void setIsok(boolean isok) {
    this.isok = isok;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  /**
   * Success is judged only by code being 0; isok plays no part.
   */
  public boolean success() {
    return code == 0;
  }
}
